/*
 * Builds a borderless startup window: a bordered root panel holding a title at the top, a large
 * image in the middle and three stacked status labels at the bottom for the configuration file,
 * version and loading state. The loading label is the only one changed after construction, through
 * setLoadingText.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class SplashFrame extends JFrame {

	private JPanel rootPanel = new JPanel();
	private GridLayout statusLayout = new GridLayout();
	private JPanel centerPanel = new JPanel();
	private JLabel loadLabel = new JLabel();
	private JLabel titleLabel = new JLabel();
	private JLabel configLabel = new JLabel();
	private JPanel bottomPanel = new JPanel();
	private Border emptyBorder;
	private JLabel imageLabel = new JLabel();
	private BorderLayout centerLayout = new BorderLayout();
	private BorderLayout contentLayout = new BorderLayout();
	private Border borderLine;
	private BorderLayout rootLayout = new BorderLayout();

	public SplashFrame() {

		// Any exception during setup is only printed, leaving the window partly built.
		try {
			emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
			emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
			borderLine = BorderFactory.createLineBorder(Color.darkGray, 2);
			// Both image resources are found relative to the galrefen package.
			setIconImage(Toolkit.getDefaultToolkit().createImage(CMainFrame.class.getResource(
					"logo_neo_32x32.png")));
			setTitle(LocalizedText.translateKey("VStabi Startup"));
			getContentPane().setLayout(contentLayout);
			// Three rows in one column: the config, version and loading labels.
			statusLayout.setColumns(1);
			statusLayout.setRows(3);
			centerPanel.setLayout(centerLayout);
			loadLabel.setText(LocalizedText.translateKey("Load Configuration"));
			titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
			titleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			titleLabel.setText(LocalizedText.translateKey("loading VStabi PC Software"));
			configLabel.setBackground(Color.white);
			configLabel.setForeground(Color.blue);
			configLabel.setOpaque(true);
			configLabel.setText(LocalizedText.translateKey("Configuration") + ": " +
					CMainClass.configFileName);
			bottomPanel.setLayout(statusLayout);
			imageLabel.setBackground(Color.white);
			imageLabel.setBorder(emptyBorder);
			imageLabel.setOpaque(true);
			imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
			imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			imageLabel.setIcon(new ImageIcon(SplashFrame.class.getResource(
					"neo_big.png")));
			rootPanel.setLayout(rootLayout);
			rootPanel.setBorder(borderLine);
			// versionLabel is declared after the constructor, but field initializers run before
			// the constructor body, so it is already set here.
			versionLabel.setBackground(Color.white);
			versionLabel.setForeground(Color.blue);
			versionLabel.setOpaque(true);
			versionLabel.setText("Version: 6.1.1 26.07.2015");
			getContentPane().add(rootPanel, BorderLayout.CENTER);
			rootPanel.add(centerPanel, BorderLayout.CENTER);
			centerPanel.add(titleLabel, BorderLayout.NORTH);
			centerPanel.add(imageLabel, BorderLayout.CENTER);
			centerPanel.add(bottomPanel, BorderLayout.SOUTH);
			bottomPanel.add(configLabel, null);
			bottomPanel.add(versionLabel, null);
			bottomPanel.add(loadLabel, null);
			// setUndecorated is only allowed while the frame is not displayable, so the frame must
			// not be shown or packed before this constructor returns.
			setUndecorated(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the loading status text in the bottom row.
	 */
	public final void setLoadingText(String s) {

		loadLabel.setText(s);
		
	}
	private JLabel versionLabel = new JLabel();
}
