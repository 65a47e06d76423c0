/*
 * Swaps the selected formula with the one above it and moves the selection along with it.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Diese Senke nimmt die Aktion des Buttons entgegen*/
final class FormulaMoveUpListener implements ActionListener {
    private ConfigDialog dialog;

    FormulaMoveUpListener(ConfigDialog parent) {
        dialog = parent;
    }

    public final void actionPerformed(ActionEvent e) {

        // The button is enabled only for a single selected row above index 0, so row-1 is valid;
        // for example, row 1 swaps with row 0.
        int row = dialog.table.getSelectedRow();
        Object formel = dialog.parameter.formulas.get(row-1);
        dialog.parameter.formulas.set(row-1, dialog.parameter.formulas.get(row));
        dialog.parameter.formulas.set(row, formel);

        dialog.tableModel.fireTableDataChanged();
        // The new selection fires SelectionListener, which updates the button states for the new
        // position.
        dialog.table.setRowSelectionInterval( row - 1, row - 1);
    }
}
