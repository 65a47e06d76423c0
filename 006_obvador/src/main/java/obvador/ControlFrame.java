/*
 * Builds the main window: a white header with absolutely placed status icons, a serial label, a
 * website button and, on Windows 10, a helper checkbox, above a scrolling read-only log. It
 * implements StatusView, so the DeviceMonitor created at the end of the constructor reports
 * through it with log lines, device and internet icons, the status text and a short activity
 * animation that tickAnimation advances. The frame stores itself and the monitor in static fields,
 * so other code can reach them without a reference; OpenWebsiteListener reads the monitor's
 * serialId this way. Closing the window shuts down the helper service when one exists, then ends
 * the process.
 */
package obvador;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.text.DefaultCaret;

public class ControlFrame extends JFrame implements StatusView
{
    private JPanel headerPanel;
    private JScrollPane scrollPane;
    /**
     * Static so that the static setHelperRunning can restyle it. It is constructed on every
     * platform but added to the header only on Windows 10.
     */
    public static JCheckBox win10HelperBox;
    private JLabel seriallcd;
    private JLabel num;
    private JLabel versioninformation;
    private JButton appButton;
    private JLabel verbindung1;
    private JLabel info;
    private JLabel lastinfo;
    private JLabel vbar;
    private JProgressBar jProgressBar1;
    private JPanel bottomPanel1;
    private JTextArea logArea;
	/**
	 * Assigned first in the constructor, so the frame is reachable through this field before the
	 * rest of setup runs.
	 */
	public static JFrame mainFrame;

