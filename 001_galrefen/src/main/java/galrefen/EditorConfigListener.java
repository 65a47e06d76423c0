/*
 * Forwards an action event to the editor panel's selected element, asking that element to open its
 * own configuration dialog.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditorConfigListener implements ActionListener {

  private EditorPanel panel;
  
  EditorConfigListener(EditorPanel panel) {
    this.panel= panel;
  }

  public final void actionPerformed(ActionEvent ev) {
    // Nothing happens with no selection.
    if(panel.selectedElement != null)
      panel.selectedElement.showConfigDialog();
  }

}
