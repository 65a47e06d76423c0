/*
 * Builds and drives the main Swing window: a fixed-position header with connection icons, status
 * and serial fields, a page button and, on Windows 10, a helper checkbox, above a read-only
 * scrolling log. The constructor builds the UI and then creates the DeviceMonitor with this
 * window. The public update methods change icons, labels, progress and log; ResourceHashes.verify,
 * for one, writes its progress through the ControlListener type. Static fields expose the frame,
 * the monitor and the checkbox to the separate listener classes. Disposing the window ends the
 * whole process.
 */
package obvador;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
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
import javax.swing.text.DefaultCaret;

public class MainWindow extends javax.swing.JFrame implements ControlListener {
	private JPanel contentPanel;
	private JScrollPane scrollPane;
	/**
	 * Shared with Win10HelperListener and the static setWin10HelperRunning; it is created on every
	 * system but added to the panel only on Windows 10.
	 */
	public static JCheckBox win10HelperBox;
	private JLabel serialValueLabel;
	private JLabel versionLabel;
	private JLabel serialCaptionLabel;
	private JButton appButton;
	private JLabel connectedIconLabel;
	private JLabel statusLabel;
	private JLabel internetIconLabel;
	private JLabel senderIconLabel;
	private JProgressBar progressBar;
	private JPanel bottomPanel;
	private JTextArea logArea;
	
	/**
	 * Set in the constructor before anything else; the drag listeners and Win10HelperListener
	 * reach the frame through it.
	 */
	public static JFrame instance;
	/**
	 * Press position inside the header, written by WindowDragStartListener and read on each drag
	 * event.
	 */
	Point dragPoint;
	/**
	 * Created at the end of initGUI; OpenIdPageListener reads its access key.
	 */
	static DeviceMonitor controller;
	/**
	 * Number of refresh calls still to go before the animation started by reset is replaced; zero
	 * means no animation is running.
	 */
	private int animationCount = 0;

