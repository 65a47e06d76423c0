/*
 * Builds the main Swing window: a header of fixed-position icons, labels and buttons, a read-only
 * log area that serves as the LogSink other code writes to, and a progress bar. Once the widgets
 * exist, the constructor creates the DeviceMonitor and hands it this frame. The setters
 * setDeviceState, setInternetState, setStatus and setProgress switch icons and texts, and
 * startAnimation with advanceAnimation run a four-tick animation of the connection icon. Closing
 * the window stops a running VBoxProcess and exits the JVM. The static instance and win10Helper
 * fields let Win10HelperAction reach the frame.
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

public class MainFrame extends javax.swing.JFrame implements LogSink
{
	
	private JPanel headerPanel;
	private JScrollPane logScrollPane;
	/**
	 * Static so Win10HelperAction can read and change it; always created, but added to the header
	 * only on Windows 10.
	 */
	public static JCheckBox win10Helper;
	private JLabel spareLabel;
	private JLabel versionLabel;
	private JLabel serialNoLabel;
	private JButton appButton;
	private JLabel connectedIcon;
	private JLabel statusLabel;
	private JLabel internetIcon;
	private JLabel senderIcon;
	private JProgressBar progressBar;
	private JPanel bottomPanel ;
	private JTextArea logArea;
    /**
     * Holds the most recently constructed frame; HelperDialog is opened on it.
     */
    public static JFrame instance; 
    
    Point dragPoint;
   
    /**
     * Remaining advanceAnimation calls before the icons revert; 0 means no animation is running.
     */
    private int animationTicks = 0;    
    
    public final void appendLine(String text)
    {
    	// The leading newline puts each appended line on its own row after the existing text.
    	logArea.append("\n"+text);
        // Moving the caret to the end of the document scrolls the view to the newest text.
        logArea.setCaretPosition(logArea.getDocument().getLength());
        ((DefaultCaret)logArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE); 
       
    	 
    }
    
    @Override
    public void dispose()
    {
    	// Replaces the normal dispose: a running VBox process is stopped and the JVM exits, so
    	// DISPOSE_ON_CLOSE ends the whole program.
    	if(VBoxProcess.process != null)
        	VBoxProcess.stop();
    	
    	System.exit(0);
    }
    
    public final void appendText(String text)
    {
    	logArea.append(text);
    	logArea.setCaretPosition(logArea.getDocument().getLength());
        ((DefaultCaret)logArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE); 
    }
    	   
    static DeviceMonitor context;
    
  
	public MainFrame()
	{
		try {	  
			// Set before the look-and-feel call so it is assigned even if that call fails.
			instance = this;
			
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
	    catch (Exception ex){
			ex.printStackTrace();
	    }
	    
		try {
			
			this.setSize(480, 431);
			this.setTitle(Messages.getString("TITLE"));
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			{
				headerPanel = new JPanel();
				this.getContentPane().add(headerPanel, BorderLayout.NORTH);
				
				headerPanel.setPreferredSize(new Dimension(464, 120));
				
    			// With no layout manager, every child is placed by its setBounds coordinates.
    			headerPanel.setLayout(null);
    			
    			headerPanel.setBackground(new Color(255,255,255)); 
    		    headerPanel.addMouseListener(new PanelMouseListener(this));
    		    headerPanel.addMouseMotionListener(new PanelMouseMotionListener(this));
    		    
    				
					senderIcon = new JLabel();
					headerPanel.add(senderIcon);
					senderIcon.setBounds(8, 0, 84, 98);
					senderIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/sender_dis.png")));
					
					
					internetIcon = new JLabel();
					headerPanel.add(internetIcon);
					internetIcon.setBounds(129, 6, 89, 86);
					internetIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/internet_dis.png")));
				
					connectedIcon = new JLabel();
					headerPanel.add(connectedIcon);
					// Gets no icon until setInternetState or startAnimation sets one.
					connectedIcon.setBounds(56, 5, 108, 89);
				
					statusLabel = new JLabel();
					headerPanel.add(statusLabel);
					statusLabel.setBounds(357, 16, 95, 17);
					statusLabel.setBorder(new LineBorder(new Color(0,0,0), 1, false));
					statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
					statusLabel.setText("");
				
					appButton = new JButton();
					headerPanel.add(appButton);
					
					appButton.setText(Messages.getString("APP_BUTTON"));
					
					appButton.setBounds(284, 60, 168, 32);
					// Stays disabled until setDeviceState reports a connected device.
					appButton.setEnabled(false);
					appButton.addActionListener(new OpenWebPageListener(this));
				
					serialNoLabel = new JLabel();
					headerPanel.add(serialNoLabel);
					serialNoLabel.setText("Serial No.");
					serialNoLabel.setBounds(284, 18, 73, 15);
				
					versionLabel = new JLabel();
					headerPanel.add(versionLabel);
					versionLabel.setText("Version 2.2 (c) 2012 - 2021 Alex Example");
					versionLabel.setBounds(10, 104, 444, 14);
					versionLabel.setEnabled(false);
					versionLabel.setForeground(new Color(212,212,212));
					
					spareLabel = new JLabel();
					headerPanel.add(spareLabel);
					spareLabel.setText("");
					spareLabel.setHorizontalAlignment(SwingConstants.CENTER);
					spareLabel.setBorder(new LineBorder(new Color(0,0,0), 1, false));
					// Same bounds as statusLabel, so the two labels overlap.
					spareLabel.setBounds(357, 16, 95, 17);
					
                    win10Helper = new JCheckBox();
                    
					
					// The lower-cased os.name must contain both "windows" and "10".
					if (System.getProperty("os.name").toLowerCase().contains("windows") && System.getProperty("os.name").toLowerCase().contains("10"))
					{
						headerPanel.add(win10Helper);
						win10Helper.setText("Win10 Helper");
						win10Helper.setOpaque(true);
						win10Helper.setBackground(Color.WHITE);
						win10Helper.setForeground(Color.LIGHT_GRAY);
						win10Helper.setHorizontalAlignment(SwingConstants.LEFT);
						win10Helper.setBounds(357, 36, 95, 17);
						
                        // check if VBox is already running
						
						if (VBoxProcess.process != null)
						{
							// If VBox is already running, the box starts checked and disabled in
							// the yellow wait state.
							win10Helper.setSelected(true);
							win10Helper.setEnabled(false);
							win10Helper.setText("Wait....");
							win10Helper.setBackground(Color.YELLOW);
						}

						win10Helper.addActionListener(new Win10HelperAction(this));
					}
				
			}
			{
				logScrollPane = new JScrollPane();
				this.getContentPane().add(logScrollPane, BorderLayout.CENTER);
				{
					logArea = new JTextArea();
					logScrollPane.setViewportView(logArea);
					logArea.setText("");
    				logArea.setEditable(false);
				}
			}
			{
						bottomPanel = new JPanel();
						BorderLayout bottomPanelLayout = new BorderLayout();
						bottomPanel.setLayout(bottomPanelLayout);
					
						progressBar = new JProgressBar();
						progressBar.setStringPainted(true);
						progressBar.setPreferredSize(new Dimension(306, 110));
			}
			
			setIconImage(Toolkit.getDefaultToolkit().createImage(MainFrame.class.getResource("obvador.png")));
			
			// always scroll to end of content
			DefaultCaret caret = (DefaultCaret)logArea.getCaret();
			caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE); 
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// DeviceMonitor is built last, after every widget it may update exists.
		context = new DeviceMonitor(this);
	}   
	
	public final void setDeviceState(boolean state, int mode) 
	{
		if (state)
		{
		  // Modes 10 and 20 choose the device icon; any other mode leaves the icon as it is but
		  // still enables the button.
		  switch(mode)	
		  {
		    case 10: 
		    	senderIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/sender.png")));
		      break;
		    case 20: 
		    	senderIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/vbar.png")));
		      break;
		  }
		  
		 appButton.setEnabled(true);
		  
		}
		else
		{
			  switch(mode)	
			  {
			    case 10: 
			    	senderIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/sender_dis.png")));
			      break;
			    case 20: 
			    	senderIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/vbar_dis.png")));
			      break;
			  }
			
			  // The status text is cleared whenever a device goes away.
			  statusLabel.setText("");
			  appButton.setEnabled(false);
			  
        	  
		}	
	}
	
	
	public final void setInternetState(boolean state) 
	{
		if (state)
		{
			internetIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/internet.png")));
			connectedIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/connected.png")));	
		}
		else
		{
			internetIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/internet_dis.png")));
			// A null icon removes the connection graphic entirely.
			connectedIcon.setIcon(null);
		}	
	}
	
	public final void startAnimation() 
	{
		
		connectedIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/animated.gif")));
		
		// The relative name resolves in MainFrame's package, so this loads obvador/internet.png as
		// the window icon while the animation runs.
		setIconImage(Toolkit.getDefaultToolkit().createImage(MainFrame.class.getResource("internet.png")));
		
		// Four advanceAnimation calls restore the icons: ticks go 4, 3, 2, 1, 0, and the switch
		// back happens on reaching 0.
		animationTicks = 4;
	}
	
	public final void setProgress(int value)
	{
      // Zero hides the bar; later nonzero values do not show it again.
      if (value == 0)
    	progressBar.setVisible(false);
      
      progressBar.setValue(value);
	}		
	
	public final void advanceAnimation() 
	{
		if (animationTicks > 0)
		{
			animationTicks--;
			if (animationTicks == 0)
			{  
				connectedIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("obvador/connected.png")));
				setIconImage(Toolkit.getDefaultToolkit().createImage(MainFrame.class.getResource("obvador.png")));
			}
		}
	}
	
	public final void setStatus(String status) 
	{
		statusLabel.setText(status);
		
	}
	
	/**
	 * Returns the checkbox to its initial unchecked, enabled look after the wait state set by
	 * Win10HelperAction or the constructor.
	 */
	public static void resetWin10Helper(boolean enabled)
	{
		win10Helper.setForeground(Color.LIGHT_GRAY);
		win10Helper.setBackground(Color.WHITE);
		win10Helper.setEnabled(true);
		win10Helper.setSelected(false);
		win10Helper.setText("Win10 Helper");
	}
	
}
