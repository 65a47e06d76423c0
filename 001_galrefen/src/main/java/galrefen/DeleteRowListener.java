package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Diese Senke nimmt die Aktion des Buttons entgegen*/
final class DeleteRowListener implements ActionListener {
    private ConfigDialog dialog;

    DeleteRowListener(ConfigDialog parent) {
        dialog = parent;
    }

    public final void actionPerformed(ActionEvent e) {
        int[] rows = dialog.table.getSelectedRows();
        //Nach jedem Loeschen ruecken die folgenden Zeilen um eins nach vorne
        int shift = 0;
        for (int i=0; i<rows.length; i++){
            dialog.parameter.formulas.remove(rows[i]-shift);
            shift++;
        }
        // A full data-changed event is fired because the deleted rows need not be contiguous.
        dialog.tableModel.fireTableDataChanged();
    }
}
