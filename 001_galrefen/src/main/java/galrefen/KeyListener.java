package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;

final class KeyListener implements ActionListener {

	private CMainFrame frame;

	KeyListener(CMainFrame frame) {

		this.frame = frame;

	}

	/**
	 * Toggles between edit and locked layout. layoutLocked is true while the panels are editable.
	 */
	public final void actionPerformed(ActionEvent e) {
		
		// When editing, one press locks every panel and hides the settings menu and the save
		// button.
		if (frame.layoutLocked) {
			
			frame.setResizable(false);
			
			for (int i = 0; i < frame.tabbedPane.getTabCount(); i++) {
				
				JScrollPane pane = (JScrollPane)frame.tabbedPane.getComponentAt(i);
				ContainerPanel panel = (ContainerPanel)pane.getViewport().getComponent(0);
				panel.setEditable(false);
				
				// These flags are set inside the loop, so with no tabs they stay as they were.
				frame.layoutLocked = false;
				frame.settingsMenu.setVisible(false);
				frame.saveConfigButton.setVisible(false);
				
			}
			
			return;
			
		}

		// The password is asked for only until it has been accepted once; after that, dirty skips
		// the dialog.
		if (!frame.dirty) {
			
			PasswordPromptDialog d = new PasswordPromptDialog(frame.password);
			d.setLocation(frame.contentPane.getLocationOnScreen().x + 100,
					frame.contentPane.getLocationOnScreen().y + 100);
			d.setVisible(true);
			
			// A cancelled or wrong password leaves dirty false, so the unlock block below is
			// skipped.
			frame.dirty = d.accepted;
			
		}

		if (frame.dirty) {

			frame.setResizable(true);
			
			for (int i = 0; i < frame.tabbedPane.getTabCount(); i++) {
				
				JScrollPane pane = (JScrollPane)frame.tabbedPane.getComponentAt(i);
				ContainerPanel panel = (ContainerPanel)pane.getViewport().getComponent(0);
				panel.setEditable(true);
				
				frame.layoutLocked = true;
				frame.settingsMenu.setVisible(true);
				frame.saveConfigButton.setVisible(true);
				
			}
			
		}
		
	}

}
