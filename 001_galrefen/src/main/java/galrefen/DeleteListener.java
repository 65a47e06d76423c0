/*
 * Button handler that removes every selected table row from the shared Parameter.parameters list
 * and then refreshes the dialog's table.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteListener implements ActionListener
{
    /**
     * Owning parameters dialog.
     */
    private ParametersDialog dialog;

    DeleteListener(ParametersDialog dialog)
    {
        this.dialog = dialog;
    }


    public final void actionPerformed(ActionEvent ev)
    {
        /**
         * Delete paratemter.
         */
        int[] selectedRows = dialog.table.getSelectedRows();
        int counter = 0;

        for(int i = 0; i < selectedRows.length; i++)
        {
            // Each removal shifts the later entries down by one, so the count already removed is
            // subtracted; e.g. selected rows 2 and 5 remove index 2, then index 4.
            Parameter.parameters.remove((selectedRows[i] - counter));
            counter++;
        }

        // A full data refresh is needed because several rows may have gone at once.
        dialog.tableModel.fireTableDataChanged();
    }
}
