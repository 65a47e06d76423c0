/*
 * Selects the tab whose index is carried as text in the action command.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PluginListener implements ActionListener {

	private CMainFrame frame;

	PluginListener(CMainFrame frame) {

		this.frame = frame;

	}

	public final void actionPerformed(ActionEvent e) {
		
		// A non-numeric command throws NumberFormatException; an index out of range is rejected by
		// setSelectedIndex.
		int index = Integer.parseInt(e.getActionCommand());
		frame.tabbedPane.setSelectedIndex(index);

	}

}
