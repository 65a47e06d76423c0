package obvador;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Clears the helper checkbox and closes the dialog.
 */
final class CancelAction implements ActionListener 
{
	private HelperDialog dialog;
	
    /**
     * Keeps the dialog to close; the checkbox is reached statically through ControlFrame.
     */
    CancelAction(HelperDialog dialog)
    {
        this.dialog = dialog;
    }
	
	public final void actionPerformed(ActionEvent event) 
    {
    	// dispose also clears the checkbox, so this call repeats that effect.
    	ControlFrame.win10HelperBox.setSelected(false);
    	dialog.dispose();    	
    }   

}
