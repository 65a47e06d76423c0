package jalrinex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

//Dialogklasse für die Infobox
public final class AboutDialog extends JDialog implements ActionListener {
  //Verschiedene Paneele, ButtonPanel, Icon, Text
  private JPanel mainPanel = new JPanel();
  private JPanel topPanel = new JPanel();
  private JPanel buttonPanel = new JPanel();
  private JPanel iconPanel = new JPanel();
  private JPanel textPanel = new JPanel();
  private JButton okButton = new JButton();
  private JLabel iconLabel = new JLabel();
  private JLabel nameLabel = new JLabel();
  private JLabel versionLabel = new JLabel();
  private JLabel copyrightLabel = new JLabel();
  private JLabel extraLabel = new JLabel();
  //Icon, Layout
  private ImageIcon aboutIcon = new ImageIcon();
  private BorderLayout mainLayout = new BorderLayout();
  private BorderLayout topLayout = new BorderLayout();
  private FlowLayout buttonLayout = new FlowLayout();
  private GridLayout textLayout = new GridLayout();
  //Textvariablen
  private String titleText = "";
  private String versionText = "1.0";
  private String copyrightText = "Copyright (c) 2007";
  private String extraText = "";
  //Konstruktor ohne Parent
  public AboutDialog() {
    this(null);
  }
  //Eigentlicher Konstruktor
  public AboutDialog(Frame parent) {
    // A null parent gives an unowned dialog; the no-argument constructor passes null here.
    super(parent);
    //Grundeinstellungen
    try {
      //Schliessen
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      //Icon laden
      aboutIcon = new ImageIcon(MainFrame.class.getResource("about.png"));
      //Icon in Label einfügen
      iconLabel.setIcon(aboutIcon);
      this.setTitle("Info");
      //Layout der GUI-Elemente definieren
      mainPanel.setLayout(mainLayout);
      topPanel.setLayout(topLayout);
      buttonPanel.setLayout(buttonLayout);
      // The icon panel shares the button panel's FlowLayout instance; a change to buttonLayout
      // affects both panels.
      iconPanel.setLayout(buttonLayout);
      //Im Paneel für das Icon einen EmptyBorder
      //definieren. Es hat damit die nötige Grösse
      //für den Dialog.
      iconPanel.setBorder(BorderFactory.
      createEmptyBorder(10, 10, 10, 10));
      textLayout.setRows(4);
      textLayout.setColumns(1);
      //Textfelder GUI-Elemente definieren
      nameLabel.setText(titleText);
      versionLabel.setText(versionText);
      copyrightLabel.setText(copyrightText);
      extraLabel.setText(extraText);
      textPanel.setLayout(textLayout);
      // The 60-pixel left inset sets the text apart from the icon.
      textPanel.setBorder(BorderFactory.
      createEmptyBorder(10, 60, 10, 10));
      //Ok-Button
      okButton.setText("OK");
      okButton.addActionListener(this);
      //Alle Komponenten an den richtigen Ort
      //einfuegen.
      iconPanel.add(iconLabel, null);
      topPanel.add(iconPanel, BorderLayout.WEST);
      // mainPanel is added now and filled in later; since pack() is only called once the dialog is
      // shown, the late filling still counts.
      this.getContentPane().add(mainPanel, null);
      textPanel.add(nameLabel, null);
      textPanel.add(versionLabel, null);
      textPanel.add(copyrightLabel, null);
      textPanel.add(extraLabel, null);
      topPanel.add(textPanel, BorderLayout.CENTER);
      buttonPanel.add(okButton, null);
      // The buttons go at the bottom and icon and text at the top, so the OK button always sits
      // below the text.
      mainPanel.add(buttonPanel, BorderLayout.SOUTH);
      mainPanel.add(topPanel, BorderLayout.NORTH);
      //Hier wollen wir ein veränderbares Fenster
      this.setResizable(true);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  //OK-Button gedrückt, dann nur schliessen
  public final void actionPerformed(ActionEvent aev) {
    // Only the OK button closes the dialog; this listener is registered only on okButton.
    if (aev.getSource() == okButton)
      dispose();
  }
}
