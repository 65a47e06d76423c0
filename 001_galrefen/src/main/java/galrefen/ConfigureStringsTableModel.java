/*
 * Presents the dialog's entries vector as a two-column table of StringPair objects, language code
 * then text. It reads the vector live on every call, so listeners only change the vector and fire
 * events.
 */
package galrefen;

import javax.swing.table.AbstractTableModel;


public final class ConfigureStringsTableModel extends AbstractTableModel {
  final ConfigureStringsDialog dialog;

  public ConfigureStringsTableModel(ConfigureStringsDialog owner) {
    super();
    dialog = owner;
  }

  public final int getRowCount() {
    return dialog.entries.size();
  }

  public final int getColumnCount() {
    return 2;
  }

  public final String getColumnName(int column) {
    switch (column) {
    case 0:
      return "Lang";

    case 1:
      return "Text";
    }
    return "";
  }

  public final Object getValueAt(int row, int column) {
    // Column 0 maps to first and column 1 to second; any other column yields an empty string.
    StringPair pair = (StringPair) this.dialog.entries.get(row); 
    switch (column) {
    case 0:
      return pair.first;

    case 1:
      return pair.second;
    }
    return "";
  }

  public final void setValueAt(Object val, int row, int column) {
    // Both editors hand back Strings: the language combo holds ISO codes, and text cells use the
    // default editor.
    String s = (String) val;
    StringPair pair = (StringPair) dialog.entries.get(row);
    switch (column) {
    case 0:
      pair.first = s;
      break;

    case 1:
      pair.second = s;
      break;
    }
  }

  /**
   * Every cell is editable, so edits land straight in the shared StringPair objects.
   */
  public final boolean isCellEditable(int row, int column) {
    return true;
  }

}
