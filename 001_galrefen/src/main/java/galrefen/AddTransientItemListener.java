/*
 * Handles a menu action by adding a new editable TransientGraphPanel, 100 by 30 pixels, at the
 * editor panel's pressX/pressY point, then relaying out the panel.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddTransientItemListener implements ActionListener {

  private EditorPanel panel;
  
  AddTransientItemListener(EditorPanel panel) {
    this.panel= panel;
  }

  public final void actionPerformed(ActionEvent ev) {
    TransientGraphPanel view= new TransientGraphPanel();
    view.setEditable(true);
    view.setLocation(panel.pressX, panel.pressY);
    view.setSize(100,30);
    panel.add(view);
    panel.refreshLayout();
  }

}