    public ControlFrame()
    {
	mainFrame = this;

	// The look and feel is set before any component is created so that every widget below picks it
	// up; on failure the error is only printed and the default look stays.
	try
	{
	    // Set System L&F
	    UIManager.setLookAndFeel(
		    UIManager.getSystemLookAndFeelClassName());
	} 
	catch (Exception e)
	{
	    e.printStackTrace();
	}

	// Any exception while building the widgets is printed and swallowed, so the frame can open
	// partly built; the monitor below is still created either way.
	try
	{
	    setSize(480, 431);
	    setTitle(Messages.getString("TITLE"));
	    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	    
	    headerPanel = new JPanel();
	    getContentPane().add(headerPanel, BorderLayout.NORTH);
	    headerPanel.setPreferredSize(new java.awt.Dimension(464, 120));
	    // With a null layout, each child is placed only by its own setBounds call, so moving a
	    // widget means editing its coordinates by hand.
	    headerPanel.setLayout(null);
	    headerPanel.setBackground(new Color(255, 255, 255));
	    headerPanel.addMouseListener(new HeaderMouseListener(this));
	    headerPanel.addMouseMotionListener(new HeaderMouseMotionListener(this));
	    
	    vbar = new JLabel();
	    headerPanel.add(vbar);
	    vbar.setBounds(8, 0, 84, 98);
	    vbar.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/sender_dis.png")));
	    
	    verbindung1 = new JLabel();
	    headerPanel.add(verbindung1);
	    verbindung1.setBounds(129, 6, 89, 86);
	    verbindung1.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/internet_dis.png")));
	    
	    info = new JLabel();
	    headerPanel.add(info);
	    info.setBounds(56, 5, 108, 89);
	    
	    lastinfo = new JLabel();
	    headerPanel.add(lastinfo);
	    lastinfo.setBounds(357, 16, 95, 17);
	    lastinfo.setBorder(new LineBorder(new java.awt.Color(0,0,0), 1, false));
	    lastinfo.setHorizontalAlignment(SwingConstants.CENTER);
	    lastinfo.setText("");
	    
	    
	    
	    appButton = new JButton();
	    headerPanel.add(appButton);
	    appButton.setText(Messages.getString("APP_BUTTON"));
	    appButton.setBounds(284, 60, 168, 32);
	    // Stays disabled until setDeviceState reports a connected unit; the URL it opens carries
	    // the monitor's serialId.
	    appButton.setEnabled(false);
	    appButton.addActionListener(new OpenWebsiteListener(this));
	    
	    seriallcd = new JLabel();
	    headerPanel.add(seriallcd);
	    seriallcd.setText("Serial No.");
	    seriallcd.setBounds(284, 18, 73, 15);
	    
	    versioninformation = new JLabel();
	    headerPanel.add(versioninformation);
	    versioninformation.setText("Version 2.1 (c) 2012,2013,2014,2015,2016,2017,2018 Alex Example");
	    versioninformation.setBounds(10, 104, 444, 14);
	    versioninformation.setEnabled(false);
	    versioninformation.setForeground(new java.awt.Color(212,212,212));
	    
	    num = new JLabel();
	    headerPanel.add(num);
	    num.setText("");
	    num.setHorizontalAlignment(SwingConstants.CENTER);
	    num.setBorder(new LineBorder(new java.awt.Color(0,0,0), 1, false));
	    num.setBounds(357, 16, 95, 17);
	    
	    win10HelperBox = new JCheckBox();
	    
	    String osname = System.getProperty("os.name");
	    // Both tests use the lower-cased os.name, which must contain "windows" and "10"; for
	    // example "Windows 10" passes and "Windows 7" does not.
	    if(osname.toLowerCase().contains("windows")  && System.getProperty("os.name").toLowerCase().contains("10"))
	    {
	    	headerPanel.add(win10HelperBox);
	    	win10HelperBox.setText("Win10 Helper");
	    	win10HelperBox.setOpaque(true);
	    	win10HelperBox.setBackground(java.awt.Color.WHITE);
	    	win10HelperBox.setForeground(java.awt.Color.LIGHT_GRAY);
	    	win10HelperBox.setHorizontalAlignment(SwingConstants.LEFT);
	    	win10HelperBox.setBounds(357, 36, 95, 17);
	    	
	    	// If detect leaves HelperService.instance set, the box is shown checked, disabled and
	    	// yellow until setHelperRunning reports the result.
	    	HelperService.detect();
	    	if(HelperService.instance!=null)
	    	{
	    		win10HelperBox.setSelected(true);
	    		win10HelperBox.setEnabled(false);
	    		win10HelperBox.setText("Wait....");
		    	win10HelperBox.setBackground(java.awt.Color.YELLOW);
	    	}
	    	
	    	// The listener is attached only inside this Windows 10 branch, so elsewhere the box
	    	// neither appears nor reacts.
	    	win10HelperBox.addActionListener(new HelperCheckBoxListener(this));
	    }
	    
	    this.scrollPane = new JScrollPane();
	    getContentPane().add(scrollPane, BorderLayout.CENTER);
	    logArea = new JTextArea();
	    scrollPane.setViewportView(logArea);
	    logArea.setText("");
	    logArea.setEditable(false);
	    
	    BorderLayout bottomLayout = new BorderLayout();
	    bottomPanel1 = new JPanel();
	    bottomPanel1.setLayout(bottomLayout);
	    
	    jProgressBar1 = new JProgressBar();
	    jProgressBar1.setStringPainted(true);
	    jProgressBar1.setPreferredSize(new Dimension(306, 110));
	    
	    // Default frame icon; startAnimation replaces it and tickAnimation puts this one back.
	    setIconImage(Toolkit.getDefaultToolkit().createImage(ControlFrame.class.getResource("obvador.png")));
	    
	    final DefaultCaret caret = (DefaultCaret) this.logArea.getCaret();
	    // ALWAYS_UPDATE moves the caret on document changes even when they are not made on the
	    // event thread, so the log follows text appended by the monitor thread.
	    caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
	    
	} catch (Exception e)
	{
	    e.printStackTrace();
	}

	// DeviceMonitor starts its thread in its constructor, so callbacks into this view can arrive
	// before the frame is shown.
	monitor = new DeviceMonitor(this);
    }

    /**
     * Prefixes a newline so each message starts its own line: log text "a" followed by
     * appendLog("b") gives "a\nb". Moving the caret to the document length scrolls the pane to the
     * newest text.
     */
    public final void appendLog(String msg)
    {
	this.logArea.append("\n" + msg);

	this.logArea.setCaretPosition(this.logArea.getDocument().getLength());
	DefaultCaret caret = (DefaultCaret) this.logArea.getCaret();
	caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

    }

    /**
     * Same as appendLog but without the newline, so it continues the current line; the monitor
     * uses it to add " [OK]" after the check message.
     */
    public final void appendText(String msg)
    {
    	this.logArea.append(msg);
	
    	this.logArea.setCaretPosition(this.logArea.getDocument().getLength());
    	DefaultCaret caret = (DefaultCaret) this.logArea.getCaret();
    	caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
    }

