/*
 * Runnable that builds a CMessageDialog owned by a new, never-shown JFrame and makes it visible.
 */
package obvador;

import javax.swing.JFrame;

final class MessageDialogRunner implements Runnable {
    MessageDialogRunner () {}
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
	public final void run () {
        JFrame f = new JFrame ();
        CMessageDialog dlg = new CMessageDialog (f);
        dlg.setVisible (true);
    }
}
