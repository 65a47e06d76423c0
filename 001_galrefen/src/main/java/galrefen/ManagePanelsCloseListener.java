/*
 * Action listener that disposes the panel dialog on every event; tab changes already made stay in
 * the tabbed pane.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ManagePanelsCloseListener implements ActionListener
{
  private ManagePanelsDialog dialog;

  ManagePanelsCloseListener(ManagePanelsDialog a)
  {
    this.dialog = a;
  }

  public final void actionPerformed(ActionEvent e)
  {
    ManagePanelsDialog cThis=this.dialog;
    cThis.dispose();
  }
}
