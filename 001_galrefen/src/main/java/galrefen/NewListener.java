/*
 * Button handler that appends a new parameter with id 998, a translated default name and the
 * constructor defaults to the shared list. It then refreshes the table, selects the new last row
 * and scrolls it into view.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewListener implements ActionListener
{
    /**
     * Owning parameters dialog.
     */
    private ParametersDialog dialog;

    NewListener(ParametersDialog dialog)
    {
        this.dialog = dialog;
    }


    public final void actionPerformed(ActionEvent ev)
    {
        /**
         * Add new paratemter.
         */
        Parameter.parameters.add(new Parameter(LocalizedText.translateKey("New"), 998));
        // The model is told about the new row before the selection is set, so the new last index
        // exists in the table.
        dialog.tableModel.fireTableDataChanged();

        /**
         * Select.
         */
        dialog.table.setRowSelectionInterval(Parameter.parameters.size() - 1, Parameter.parameters.size() - 1);

        /**
         * Scrool.
         */
        dialog.table.scrollRectToVisible(dialog.table.getCellRect(Parameter.parameters.size() + 1, 0, true));
    }
}