    /**
     * Type 10 switches the sender icon and type 20 the VBar icon; any other type leaves the icon
     * alone but still toggles the button. Disconnecting also clears the status label that showed
     * the serial.
     */
    public final void setDeviceState(boolean connected, int type)
    {
	if (connected)
	{
	    switch (type)
	    {
	    case 10:
		this.vbar.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/sender.png")));
		break;
	    case 20:
		this.vbar.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/vbar.png")));
		break;
	    }
	    this.appButton.setEnabled(true);
	} else
	{
	    switch (type)
	    {
	    case 10:
		this.vbar.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/sender_dis.png")));
		break;
	    case 20:
		this.vbar.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/vbar_dis.png")));
		break;
	    }
	    lastinfo.setText("");
	    this.appButton.setEnabled(false);
	}
    }

    /**
     * The info label shows the connected icon only while online and no icon otherwise.
     */
    public final void setInternetState(boolean connected)
    {
	if (connected)
	{
	    this.verbindung1.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/internet.png")));
	    this.info.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/connected.png")));
	}
	else
	{
		    this.verbindung1.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/internet_dis.png")));
		    this.info.setIcon(null);
	}
    }

    /**
     * Number of tickAnimation calls left before the icons are restored; 0 means no animation is
     * running.
     */
    private int animationTicks = 0;

    /**
     * Shows the animated icon and arms the countdown that tickAnimation runs down.
     */
    public final void startAnimation()
    {
    	this.info.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/animated.gif")));
    	// Looked up relative to this class's package, unlike the class-loader lookups that use the
    	// full "obvador/" path.
    	setIconImage(Toolkit.getDefaultToolkit().createImage(ControlFrame.class.getResource("internet.png")));
    	animationTicks = 4;
    }

    /**
     * A value of 0 hides the bar; other values only set the value and do not make a hidden bar
     * visible again.
     */
    public final void setProgress(int val)
    {
	if (val == 0)
	{
	    this.jProgressBar1.setVisible(false);
	} 

	this.jProgressBar1.setValue(val);
    }

    /**
     * Counts down the ticks that startAnimation armed: 4, 3, 2, 1, 0, with the icons restored on
     * the fourth call; once the count is 0, further calls do nothing. The monitor calls this about
     * once a second while a unit stays connected.
     */
    public final void tickAnimation()
    {
	if (animationTicks>0)
	{
	    animationTicks--;
	    if (animationTicks == 0)
	    {
	    	this.info.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/connected.png")));
	    	setIconImage(Toolkit.getDefaultToolkit().createImage(ControlFrame.class.getResource("obvador.png")));
	    }
	}
    }

    /**
     * Fills the bordered label at the right of the header; the monitor passes the unit's serial in
     * hex.
     */
    public final void setStatusText(String txt)
    {
    	this.lastinfo.setText(txt);
    }
    
    /**
     * True shows the box green, checked and labelled "Running"; false returns it to the white,
     * unchecked default. Both re-enable the box that the constructor disabled while waiting.
     */
    public static void setHelperRunning(boolean b) {
    	if(b) {
	    	win10HelperBox.setBackground(java.awt.Color.GREEN);
	    	win10HelperBox.setForeground(java.awt.Color.BLACK);
			win10HelperBox.setEnabled(true);
			win10HelperBox.setSelected(true);
			win10HelperBox.setText("Running");
    	}
    	else
    	{
    		win10HelperBox.setForeground(java.awt.Color.LIGHT_GRAY);
	    	win10HelperBox.setBackground(java.awt.Color.WHITE);
    		win10HelperBox.setEnabled(true);
			win10HelperBox.setSelected(false);
			win10HelperBox.setText("Win10 Helper");
    	}
    }
    
    /**
     * Package-visible, so code outside this class can read and write it; no method here uses it.
     */
    Point dragStart;
    /**
     * Set at the end of the constructor; OpenWebsiteListener reads serialId through it.
     */
    static DeviceMonitor monitor;
	/**
	 * Replaces the plain dispose: the helper service is shut down when present, and System.exit
	 * then ends the JVM, including the monitor thread.
	 */
	@Override
	public void dispose() {
		
		if(HelperService.instance!=null)
		{
			HelperService.shutdown();
		}
		
		System.exit(0);
	}
    
    

}
