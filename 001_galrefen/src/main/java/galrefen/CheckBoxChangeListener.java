/*
 * Forwards every change event of a ToggleCheckBox to its handleUserChange method, which drops
 * those that are not check changes.
 */
package galrefen;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class CheckBoxChangeListener implements ChangeListener {
	private ToggleCheckBox owner;

	CheckBoxChangeListener(final ToggleCheckBox p) {
		owner = p;
	}

	public final void stateChanged(final ChangeEvent e) {
		owner.handleUserChange();
	}
}
