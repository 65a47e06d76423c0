/*
 * Forwards the menu action to the main frame's loadFromFile, which does all the work.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoadParameterListener implements ActionListener {

	private CMainFrame frame;

	LoadParameterListener(CMainFrame frame) {

		this.frame = frame;

	}

	public final void actionPerformed(ActionEvent e) {

		frame.loadFromFile();

	}

}
