/*
 * Main window: a white top panel holds the status icons, the serial label, a button and a status
 * text, above a scrolling read-only log. The frame implements StatusListener and hands itself to a
 * DeviceMonitor. Its listener methods swap icons, enable or disable the button, and append log
 * text. keepAlive and reset together run a short icon animation that counts down. The top panel
 * also carries the drag listeners that share dragPoint.
 */
package obvador;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.text.DefaultCaret;

public class CMainFrame extends JFrame implements StatusListener
{
  private JPanel topPanel;
  private JScrollPane scrollPane;
  private JLabel versionLabel;
  private JLabel serialLabel;
  private JButton appButton;
  private JLabel connectedLabel;
  private JLabel statusLabel;
  private JLabel internetLabel;
  private JLabel senderLabel;
  private JProgressBar progressBar;
  private JPanel bottomPanel;
  private JTextArea logArea;
  /**
   * Set by FrameDragListener on each mouse press in the top panel.
   */
  Point dragPoint;
  /**
   * Static, so the monitor of the last frame constructed replaces any earlier one.
   */
  static DeviceMonitor monitor;
  /**
   * Countdown that keepAlive sets to 4 and reset lowers; 0 means the animation is not showing.
   */
  private int animationCount = 0;
  /**
   * Refers to the most recently constructed frame and is set before the look and feel and the GUI
   * are built.
   */
  public static JFrame instance;

  public static void main( String[] args )
  {
    SwingUtilities.invokeLater( new MainFrameStarter() );
  }

  public CMainFrame()
  {
    super();

    try
    {
      instance = this;
      UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
    }
    catch( Exception evt )
    {
      evt.printStackTrace();
    }

    initGUI();

    // The monitor is created only after initGUI, so any listener call it makes finds the labels
    // and the log area already built.
    monitor = new DeviceMonitor( this );
  }

  public final void appendLog( String what )
  {
    // Starts a new line, whereas appendStatus continues the current one. Moving the caret to the
    // end scrolls the log to the newest text.
    logArea.append( "\n" + what );
    logArea.setCaretPosition( logArea.getDocument().getLength() );
    ( (DefaultCaret) logArea.getCaret() ).setUpdatePolicy( DefaultCaret.ALWAYS_UPDATE );
  }

  public final void appendStatus( String what )
  {
    logArea.append( what );
    logArea.setCaretPosition( logArea.getDocument().getLength() );
    ( (DefaultCaret) logArea.getCaret() ).setUpdatePolicy( DefaultCaret.ALWAYS_UPDATE );
  }

  public final void setBusy( boolean busy, int deviceType )
  {
    if( busy )
    {
      // Only codes 10 and 20 change the icon; any other code falls through, and the button is
      // enabled either way.
      switch( deviceType )
      {
        case 10:
          senderLabel.setIcon( new ImageIcon( getClass().getClassLoader().getResource
              ( "obvador/sender.png" ) ) );
          break;

        case 20:
          senderLabel.setIcon( new ImageIcon( getClass().getClassLoader().getResource
              ( "obvador/vbar.png" ) ) );
          break;
      }

      appButton.setEnabled( true );
    }
    else
    {
      switch( deviceType )
      {
        case 10:
          senderLabel.setIcon( new ImageIcon( getClass().getClassLoader().getResource
              ( "obvador/sender_dis.png" ) ) );
          break;

        case 20:
          senderLabel.setIcon( new ImageIcon( getClass().getClassLoader().getResource
              ( "obvador/vbar_dis.png" ) ) );
          break;
      }

      // Going idle clears the status text and disables the app button.
      statusLabel.setText( "" );
      appButton.setEnabled( false );
    }
  }

  public final void setConnected( boolean connected )
  {
    if( connected )
    {
      internetLabel.setIcon( new ImageIcon( getClass().getClassLoader().getResource( "obvador/internet.png" ) ) );
      connectedLabel.setIcon( new ImageIcon( getClass().getClassLoader().getResource(
          "obvador/connected.png" ) ) );
    }
    else
    {
      internetLabel.setIcon( new ImageIcon( getClass().getClassLoader().getResource
          ( "obvador/internet_dis.png" ) ) );
      // Without a connection, no link icon is shown at all rather than a greyed one.
      connectedLabel.setIcon( null );
    }
  }

  public final void keepAlive()
  {
    connectedLabel.setIcon( new ImageIcon( getClass().getClassLoader().getResource(
        "obvador/animated.gif" ) ) );
    setIconImage( Toolkit.getDefaultToolkit().createImage( CMainFrame.class.getResource( "internet.png" ) ) );
    // Four later reset calls put back the static connected icon and the normal window icon; a new
    // keepAlive restarts the count.
    animationCount = 4;
  }

  public final void setProgress( int progress )
  {
    // Zero hides the bar, and the value is stored in either case.
    if( progress == 0 )
    {
      progressBar.setVisible( false );
    }

    progressBar.setValue( progress );
  }

