/*
 * Swaps the selected formula with the one below it and moves the selection along with it.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Diese Senke nimmt die Aktion des Buttons entgegen*/
final class FormulaMoveDownListener implements ActionListener {
    private ConfigDialog dialog;

    FormulaMoveDownListener(ConfigDialog parent) {
        dialog = parent;
    }

    public final void actionPerformed(ActionEvent e) {

        // SelectionListener enables this button only for a single selected row that is not the
        // last one, so row+1 is in range; for example, row 2 of 4 swaps with row 3.
        int row = dialog.table.getSelectedRow();
        Object formel = dialog.parameter.formulas.get(row+1);
        dialog.parameter.formulas.set(row+1, dialog.parameter.formulas.get(row));
        dialog.parameter.formulas.set(row, formel);

        dialog.tableModel.fireTableDataChanged();
        // The new selection fires SelectionListener, which updates the button states for the new
        // position.
        dialog.table.setRowSelectionInterval( row + 1, row + 1);
    }
}
