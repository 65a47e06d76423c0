/*
 * Checking the helper box opens HelperDialog over the main window; unchecking calls
 * VBoxRunner.powerOffVm when an instance exists, puts the box into its disabled yellow waiting
 * state and saves the setting as off.
 */
package obvador;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class Win10HelperListener implements ActionListener {
    Win10HelperListener (MainWindow mainWindow) {}
    
    @Override
	public final void actionPerformed(ActionEvent evt) {
    	if (MainWindow.win10HelperBox.isSelected()) {
    		HelperDialog dlg = new HelperDialog(MainWindow.instance);
    		dlg.setVisible(true);
    	}
    	else {
			if (VBoxRunner.instance != null) 
				VBoxRunner.powerOffVm();
			System.out.println("Stop VBox");
    		MainWindow.win10HelperBox.setEnabled(false);
    		MainWindow.win10HelperBox.setText("Wait....");
    		MainWindow.win10HelperBox.setBackground(Color.YELLOW);
			VBoxRunner.saveSettings(false);
    	}
    }
}
