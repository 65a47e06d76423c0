/*
 * Action listener that calls moveDown on the panel dialog; the button is enabled only for a single
 * selected row that is not last.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ManagePanelsMoveDownListener implements ActionListener
{
  private ManagePanelsDialog dialog;

  ManagePanelsMoveDownListener(ManagePanelsDialog a)
  {
    this.dialog = a;
  }

  public final void actionPerformed(ActionEvent e)
  {
    ManagePanelsDialog cThis=this.dialog;
    cThis.moveDown();
  }
}
