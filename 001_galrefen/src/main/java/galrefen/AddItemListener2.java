package galrefen;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddItemListener2
  implements ActionListener
{
  private ContainerPanel owner;
  
  AddItemListener2(ContainerPanel dp)
  {
    this.owner = dp;
  }
  
  /**
   * Places a new editable slider, 100 by 40, at the last recorded mouse position.
   */
  public final void actionPerformed(ActionEvent e)
  {
    RegisterSlider slider = new RegisterSlider();
    slider.setEditable(true);
    
    ((Component)slider).setLocation(this.owner.mouseX, this.owner.mouseY);
    ((Component)slider).setSize(100, 40);


    this.owner.add(slider);
    this.owner.refresh();
  }
}
