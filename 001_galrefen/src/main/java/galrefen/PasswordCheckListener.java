package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Compares the entered password with the decoded stored value and closes the dialog in every case.
 */
final class PasswordCheckListener implements ActionListener {
	private PasswordDialog2 p;
	
	PasswordCheckListener(PasswordDialog2 passwordDialog) {
		super();
		p = passwordDialog;
	}
	
	public final void actionPerformed(ActionEvent e) {
		PasswordDialog2 pd = p;
		try {
			// accepted stays as before on a mismatch; only an exception forces it to false.
			if(pd.passwordField.getText().equals(CMainClass.codec.decode(pd.config.getAttribute("Value", ""))))
			pd.accepted = true;
		} catch(Exception ex) {
			pd.accepted = false;
		}

		if(!pd.accepted)
			JOptionPane.showMessageDialog(pd, "Passwort falsch", "Achtung", JOptionPane.ERROR_MESSAGE);
		// The dialog closes even after a wrong password; the caller reads accepted.
		pd.dispose();
	}
}
