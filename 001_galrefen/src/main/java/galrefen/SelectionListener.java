/*
 * Turns the move-up and move-down buttons on or off to match the table selection.
 */
package galrefen;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Dieser Ansprechpartner nimmt die Aktion
 * des Auswahlwechsels entgegen */
final class SelectionListener implements ListSelectionListener {
    private ConfigDialog dialog;

    SelectionListener(ConfigDialog parent) {
        dialog = parent;
    }

    public final void valueChanged(ListSelectionEvent e) {
        // With exactly one row selected, up needs a row above and down a row below; for example,
        // row 0 of 3 enables only down. With no row or several rows selected, both buttons are
        // disabled.
        if (dialog.table.getSelectedRowCount() == 1){
            dialog.moveUpButton.setEnabled(dialog.table.getSelectedRow() > 0);
            dialog.moveDownButton.setEnabled(dialog.table.getSelectedRow() < dialog.table.getRowCount() - 1);
        }else {
            dialog.moveUpButton.setEnabled( false);
            dialog.moveDownButton.setEnabled( false);
        }
    }
}
