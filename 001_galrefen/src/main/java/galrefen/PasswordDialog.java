/*
 * Dialog for changing a password held in the given XML element. When OK is pressed, the two
 * password fields are compared. If they match and are at least three characters long, the encoded
 * text is written to the element's Value attribute and the dialog closes. Cancel closes it and
 * leaves the element unchanged.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.n3.nanoxml.IXMLElement;

public final class PasswordDialog extends JDialog
{
    /**
     * Main panel.
     */
    private JPanel mainPanel = new JPanel();

    /**
     * Labels and edits Fields.
     */
    private JLabel  newPasswordLabel = new JLabel();
    private JLabel  repeatPasswordLabel = new JLabel();
    private JPanel  buttonPanel = new JPanel();
    private JButton okButton = new JButton();
    private JPasswordField repeatPasswordField = new JPasswordField();
    private JPasswordField passwordField = new JPasswordField();
    private JButton cancelButton = new JButton();
    private GridBagLayout gridBagLayout = new GridBagLayout();

    /**
     * The Value attribute is the only part of this element that the dialog changes.
     */
    private IXMLElement element;

    public PasswordDialog(JFrame frame, IXMLElement element)
    {
        super(frame);

        this.element = element;

        // Any exception during setup is printed and the dialog stays as far as it got.
        try
        {
            newPasswordLabel.setText("  " + LocalizedText.translateKey("new Passwort"));
            repeatPasswordLabel.setText("  " + LocalizedText.translateKey("repeat Password"));
            okButton.setText(LocalizedText.translateKey("Ok"));
            okButton.addActionListener(new OkListener(this));

            mainPanel.setLayout(gridBagLayout);

            cancelButton.setText(LocalizedText.translateKey("Cancel"));
            cancelButton.addActionListener(new CancelListener(this));

            passwordField.setText("");
            repeatPasswordField.setText("");
            setTitle(LocalizedText.translateKey("Change Edit Passwort"));
            buttonPanel.add(cancelButton, null);
            this.getContentPane().add(mainPanel, BorderLayout.CENTER);
            // Labels sit in column 0 and fields in column 1. The fields have weight 1.0, so they
            // take any extra width.
            mainPanel.add(newPasswordLabel,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 2, 0), 16, 18));
            mainPanel.add(passwordField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 138, 6));
            mainPanel.add(repeatPasswordLabel,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 8, 0), 37, 18));
            mainPanel.add(repeatPasswordField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 138, 6));
            this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            // OK is added after Cancel, so in the panel's flow order it comes second.
            buttonPanel.add(okButton, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Reached only through OkListener.
     */
    final void confirmAndSave()
    {
        /**
         * Compare.
         */
        if((passwordField.getText().equals(repeatPasswordField.getText()) == false) || (repeatPasswordField.getText().length() < 3))
        {
            // On a mismatch or fewer than three characters, an error is shown and the dialog stays
            // open; e.g. "ab" typed twice fails the length test.
            JOptionPane.showMessageDialog(this, LocalizedText.translateKey("Both Entrys must be tha same, at least 3 characters"), LocalizedText.translateKey("Error"), JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            try
            {
                /**
                 * Store the encoded password in the element.
                 */
                element.setAttribute("Value", CMainClass.codec.encode(passwordField.getText()));
                // Disposal comes after the attribute is set. If encoding throws, the exception is
                // swallowed and the dialog stays open with nothing stored.
                dispose();
            }
            catch(Exception e)
            {
            }
        }
    }
}
