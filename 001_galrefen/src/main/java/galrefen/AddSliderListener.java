/*
 * On each action, places a new editable 100 by 40 RegisterSlider at the owner's mouseX and mouseY
 * position, adds it to the panel and refreshes the panel.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddSliderListener
  implements ActionListener
{
  private ContainerPanel owner;
  
  AddSliderListener(ContainerPanel dp)
  {
    this.owner = dp;
  }
  
  public final void actionPerformed(ActionEvent e)
  {
    RegisterSlider slider = new RegisterSlider();
    slider.setEditable(true);
    
    slider.setLocation(this.owner.mouseX, this.owner.mouseY);
    slider.setSize(100, 40);


    this.owner.add(slider);
    this.owner.refresh();
  }
}
