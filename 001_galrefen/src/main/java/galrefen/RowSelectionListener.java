/*
 * Keeps the move buttons in step with the table selection, so that each move only happens where a
 * neighbour exists.
 */
package galrefen;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;


final class RowSelectionListener implements ListSelectionListener {
  private ConfigureStringsDialog dialog;

  RowSelectionListener(ConfigureStringsDialog owner) {
    dialog = owner;
  }

  public final void valueChanged(ListSelectionEvent event) {
    if (dialog.table.getSelectedRowCount() == 1) {
      // With 4 rows, selecting row 0 enables only down, row 3 enables only up, and rows 1 and 2
      // enable both.
      dialog.upButton.setEnabled(dialog.table.getSelectedRow() > 0);
      dialog.downButton.setEnabled(dialog.table.getSelectedRow() < dialog.table.getRowCount() - 1);
    } else {
      dialog.upButton.setEnabled(false);
      dialog.downButton.setEnabled(false);
    }
  }
}
