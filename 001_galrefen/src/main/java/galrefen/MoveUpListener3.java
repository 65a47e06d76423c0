package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;


final class MoveUpListener3 implements ActionListener {
  private ConfigureStringsDialog dialog;

  MoveUpListener3(ConfigureStringsDialog dialog2) {
    dialog = dialog2;
  }

  /**
   * Swaps the selected row with the one above and keeps it selected. It relies on the up button
   * being enabled only when the selected row is above 0.
   */
  public final void actionPerformed(ActionEvent actionEvent) {
    int selectedRow = dialog.table.getSelectedRow();
    Object obj = dialog.entries.get(selectedRow - 1);
    dialog.entries.set(selectedRow - 1, dialog.entries.get(selectedRow));
    dialog.entries.set(selectedRow, obj);
    EntryTableModel2 entryTableModel = dialog.tableModel;
    entryTableModel.fireTableDataChanged();
    dialog.table.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
  }
}
