/*
 * Handles clicks on the Win10 Helper checkbox. Checking it opens a HelperDialog on the main frame.
 * Unchecking it stops any running VBox process, puts the box into a disabled yellow wait state and
 * marks VBoxProcess as not running.
 */
package obvador;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class Win10HelperAction implements ActionListener 
{	
	Win10HelperAction(MainFrame frame) {}

	public final void actionPerformed(ActionEvent e) 
	{
				
		// isSelected already reflects the new state produced by this click.
		if (MainFrame.win10Helper.isSelected())
		{
		   HelperDialog dialog = new HelperDialog(MainFrame.instance);
			
		   dialog.setVisible(true);
		}
		else
		{
			if(VBoxProcess.process != null)
				VBoxProcess.stop();
			
			System.out.println("Stop VBox");
			MainFrame.win10Helper.setEnabled(false);  
		    MainFrame.win10Helper.setText("Wait....");
		    MainFrame.win10Helper.setBackground(Color.YELLOW);
		    VBoxProcess.setRunning(false);
		}
	}	
}