	public MainWindow()  {
		super();
		try {
			instance = this;
			// Set before any component is created, so every component built in initGUI takes the
			// system look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		initGUI();
	}
	
	private void initGUI() {
		try {
			this.setSize(480, 431);
			this.setTitle(Messages.get("TITLE"));
			this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			{
				contentPanel = new JPanel();
				getContentPane().add(contentPanel, BorderLayout.NORTH);
	
				//set the layout of contentPanel to null
				contentPanel.setPreferredSize(new java.awt.Dimension(464, 120));
				// With a null layout every child below is placed only by its own setBounds.
				contentPanel.setLayout(null);
				contentPanel.setBackground(new java.awt.Color(255,255,255));
				// Pressing and then dragging on the header moves the whole window through the two
				// drag listeners.
				contentPanel.addMouseListener(new WindowDragStartListener(this));
				contentPanel.addMouseMotionListener(new WindowDragListener(this));

				{
					senderIconLabel = new JLabel();
					contentPanel.add(senderIconLabel);
					senderIconLabel.setBounds(8, 0, 84, 98);
					senderIconLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/sender_dis.png")));
				}
				{
					internetIconLabel = new JLabel();
					contentPanel.add(internetIconLabel);
					internetIconLabel.setBounds(129, 6, 89, 86);
					internetIconLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/internet_dis.png")));
				}
				{
					connectedIconLabel = new JLabel();
					contentPanel.add(connectedIconLabel);
					connectedIconLabel.setBounds(56, 5, 108, 89);
				}
				{
					statusLabel = new JLabel();
					contentPanel.add(statusLabel);
					statusLabel.setBounds(357, 16, 95, 17);
					statusLabel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0,0,0), 1, false));
					statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
					statusLabel.setText("");
				}
				{
					appButton = new JButton();
					contentPanel.add(appButton);
					appButton.setText(Messages.get("APP_BUTTON"));
					appButton.setBounds(284, 60, 168, 32);
					appButton.setEnabled(false);
					appButton.addActionListener(new OpenIdPageListener(this));
				}
				{
					serialCaptionLabel = new JLabel();
					contentPanel.add(serialCaptionLabel);
					serialCaptionLabel.setText("Serial No.");
					serialCaptionLabel.setBounds(284, 18, 73, 15);
				}
				{
					versionLabel = new JLabel();
					contentPanel.add(versionLabel);
					versionLabel.setText("Version 1.3 (c) 2012,2013,2014,2015,2016,2017 Jane Doe");
					versionLabel.setBounds(10, 104, 444, 14);
					versionLabel.setEnabled(false);
					versionLabel.setForeground(new java.awt.Color(212,212,212));
				}
				{
					serialValueLabel = new JLabel();
					contentPanel.add(serialValueLabel);
					serialValueLabel.setText("");
					serialValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
					serialValueLabel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0,0,0), 1, false));
					serialValueLabel.setBounds(357, 16, 95, 17);
				}
				{
					win10HelperBox = new JCheckBox();
					// Matches when os.name contains both windows and 10, ignoring case, as in
					// Windows 10.
					if (System.getProperty ("os.name").toLowerCase ().contains ("windows")
							&& System.getProperty ("os.name").toLowerCase ().contains ("10")) {
						contentPanel.add(win10HelperBox);
						win10HelperBox.setText("Win10 Helper");
						win10HelperBox.setOpaque(true);
						win10HelperBox.setBackground(Color.WHITE);
						win10HelperBox.setForeground(Color.LIGHT_GRAY);
				    	win10HelperBox.setHorizontalAlignment(SwingConstants.LEFT);
						win10HelperBox.setBounds(357, 16+20, 95, 17);
						// After the helper settings are loaded, a non-null VBoxRunner.instance
						// puts the box into the checked, disabled, yellow waiting state, which
						// only setWin10HelperRunning leaves again.
						VBoxRunner.loadSettings();
				    	if (VBoxRunner.instance != null) {
				    		win10HelperBox.setSelected(true);
				    		win10HelperBox.setEnabled(false);
				    		win10HelperBox.setText("Wait....");
				    		win10HelperBox.setBackground(Color.YELLOW);
				    	}
						win10HelperBox.addActionListener(new Win10HelperListener(this));
					}
				}
			}
			{
				scrollPane = new JScrollPane();
				getContentPane().add(scrollPane, BorderLayout.CENTER);
				{
					logArea = new JTextArea();
					scrollPane.setViewportView(logArea);
					logArea.setText("");
					logArea.setEditable(false);
				}
			}
			{
				bottomPanel = new JPanel();
				BorderLayout bottomPanelLayout = new BorderLayout();
				bottomPanel.setLayout(bottomPanelLayout);
				{
					progressBar = new JProgressBar();
					progressBar.setStringPainted(true);
					progressBar.setPreferredSize(new java.awt.Dimension(306, 110));
				}
			}
			
			setIconImage(Toolkit.getDefaultToolkit().createImage(MainWindow.class.getResource("obvador.png")));
			
			DefaultCaret caret = (DefaultCaret)logArea.getCaret();
			// ALWAYS_UPDATE moves the caret on every document change, even when the change comes
			// from a thread other than the event thread, so the log keeps scrolling to its newest
			// text.
			caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created after the UI even when building it threw, so the monitor always receives a
		// constructed window.
		controller = new DeviceMonitor(this);
	}
	
	/**
	 * Starts a new log line before the text. appendText appends without a newline, so its "*"
	 * markers run on within the same line.
	 */
	public final void appendLog (String name) {
		logArea.append("\n"+name);
    	logArea.setCaretPosition(logArea.getDocument().getLength());
		DefaultCaret caret = (DefaultCaret)logArea.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
	}
	/**
	 * Appends without a line break and moves the caret to the end, which scrolls the log to the
	 * new text.
	 */
	public final void appendText (String name) {
		logArea.append(name);
    	logArea.setCaretPosition(logArea.getDocument().getLength());
		DefaultCaret caret = (DefaultCaret)logArea.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
	}

	/**
	 * Ids 10 and 20 choose between two icon sets for the sender label; any other id leaves the
	 * icon as it is but still toggles the button. Going off also clears the status text.
	 */
	public final void setStatus (boolean running, int id) {
		if (running) {
		    switch (id) {
		        case 10:
					senderIconLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/sender.png")));
		            break;

		        case 20:
		            senderIconLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/vbar.png")));
		            break;

		    }
			appButton.setEnabled(true);
		}
		else {
		    switch (id) {
		        case 10:
					senderIconLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/sender_dis.png")));
		            break;

		        case 20:
		            senderIconLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/vbar_dis.png")));
		            break;

		    }
			statusLabel.setText("");
			appButton.setEnabled(false);
		}
		
	}
	
	/**
	 * When off, the connection icon is removed rather than replaced by a greyed one.
	 */
	public final void setRunning (boolean running) { 
		if (running) {
			internetIconLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/internet.png")));
			connectedIconLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/connected.png")));
		} else {
			internetIconLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/internet_dis.png")));
			connectedIconLabel.setIcon(null);
		}
	}
	
	/**
	 * The animated icon and the alternate frame icon stay until refresh has been called four
	 * times.
	 */
	public final void reset () {
		connectedIconLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/animated.gif")));
		setIconImage(Toolkit.getDefaultToolkit().createImage(MainWindow.class.getResource("internet.png")));
		animationCount = 4;
	}
	
	/**
	 * Zero hides the bar; other values only set it and leave its visibility unchanged.
	 */
	public final void setProgress (int i) {
		if (i == 0)
			progressBar.setVisible(false);
		progressBar.setValue(i);
	}
	
	/**
	 * Counts the animation down: with 4 set by reset, the fourth call reaches zero and restores
	 * the connected icon and normal frame icon. Later calls do nothing until the next reset.
	 */
	public final void refresh () {
		if (animationCount > 0) {
			animationCount--;
			if (animationCount == 0) {
				connectedIconLabel.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/connected.png")));
				setIconImage(Toolkit.getDefaultToolkit().createImage(MainWindow.class.getResource("obvador.png")));
				
			}
		}
	}
	
	/**
	 * Writes the status label, which setStatus with running false clears again.
	 */
	public final void setText (String arg) {
		statusLabel.setText(arg);
	}
	
	/**
	 * Static so it can reach the checkbox without a window reference; both branches re-enable the
	 * box, ending the waiting state.
	 */
	public static void setWin10HelperRunning (boolean running) {
		if (running) {
			win10HelperBox.setBackground(Color.GREEN);
			win10HelperBox.setForeground(Color.BLACK);
			win10HelperBox.setEnabled(true);
			win10HelperBox.setSelected(true);
			win10HelperBox.setText("Running");
		}
		else {
			win10HelperBox.setForeground(Color.LIGHT_GRAY);
			win10HelperBox.setBackground(Color.WHITE);
			win10HelperBox.setEnabled(true);
			win10HelperBox.setSelected(false);
			win10HelperBox.setText("Win10 Helper");
		}
	}
	
	/**
	 * Any dispose, including the window's close operation, first calls VBoxRunner.powerOffVm when
	 * an instance exists and then exits the JVM, so the window is never merely hidden.
	 */
	@Override
	public void dispose () {
		if (VBoxRunner.instance != null) {
			VBoxRunner.powerOffVm();
		}
		System.exit(0);
	}
}
