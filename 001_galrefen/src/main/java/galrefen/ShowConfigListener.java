package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowConfigListener
  implements ActionListener
{
  private ContainerPanel owner;
  
  ShowConfigListener(ContainerPanel panel)
  {
    this.owner = panel;
  }
  
  /**
   * Opens the parameter dialog of the selected item if there is one, otherwise of the whole panel.
   */
  public final void actionPerformed(ActionEvent e)
  {
    // The selection is read on every action, so the dialog follows what is selected when the
    // command fires, not what was selected at construction.
    if (this.owner.selectedItem != null)
      this.owner.selectedItem.showConfigDialog();
    else
      this.owner.showConfigDialog();
  }
}
