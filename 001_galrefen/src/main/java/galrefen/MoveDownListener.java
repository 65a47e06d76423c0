/*
 * Button handler that swaps the selected parameter with the one below it in Parameter.parameters.
 * It then refreshes the table and moves the selection to follow the row.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MoveDownListener implements ActionListener
{
    /**
     * Owning parameters dialog.
     */
    private ParametersDialog dialog;

    MoveDownListener(ParametersDialog dialog)
    {
        this.dialog = dialog;
    }


    public final void actionPerformed(ActionEvent ev)
    {
        /**
         * Move down.
         */
        int row = dialog.table.getSelectedRow();
        // This needs a selected row with another row below it. With no selection (-1) or with the
        // last row, get or set throws an index exception.
        Object backup = Parameter.parameters.get(row + 1);

        Parameter.parameters.set(row + 1, (Parameter.parameters.get(row)));
        Parameter.parameters.set(row, backup);

        /**
         * Refresh.
         */
        dialog.tableModel.fireTableDataChanged();

        /**
         * Restore selection.
         */
        dialog.table.setRowSelectionInterval(row + 1, row + 1);
    }
}
