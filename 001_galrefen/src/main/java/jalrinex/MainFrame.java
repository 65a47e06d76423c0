package jalrinex;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;

//Hauptfenster
public class MainFrame extends JFrame {
  // Frame Content Pane
  private JPanel contentPanel;
  /**
   * BorderLayout: the toolbar goes in NORTH and the status line in SOUTH; CENTER stays empty.
   */
  private BorderLayout borderLayout = new BorderLayout();
  //Menüleiste
  private JMenuBar menuBar = new JMenuBar();
  //Menüeinträge
  private JMenu fileMenu = new JMenu();
  private JMenuItem exitItem = new JMenuItem();
  private JMenu helpMenu = new JMenu();
  private JMenuItem infoItem = new JMenuItem();
  //Werkzeugleiste
  private JToolBar toolBar = new JToolBar();
  //Toolbarbutten
  private JButton openButton = new JButton();
  private JButton closeButton = new JButton();
  private JButton helpButton = new JButton();
  //Icons
  private ImageIcon openIcon = new ImageIcon(MainFrame.class.getResource("openFile.png"));
  private ImageIcon closeIcon = new ImageIcon(MainFrame.class.getResource("closeFile.png"));
  private ImageIcon helpIcon = new ImageIcon(MainFrame.class.getResource("help.png"));
  //Statuszeile
  private JLabel statusLabel = new JLabel();

  //Konstruktor
  public MainFrame() {
    // Any exception while the window is being built is only printed, so a partly built frame may
    // still be shown.
    try {
      //Schliessen-Programmende
      this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      //Content Pane
      //Dem BorderLayout entspricht das nord, ost, sued, west,
      //zentrum Prinzip.
      contentPanel = (JPanel) this.getContentPane();
      contentPanel.setLayout(borderLayout);
      // Fixed 400x300 size; CMainClass reads this size to centre the window.
      this.setSize(new Dimension(400, 300));
      this.setTitle("USB Test");
      //Statuszeile
      statusLabel.setText(" ");
      //Menüelemente festlegen
      fileMenu.setText("Datei");
      //Hier würde dann das Schliessen-Programmende
      //genügen
      exitItem.setText("Beenden");
      // Exit menu item; the listener calls the static exit(), which ends the process.
      exitItem.addActionListener(new ExitListener(this));
      helpMenu.setText("Hilfe");
      infoItem.setText("Info");
      // Each click creates a new modal info dialog centred on this frame.
      infoItem.addActionListener(new AboutListener(this));
      //Menüzeile
      menuBar.add(fileMenu);
      fileMenu.add(exitItem);
      menuBar.add(helpMenu);
      helpMenu.add(infoItem);
      //Menüzeile zum JFrame hinzufügen
      this.setJMenuBar(menuBar);
      //Verschiedene Toolbarbuttons initialisieren
      openButton.setIcon(openIcon);
      // Unicode escapes keep the umlaut and sharp s independent of the source file's encoding.
      openButton.setToolTipText("Datei \u00f6ffnen");
      closeButton.setIcon(closeIcon);
      closeButton.setToolTipText("Datei schlie\u00dfen");
      helpButton.setIcon(helpIcon);
      helpButton.setToolTipText("Hilfe");
      //Buttons zur Toolbar hinzufügen
      toolBar.add(openButton);
      toolBar.add(closeButton);
      toolBar.add(helpButton);
      //Toolbar ins BorderLayout einfügen
      contentPanel.add(toolBar, BorderLayout.NORTH);
      //Statuszeile ins BorderLayout einfügen
      contentPanel.add(statusLabel, BorderLayout.SOUTH);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  // Diese statische Methode wird zum Beenden verwendet
  static void exit() {
    // Ends the whole JVM with status 0, the same as closing the window under EXIT_ON_CLOSE.
    System.exit(0);
  }
}
