package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;


final class MoveDownListener3 implements ActionListener {
  private ConfigureStringsDialog dialog;

  MoveDownListener3(ConfigureStringsDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Swaps the selected row with the one below. It relies on the down button being enabled only
   * when the row is not the last.
   */
  public final void actionPerformed(ActionEvent actionEvent) {
    int selectedRow = dialog.table.getSelectedRow();
    Object obj = dialog.entries.get(selectedRow + 1);
    dialog.entries.set(selectedRow + 1, dialog.entries.get(selectedRow));
    dialog.entries.set(selectedRow, obj);
    EntryTableModel2 entryTableModel = dialog.tableModel;
    entryTableModel.fireTableDataChanged();
    dialog.table.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
  }
}
