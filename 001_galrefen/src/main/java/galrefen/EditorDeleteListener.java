package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Delete action of an EditorPanel; it acts on selectedElement only.
 */
final class EditorDeleteListener implements ActionListener {

  private EditorPanel panel;
  
  EditorDeleteListener(EditorPanel panel) {
    this.panel= panel;
  }

  public final void actionPerformed(ActionEvent ev) {
    // Deletes the selection, if any, then relayouts so the removal shows.
    if(panel.selectedElement != null)
      panel.deleteSelected();
    panel.refreshLayout();
  }

}
