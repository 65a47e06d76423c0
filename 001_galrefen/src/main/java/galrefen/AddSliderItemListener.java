/*
 * Handles a menu action by adding a new editable RegisterSlider, 100 by 40 pixels so it is taller
 * than the other widgets, at the panel's pressX/pressY point, then relaying out.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddSliderItemListener implements ActionListener {

  private EditorPanel panel;
  
  AddSliderItemListener(EditorPanel panel) {
    this.panel= panel;
  }

  public final void actionPerformed(ActionEvent ev) {
    RegisterSlider slider= new RegisterSlider();
    slider.setEditable(true);
    slider.setLocation(panel.pressX, panel.pressY);
    slider.setSize(100,40);
    panel.add(slider);
    panel.refreshLayout();
  }

}
