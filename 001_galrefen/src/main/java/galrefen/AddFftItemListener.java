/*
 * Handles a menu action by adding a new editable FftDisplay, 100 by 30 pixels, at the editor
 * panel's pressX/pressY point, then relaying out the panel.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddFftItemListener implements ActionListener {

  private EditorPanel panel;
  
  AddFftItemListener(EditorPanel panel) {
    this.panel= panel;
  }

  public final void actionPerformed(ActionEvent ev) {
    FftDisplay d= new FftDisplay();
    d.setEditable(true);
    d.setLocation(panel.pressX, panel.pressY);
    d.setSize(100,30);
    panel.add(d);
    panel.refreshLayout();
  }

}
