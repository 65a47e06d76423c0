/*
 * Commits a numeric field's typed text when the field fires its action event, which a text field
 * does on Enter.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CommitActionListener implements ActionListener {
	private NumericField target;
	
	CommitActionListener(NumericField field) {
		target = field;
	}
	
	public final void actionPerformed(ActionEvent e) {
		target.commitText();
	}
}
