/*
 * Disposes the item list dialog when its Close button is pressed.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener implements ActionListener {
  private ItemListDialog dialog;

  DialogCloseListener(ItemListDialog dialog) {
    this.dialog = dialog;
  }

  public final void actionPerformed(ActionEvent actionEvent) {
    dialog.dispose();
  }
}
