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
		VBoxProcess.process = new VBoxProcess();
	    
		System.out.println("Start VBox");
		// Stays disabled until VBoxProcess resets the checkbox when the VM process ends.
		MainFrame.win10Helper.setEnabled(false);
		MainFrame.win10Helper.setText("Wait....");
		MainFrame.win10Helper.setBackground(Color.YELLOW);
		// Saved as active so loadSettings restarts the VM on the next launch.
		VBoxProcess.setRunning(true);
    	dialog.dispose();    	
    }        
}
