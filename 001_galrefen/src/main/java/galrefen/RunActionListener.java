package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RunActionListener
  implements ActionListener
{
  private ContainerPanel owner;
  
  RunActionListener(ContainerPanel panel)
  {
    this.owner = panel;
  }
  
  /**
   * Starts the selected item if there is one, otherwise the whole panel.
   */
  public final void actionPerformed(ActionEvent e)
  {
    if (this.owner.selectedItem != null)
      this.owner.selectedItem.start();
    else
      this.owner.start();
  }
}