  public final void reset()
  {
    // Each call lowers the count. After keepAlive, four calls give 3, 2, 1 and 0, and only the
    // step that reaches 0 restores the icons. Once at 0, further calls do nothing.
    if( animationCount > 0 )
    {
      animationCount--;

      if( animationCount == 0 )
      {
        connectedLabel.setIcon( new ImageIcon( getClass().getClassLoader().getResource(
            "obvador/connected.png" ) ) );
        setIconImage( Toolkit.getDefaultToolkit().createImage(
            CMainFrame.class.getResource( "obvador.png" ) ) );
      }
    }
  }

  public final void showMessage( String message )
  {
    statusLabel.setText( message );
  }

  private void initGUI()
  {
    try
    {
      setSize( 480, 431 );
      setTitle( Messages.getString( "TITLE" ) );
      setDefaultCloseOperation( WindowConstants.EXIT_ON_CLOSE );
      {
        topPanel = new JPanel();
        getContentPane().add( topPanel, BorderLayout.NORTH );
        topPanel.setPreferredSize( new Dimension( 464, 120 ) );
        // With no layout manager, each child appears only where its setBounds call puts it. The
        // 120-pixel preferred height reserves the panel's share of the north edge.
        topPanel.setLayout( null );
        topPanel.setBackground( new java.awt.Color( 255, 255, 255 ) );
        // Both drag listeners receive the frame; the press listener stores the start point in
        // dragPoint.
        topPanel.addMouseListener( new FrameDragListener( this ) );
        topPanel.addMouseMotionListener( new FrameDragMotionListener( this ) );
        {
          senderLabel = new JLabel();
          topPanel.add( senderLabel );
          senderLabel.setBounds( 8, 0, 84, 98 );
          senderLabel.setIcon( new ImageIcon( getClass().getClassLoader().getResource(
              "obvador/sender_dis.png" ) ) );
        }
        {
          internetLabel = new JLabel();
          topPanel.add( internetLabel );
          internetLabel.setBounds( 129, 6, 89, 86 );
          internetLabel.setIcon( new ImageIcon( getClass().getClassLoader().getResource(
              "obvador/internet_dis.png" ) ) );
        }
        {
          connectedLabel = new JLabel();
          topPanel.add( connectedLabel );
          // Starts with no icon until setConnected or keepAlive fills it. Its bounds overlap both
          // the sender and the internet labels.
          connectedLabel.setBounds( 56, 5, 108, 89 );
        }
        {
          statusLabel = new JLabel();
          topPanel.add( statusLabel );
          statusLabel.setBounds( 357, 16, 95, 17 );
          statusLabel.setBorder( new LineBorder( new java.awt.Color( 0, 0, 0 ), 1, false ) );
          statusLabel.setHorizontalAlignment( SwingConstants.CENTER );
          statusLabel.setText( "" );
        }
        {
          appButton = new JButton();
          topPanel.add( appButton );
          appButton.setText( Messages.getString( "APP_BUTTON" ) );
          appButton.setBounds( 284, 60, 168, 32 );
          // Stays disabled until setBusy(true, ...) enables it.
          appButton.setEnabled( false );
          appButton.addActionListener( new OpenWebPageListener( this ) );
        }
        {
          serialLabel = new JLabel();
          topPanel.add( serialLabel );
          serialLabel.setText( "Serial No." );
          serialLabel.setBounds( 284, 18, 73, 15 );
        }
        {
          versionLabel = new JLabel();
          topPanel.add( versionLabel );
          versionLabel.setText( "Version 1.3 (c) 2012,2013,2014,2015,2016 Martin Keller" );
          versionLabel.setBounds( 10, 104, 444, 14 );
          versionLabel.setEnabled( false );
          versionLabel.setForeground( new java.awt.Color( 212, 212, 212 ) );
        }
      }
      {
        scrollPane = new JScrollPane();
        getContentPane().add( scrollPane, BorderLayout.CENTER );
        {
          logArea = new JTextArea();
          scrollPane.setViewportView( logArea );
          logArea.setText( "" );
          // Read-only, so the log grows only through appendLog and appendStatus.
          logArea.setEditable( false );
        }
      }
      bottomPanel = new JPanel();
      BorderLayout bottomPanelLayout = new BorderLayout();
      bottomPanel.setLayout( bottomPanelLayout );
      {
        progressBar = new JProgressBar();
        progressBar.setStringPainted( true );
        progressBar.setPreferredSize( new java.awt.Dimension( 306, 110 ) );
      }

      // This is the same window icon that reset restores when the animation ends.
      setIconImage( Toolkit.getDefaultToolkit().createImage( CMainFrame.class.getResource( "obvador.png" ) ) );

      {
        DefaultCaret caret = (DefaultCaret) logArea.getCaret();
        // ALWAYS_UPDATE makes the caret, and with it the view, follow text appended from any
        // thread.
        caret.setUpdatePolicy( DefaultCaret.ALWAYS_UPDATE );
      }
    }
    catch( Exception e )
    {
      // A failure while building leaves the frame partly built, and the error is only printed.
      e.printStackTrace();
    }
  }
}
