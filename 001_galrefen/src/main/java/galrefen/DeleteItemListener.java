/*
 * Removes every selected row from the dialog's item list, then refreshes the whole table.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteItemListener implements ActionListener {
  private ItemListDialog dialog;

  DeleteItemListener(ItemListDialog dialog) {
    this.dialog = dialog;
  }

  public final void actionPerformed(ActionEvent e) {
    int selectedRows[] = dialog.table.getSelectedRows();
    int deleted = 0;
    for (int i = 0; i < selectedRows.length; i++) {
      // Each removal shifts later rows up by one, so ascending rows {1, 3} remove indices 1 and
      // then 2.
      dialog.items.remove(selectedRows[i] - deleted);
      deleted++;
    }
    dialog.tableModel.fireTableDataChanged();
  }
}
