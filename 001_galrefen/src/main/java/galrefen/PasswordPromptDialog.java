/*
 * Builds a borderless, modal red dialog with a label and a password field sized 328 by 85.
 * Pressing Enter in the field runs PasswordCheckListener, which gets this dialog and can read the
 * field, the config element and the accepted flag. The window's close button does nothing, so that
 * listener governs how the prompt ends.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

import net.n3.nanoxml.IXMLElement;

public final class PasswordPromptDialog extends JDialog 
{
	boolean accepted = false;
	private JPanel panel = new JPanel();
	JPasswordField passwordField = new JPasswordField();
	private JLabel label = new JLabel();
	private BorderLayout borderLayout = new BorderLayout();
	private GridBagLayout gridLayout = new GridBagLayout();
	IXMLElement config;

	/** Konstruktor.
	 * @param ec Config-Element.
	 */
	public PasswordPromptDialog(IXMLElement ec)
	{
		config = ec;
		try
		{
			this.getContentPane().setBackground(Color.RED);
			// The dialog can only be closed by the check listener.
			this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			// Being modal, showing the dialog blocks the caller until it is hidden or disposed.
			this.setModal(true);
			this.getContentPane().setLayout(borderLayout);
			// setUndecorated is only allowed before the window becomes displayable, so it has to
			// run here in the constructor.
			this.setUndecorated(true);
			this.passwordField.addActionListener(new PasswordCheckListener(this));
			
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			label.setText(LocalizedText.translateKey("Enter Password"));
			panel.setBackground(Color.RED);
			panel.setBorder(BorderFactory.createRaisedBevelBorder());
			panel.setLayout(gridLayout);
			passwordField.setText("");
			this.getContentPane().add(panel, BorderLayout.CENTER);
			// The label sits in grid column 0 and the field in column 1 of the same row. The 68
			// and 13 are extra internal padding that widen the label.
			panel.add(label, 
								new GridBagConstraints(
										0, 
										1,
										1,
										1,
										0.0, 
										0.0,
										GridBagConstraints.WEST, 
										GridBagConstraints.NONE, 
										new Insets(0, 0, 17, 0),
										68,
										13));
			// Weight 1.0 with HORIZONTAL fill gives the field all extra width; 158 by 11 is
			// internal padding.
			panel.add(passwordField, new GridBagConstraints(
							1, 
							1,
							1,
							1,
							1.0, 
							0.0,
							GridBagConstraints.WEST, 
							GridBagConstraints.HORIZONTAL, 
							new Insets(8, 0, 27, 18),
							158, 
							11));
			this.setSize(new Dimension(328, 85));
		}
		catch (Exception e)
		{
			// Setup errors are only printed, so the caller still gets a dialog that may be
			// incomplete.
			e.printStackTrace();
		}
	}
}
