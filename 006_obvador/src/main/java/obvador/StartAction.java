package obvador;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts the VM, shows a waiting state on the helper checkbox and saves the helper as active.
 */
final class StartAction implements ActionListener 
{
	private HelperDialog dialog;
	
    StartAction(HelperDialog dialog)
    {
        this.dialog = dialog;
    }
	
	public final void actionPerformed(ActionEvent event) 
    {
		// The constructor starts the thread at once, so the VM launches before the UI changes
		// below.
		HelperService.instance = new HelperService();
	    
		System.out.println("Start VBox");
		ControlFrame.win10HelperBox.setEnabled(false);
		ControlFrame.win10HelperBox.setText("Wait....");
		ControlFrame.win10HelperBox.setBackground(Color.YELLOW);
		// Saved as active so detect restarts the VM on the next launch.
		HelperService.saveSettings(true);
    	// Closed last, after the VM start, the waiting state and the saved setting.
    	dialog.dispose();    	
    }        
}
