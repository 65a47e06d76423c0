/*
 * Forwards each action event of a ChannelComboBox to handleSelectionChange, which sends the chosen
 * entry's Value to the parameter.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ComboActionListener implements ActionListener {
	private ChannelComboBox owner;

	ComboActionListener(final ChannelComboBox p) {
		owner = p;
	}

	public final void actionPerformed(final ActionEvent e) {
		owner.handleSelectionChange();
	}

}
