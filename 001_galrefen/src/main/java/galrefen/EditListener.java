package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditListener implements ActionListener {

  private EditorPanel panel;
  
  EditListener(EditorPanel panel) {
    this.panel= panel;
  }

  public final void actionPerformed(ActionEvent ev) {
    // Needs a selected element; otherwise this throws.
    panel.selectedElement.stop();
  }

}
