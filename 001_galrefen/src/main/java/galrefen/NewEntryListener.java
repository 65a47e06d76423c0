/*
 * Adds a default entry to the dialog's list and tells the table that one row was inserted.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewEntryListener implements ActionListener {
  private ConfigureStringsDialog dialog;

  NewEntryListener(ConfigureStringsDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * Appends a pair with language "en" and empty text.
   */
  public final void actionPerformed(ActionEvent actionEvent) {
    ConfigureStringsTableModel entryTableModel = dialog.tableModel;
    StringPair stringPair = new StringPair("en", "");
    entryTableModel.dialog.entries.add(stringPair);
    // Only the new last row is reported, for example index 3 after a fourth entry, so existing
    // rows and the selection are left as they were.
    entryTableModel.fireTableRowsInserted(
        entryTableModel.dialog.entries.size() - 1, entryTableModel.dialog.entries.size() - 1);
  }
}
