/*
 * Action listener that calls moveUp on the panel dialog; the button is enabled only for a single
 * selected row that is not first.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ManagePanelsMoveUpListener implements ActionListener
{
  private ManagePanelsDialog dialog;

  ManagePanelsMoveUpListener(ManagePanelsDialog a)
  {
    this.dialog = a;
  }

  public final void actionPerformed(ActionEvent e)
  {
    ManagePanelsDialog cThis=this.dialog;
    cThis.moveUp();
  }
}
