/*
 * Closes a CMessageDialog: this listener keeps the dialog it was built with and disposes it
 * whenever its action fires.
 */
package obvador;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener
  implements ActionListener
{
  private CMessageDialog dialog;
  
  DialogCloseListener(CMessageDialog dialog)
  {
    this.dialog = dialog;
  }
  
  public final void actionPerformed(ActionEvent e)
  {
    this.dialog.dispose();
  }
  
}
