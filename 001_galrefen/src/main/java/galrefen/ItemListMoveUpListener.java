/*
 * Swaps the selected item with the one above it; row 0 or no selection gives an invalid index.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ItemListMoveUpListener implements ActionListener {
  private ItemListDialog dialog;

  ItemListMoveUpListener(ItemListDialog dialog) {
    this.dialog = dialog;
  }

  public final void actionPerformed(ActionEvent actionEvent) {
    int selectedRow = dialog.table.getSelectedRow();
    Object backup = dialog.items.get(selectedRow - 1);
    dialog.items.set(selectedRow - 1, dialog.items.get(selectedRow));
    dialog.items.set(selectedRow, backup);
    dialog.tableModel.fireTableDataChanged();
    // Reselects the moved item, whose selection the data-changed event cleared.
    dialog.table.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
  }
}
