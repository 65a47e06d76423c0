/*
 * Action listener that calls the panel dialog's addPanel on every event, so one click appends one
 * new design tab.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ManagePanelsAddListener implements ActionListener
{
  private ManagePanelsDialog dialog;

  ManagePanelsAddListener(ManagePanelsDialog a)
  {
    this.dialog = a;
  }

  public final void actionPerformed(ActionEvent e)
  {
    ManagePanelsDialog cThis=this.dialog;
    cThis.addPanel();
  }
}
