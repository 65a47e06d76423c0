package obvador;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ticking the box asks for setup through a dialog. Unticking stops the VM and saves the setting as
 * off.
 */
final class HelperCheckBoxListener implements ActionListener {
    HelperCheckBoxListener (ControlFrame mainWindow) {}
    
    @Override
	public final void actionPerformed(ActionEvent evt) {
    	if (ControlFrame.win10HelperBox.isSelected()) {
    		// The dialog is modal, so this call blocks until it closes, and its dispose clears the
    		// box.
    		HelperDialog dlg = new HelperDialog(ControlFrame.mainFrame);
    		dlg.setVisible(true);
    	}
    	else {
			// shutdown blocks the event thread until VBoxManage exits.
			if (HelperService.instance != null) 
				HelperService.shutdown();
			System.out.println("Stop VBox");
    		// The box stays in its yellow waiting state until setHelperRunning reports the
    		// result.
    		ControlFrame.win10HelperBox.setEnabled(false);
    		ControlFrame.win10HelperBox.setText("Wait....");
    		ControlFrame.win10HelperBox.setBackground(Color.YELLOW);
			HelperService.saveSettings(false);
    	}
    }
}
