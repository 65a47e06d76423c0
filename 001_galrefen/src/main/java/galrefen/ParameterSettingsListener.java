/*
 * Opens the parameters dialog for the main frame each time the menu action fires.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ParameterSettingsListener implements ActionListener {

	private CMainFrame frame;

	ParameterSettingsListener(CMainFrame frame) {

		this.frame = frame;

	}

	public final void actionPerformed(ActionEvent e) {

		ParametersDialog dialog = new ParametersDialog(frame);
		dialog.setVisible(true);

	}

}
