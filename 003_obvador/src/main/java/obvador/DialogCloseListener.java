/*
 * Action listener that closes the given CMessageDialog by disposing it whenever its action fires;
 * the dialog is fixed at construction.
 */
package obvador;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener implements ActionListener  {
    private CMessageDialog dialog;
    
    DialogCloseListener (CMessageDialog dialog) {
        this.dialog = dialog;
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
	public final void actionPerformed (ActionEvent evt) {
        dialog.dispose ();
    }
}
