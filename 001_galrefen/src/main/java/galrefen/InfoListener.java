/*
 * Shows the about dialog centred over the main frame; it is made modal, so the action blocks until
 * the dialog is closed.
 */
package galrefen;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InfoListener implements ActionListener {

	private CMainFrame frame;

	InfoListener(CMainFrame frame) {

		this.frame = frame;

	}

	public final void actionPerformed(ActionEvent e) {

		AboutDialog dialog = new AboutDialog(frame);
		Dimension dlgSize = dialog.getPreferredSize();
		Dimension frmSize = frame.getSize();
		Point loc = frame.getLocation();
		dialog.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
				(frmSize.height - dlgSize.height) / 2 + loc.y);
		// Modality has to be set before setVisible, because a modal dialog's setVisible(true) only
		// returns once the dialog is closed.
		dialog.setModal(true);
		dialog.pack();
		dialog.setVisible(true);

	}

}
