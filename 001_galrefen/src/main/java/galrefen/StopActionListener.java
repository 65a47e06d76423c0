package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StopActionListener
  implements ActionListener
{
  private ContainerPanel owner;
  
  StopActionListener(ContainerPanel panel)
  {
    this.owner = panel;
  }
  
  /**
   * Stops the selected item if there is one, otherwise the whole panel.
   */
  public final void actionPerformed(ActionEvent e)
  {
    if (this.owner.selectedItem != null)
      this.owner.selectedItem.stop();
    else
      this.owner.stop();
  }
}
