package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Inserts a 150-pixel-square ContainerPanel at the last press point in edit mode.
 */
final class AddPanelItemListener implements ActionListener {

  /**
   * An EditorPanel action that nests a new ContainerPanel, itself editable, in the editor.
   */
  private EditorPanel panel;
  
  AddPanelItemListener(EditorPanel panel) {
    this.panel= panel;
  }

  public final void actionPerformed(ActionEvent ev) {
    ContainerPanel dp= new ContainerPanel();
    dp.setEditable(true);
    dp.setLocation(panel.pressX, panel.pressY);
    dp.setSize(150,150);
    panel.add(dp);
    panel.refreshLayout();
  }

}
