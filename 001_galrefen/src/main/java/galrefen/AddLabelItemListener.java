/*
 * Handles a menu action by adding a new editable ShapeButton, 100 by 30 pixels, at the editor
 * panel's pressX/pressY point, then relaying out the panel.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddLabelItemListener implements ActionListener {

  private EditorPanel panel;
  
  AddLabelItemListener(EditorPanel panel) {
    this.panel= panel;
  }

  public final void actionPerformed(ActionEvent ev) {
    ShapeButton sb= new ShapeButton();
    sb.setEditable(true);
    sb.setLocation(panel.pressX, panel.pressY);
    sb.setSize(100,30);
    panel.add(sb);
    panel.refreshLayout();
  }

}
