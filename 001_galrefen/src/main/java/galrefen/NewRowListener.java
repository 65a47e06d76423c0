/*
 * Appends a formula with register "TEST" and expression "x" to the shared formulas vector, then
 * reports only that new last row as inserted.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Diese Senke nimmt die Aktion des Buttons entgegen*/
final class NewRowListener implements ActionListener {
    private ConfigDialog dialog;

    NewRowListener(ConfigDialog parent) {
        dialog = parent;
    }

    public final void actionPerformed(ActionEvent e) {
        FormulaTableModel model = dialog.tableModel;
        model.formulas.add( new Formula("TEST", "x"));
        // After the add, size-1 is the new row's index; for example, 3 existing rows give index 3.
        model.fireTableRowsInserted(model.formulas.size() - 1,
                model.formulas.size() - 1);
    }
}
