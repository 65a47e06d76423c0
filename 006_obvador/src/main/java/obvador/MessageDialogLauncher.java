/*
 * Runnable that shows a new CMessageDialog owned by a freshly created JFrame.
 */
package obvador;

import javax.swing.JFrame;

final class MessageDialogLauncher
  implements Runnable
{
  public final void run()
  {
    JFrame frame = new JFrame();
    CMessageDialog dlg = new CMessageDialog(frame);
    dlg.setVisible(true);
  }
}
