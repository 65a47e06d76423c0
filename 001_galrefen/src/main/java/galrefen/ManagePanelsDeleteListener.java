/*
 * Action listener that runs the panel dialog's deletePanel on every event, removing whichever tabs
 * are selected in its table.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ManagePanelsDeleteListener implements ActionListener
{
  private ManagePanelsDialog dialog;

  ManagePanelsDeleteListener(ManagePanelsDialog a)
  {
    this.dialog = a;
  }

  public final void actionPerformed(ActionEvent e)
  {
    ManagePanelsDialog cThis=this.dialog;
    cThis.deletePanel();
  }
}
