/*
 * Edits the language column with one shared combo box that lists every ISO 639 code returned by
 * Locale.getISOLanguages.
 */
package galrefen;

import java.awt.Component;
import java.util.Locale;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public final class LanguageCellEditor extends AbstractCellEditor
implements TableCellEditor {
  private JComboBox languageCombo = new JComboBox();

  public LanguageCellEditor(ConfigureStringsDialog owner) {
    String languages[] = Locale.getISOLanguages();
    for (int j = 0; j < languages.length; j++) {
      languageCombo.addItem(languages[j]);
    }

  }

  public final Component getTableCellEditorComponent(JTable table, Object val,
      boolean selected, int row, int column) {
    // Preselects the cell's current code; a value not in the list leaves the combo's previous
    // selection in place.
    languageCombo.setSelectedItem(val);
    return languageCombo;
  }

  public final Object getCellEditorValue() {
    // The model's setValueAt stores this selected code string into the row's StringPair.
    return languageCombo.getSelectedItem();
  }
}
