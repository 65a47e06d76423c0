/*
 * Accepts the password dialog when the typed text equals the codec-decoded Value attribute of its
 * config. Any exception rejects it, a mismatch shows an error message, and the dialog is disposed
 * whether or not the password matched.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class PasswordCheckListener implements ActionListener {
	private PasswordPromptDialog dialog;
	
	PasswordCheckListener(PasswordPromptDialog passwordDialog) {
		super();
		dialog = passwordDialog;
	}
	
	public final void actionPerformed(ActionEvent e) {
		try {
			if(dialog.passwordField.getText().equals(CMainClass.codec.decode(dialog.config.getAttribute("Value", ""))))
			dialog.accepted = true;
		} catch(Exception ex) {
			dialog.accepted = false;
		}

		if(!dialog.accepted)
			JOptionPane.showMessageDialog(dialog, "Passwort falsch", "Achtung", JOptionPane.ERROR_MESSAGE);
		dialog.dispose();
	}
}
