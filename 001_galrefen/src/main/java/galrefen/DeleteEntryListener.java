/*
 * Removes every selected entry from the dialog's list and then refreshes the whole table.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;


final class DeleteEntryListener implements ActionListener {
  private ConfigureStringsDialog dialog;

  DeleteEntryListener(ConfigureStringsDialog dialog) {
    this.dialog = dialog;
  }


  public final void actionPerformed(ActionEvent actionEvent) {
    int[] selRows = dialog.table.getSelectedRows();
    // each removal shifts the following rows up by one
    int i = 0;
    for (int j = 0; j < selRows.length; j++) {
      // getSelectedRows is in ascending order, so a selection of {1,3} removes index 1, then index
      // 3-1=2, the entry that was at 3.
      dialog.entries.remove(selRows[j] - i);
      i++;
    }

    dialog.tableModel.fireTableDataChanged();
  }
}
