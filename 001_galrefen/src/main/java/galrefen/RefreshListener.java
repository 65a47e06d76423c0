package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener {

  private EditorPanel panel;
  
  RefreshListener(EditorPanel panel) {
    this.panel= panel;
  }

  public final void actionPerformed(ActionEvent ev) {
    // Deletes the selection, then relayouts so the removal shows.
    panel.deleteSelected();
    panel.refreshLayout();
  }

}
