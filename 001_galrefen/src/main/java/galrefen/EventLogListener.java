/*
 * Opens the event log dialog centred over the main frame, using the dialog's preferred size read
 * before pack, when its menu action fires.
 */
package galrefen;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EventLogListener implements ActionListener {

	private CMainFrame frame;

	EventLogListener(CMainFrame frame) {

		this.frame = frame;

	}

	public final void actionPerformed(ActionEvent e) {

		EventLogDialog dialog = new EventLogDialog(frame);
		Dimension dlgSize = dialog.getPreferredSize();
		Dimension frmSize = frame.getSize();
		Point loc = frame.getLocation();
		// Centring offset: a frame 800 wide with a dialog 400 wide gives x = 200 + frame x; a
		// dialog larger than the frame gets a negative offset.
		dialog.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
				(frmSize.height - dlgSize.height) / 2 + loc.y);
		dialog.pack();
		dialog.setVisible(true);
	}

}
