/*
 * Swaps the selected entry with the one above it, refreshes the table, and moves the selection
 * along so that repeated clicks keep moving the same entry up.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;


final class ConfigureStringsMoveUpListener implements ActionListener {
  private ConfigureStringsDialog dialog;

  ConfigureStringsMoveUpListener(ConfigureStringsDialog dialog) {
    this.dialog = dialog;
  }

  public final void actionPerformed(ActionEvent actionEvent) {
    int selectedRow = dialog.table.getSelectedRow();
    // Assumes one selected row that is not the first; for example, row 2 swaps with row 1.
    Object backup = dialog.entries.get(selectedRow - 1);
    dialog.entries.set(selectedRow - 1, dialog.entries.get(selectedRow));
    dialog.entries.set(selectedRow, backup);
    dialog.tableModel.fireTableDataChanged();
    // A full data change clears the table's selection, so the moved row has to be selected again.
    dialog.table.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
  }
}
