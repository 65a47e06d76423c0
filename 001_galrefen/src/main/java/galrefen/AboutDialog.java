package galrefen;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Information Dialog
 */
public final class AboutDialog extends JDialog implements ActionListener
{
	private JPanel mainPanel = new JPanel();
	private JPanel northPanel = new JPanel();
	private JPanel southPanel = new JPanel();
	private JPanel iconPanel = new JPanel();
	private JPanel textPanel = new JPanel();
	private JButton okButton = new JButton();
	private JLabel iconLabel = new JLabel();
	private JLabel titleLabel = new JLabel();
	private JLabel systemLabel = new JLabel();
	private JLabel copyrightLabel = new JLabel();
	private JLabel blankLabel = new JLabel();
	private ImageIcon logoIcon = new ImageIcon();
	private BorderLayout mainLayout = new BorderLayout();
	private BorderLayout northLayout = new BorderLayout();
	private FlowLayout flowLayout = new FlowLayout();
	private GridLayout gridLayout = new GridLayout();
	/**
	 * Only the title goes through the localization lookup; the other labels are shown as written.
	 */
	private String title = LocalizedText.translateKey("VBar NEO Setup Software");
	/**
	 * Built once at construction from the JVM's system properties: "JRE:" plus java.version, then
	 * " OS:" plus os.version. The operating-system name itself is not included.
	 */
	private String systemInfo = "JRE:" + System.getProperty("java.version") +
		" OS:" + System.getProperty("os.version");
	private String copyright = "Copyright (c) 2004-2016 Max Mustermann";
	private String text = "";

	/**
	 * c'tor
	 *
	 * @param frame Frame
	 */
	public AboutDialog(Frame frame)
	{
		super(frame);
		// Makes sure window events reach processWindowEvent below whether or not any
		// WindowListener is registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try
		{
			// The logo is looked up as a resource relative to CMainFrame's package, not this
			// class. If anything in this block throws, the catch only prints the trace and the
			// remaining layout steps are skipped.
			logoIcon = new ImageIcon(CMainFrame.class.getResource(
				"logo_neo_32x32.png"));
			iconLabel.setIcon(logoIcon);
			this.setTitle("Info");
			mainPanel.setLayout(mainLayout);
			northPanel.setLayout(northLayout);
			// southPanel and iconPanel share this one FlowLayout object, so changing its alignment
			// or gaps affects both.
			southPanel.setLayout(flowLayout);
			iconPanel.setLayout(flowLayout);
			iconPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			// One column of four rows, one row per label added below.
			gridLayout.setRows(4);
			gridLayout.setColumns(1);
			titleLabel.setText(title);
			systemLabel.setText(systemInfo);
			copyrightLabel.setText(copyright);
			blankLabel.setText(text);
			textPanel.setLayout(gridLayout);
			// The 60-pixel left inset keeps the text clear of the icon column.
			textPanel.setBorder(BorderFactory.createEmptyBorder(10, 60, 10, 10));
			okButton.setText("OK");
			okButton.addActionListener(this);
			iconPanel.add(iconLabel, null);
			iconLabel.setPreferredSize(new Dimension(32,43));
			northPanel.add(iconPanel, BorderLayout.WEST);
			getContentPane().add(mainPanel, null);
			textPanel.add(titleLabel, null);
			textPanel.add(systemLabel, null);
			textPanel.add(copyrightLabel, null);
			textPanel.add(blankLabel, null);
			northPanel.add(textPanel, BorderLayout.CENTER);
			southPanel.add(okButton, null);
			okButton.setPreferredSize(new Dimension(84,21));
			mainPanel.add(southPanel, BorderLayout.SOUTH);
			mainPanel.add(northPanel, BorderLayout.NORTH);
			this.setResizable(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * c'tor
	 */
	AboutDialog()
	{
		// Without an owner frame, Swing gives the dialog its shared hidden owner.
		this(null);
	}

	/**
	 * reacts to the ok button
	 *
	 * @param actionEvent ActionEvent
	 */
	public final void actionPerformed(ActionEvent actionEvent)
	{
		// Only the OK button is wired to this listener, but the source check keeps any other
		// source from closing the dialog.
		if(actionEvent.getSource()==okButton)
			this.dispose();
	}

	/**
	 * Overridden so the dialog is disposed when the window is closed
	 */
	protected final void processWindowEvent(WindowEvent e)
	{
		// Disposes on closing, then still passes the event to the superclass so normal window
		// handling and listeners run.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
			this.dispose();
		super.processWindowEvent(e);
	}
}
