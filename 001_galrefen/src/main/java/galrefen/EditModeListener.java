package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;

/**
 * Each tab of the frame must be a JScrollPane whose view is a ContainerPanel, or the casts in both
 * loops fail.
 */
final class EditModeListener implements ActionListener {

	private CMainFrame frame;

	EditModeListener(CMainFrame frame) {

		this.frame = frame;

	}

	/**
	 * Toggles between edit and locked layout. editing is true while the panels are editable.
	 */
	public final void actionPerformed(ActionEvent e) {
		
		// When editing, one press locks every panel and hides the settings menu and the save
		// button.
		if (frame.editing) {
			
			// A locked layout also fixes the frame size; unlocking makes it resizable again.
			frame.setResizable(false);
			
			for (int i = 0; i < frame.tabbedPane.getTabCount(); i++) {
				
				JScrollPane pane = (JScrollPane)frame.tabbedPane.getComponentAt(i);
				ContainerPanel panel = (ContainerPanel)pane.getViewport().getComponent(0);
				panel.setEditable(false);
				
				// These flags are set inside the loop, so with no tabs they stay as they were.
				frame.editing = false;
				frame.settingsMenu.setVisible(false);
				frame.saveConfigButton.setVisible(false);
				
			}
			
			return;
			
		}

		// The password is asked for only until it has been accepted once; after that, passwordAccepted skips
		// the dialog.
		if (!frame.passwordAccepted) {
			
			// Reading d.accepted right after setVisible needs the dialog to block until it is
			// closed.
			PasswordPromptDialog d = new PasswordPromptDialog(frame.password);
			// The prompt appears 100 pixels right of and below the content pane's top-left corner.
			d.setLocation(frame.contentPane.getLocationOnScreen().x + 100,
					frame.contentPane.getLocationOnScreen().y + 100);
			d.setVisible(true);
			
			// A cancelled or wrong password leaves passwordAccepted false, so the unlock block below is
			// skipped.
			frame.passwordAccepted = d.accepted;
			
		}

		if (frame.passwordAccepted) {

			frame.setResizable(true);
			
			for (int i = 0; i < frame.tabbedPane.getTabCount(); i++) {
				
				JScrollPane pane = (JScrollPane)frame.tabbedPane.getComponentAt(i);
				ContainerPanel panel = (ContainerPanel)pane.getViewport().getComponent(0);
				panel.setEditable(true);
				
				frame.editing = true;
				frame.settingsMenu.setVisible(true);
				frame.saveConfigButton.setVisible(true);
				
			}
			
		}
		
	}

}
