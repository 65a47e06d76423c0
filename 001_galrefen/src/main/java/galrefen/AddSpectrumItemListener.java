/*
 * Handles a menu action by adding a new editable SpectrumView, 100 by 30 pixels, at the editor
 * panel's pressX/pressY point, then relaying out the panel.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddSpectrumItemListener implements ActionListener {

  private EditorPanel panel;
  
  AddSpectrumItemListener(EditorPanel panel) {
    this.panel= panel;
  }

  public final void actionPerformed(ActionEvent ev) {
    SpectrumView d= new SpectrumView();
    d.setEditable(true);
    d.setLocation(panel.pressX, panel.pressY);
    d.setSize(100,30);
    panel.add(d);
    panel.refreshLayout();
  }

}
