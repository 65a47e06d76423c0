/*
 * Opens the panel management dialog, handing it the main frame's tabbed pane so it can work on the
 * tabs directly.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PanelSettingsListener implements ActionListener {

	private CMainFrame frame;

	PanelSettingsListener(CMainFrame frame) {

		this.frame = frame;

	}

	public final void actionPerformed(ActionEvent e) {

		ManagePanelsDialog dialog = new ManagePanelsDialog(frame, frame.tabbedPane);
		dialog.setVisible(true);

	}

}
