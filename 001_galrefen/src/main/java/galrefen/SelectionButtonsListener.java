/*
 * Keeps the parameters dialog's up and down buttons in step with the table selection, so a row can
 * only be moved in a direction where another row exists.
 */
package galrefen;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionButtonsListener implements ListSelectionListener {

	private ParametersDialog dialog;

	SelectionButtonsListener(ParametersDialog dialog) {

		this.dialog = dialog;

	}

	public final void valueChanged(ListSelectionEvent e) {

		if (dialog.table.getSelectedRowCount() == 1) {
			
			// Up needs a row above, down a row below: in a 5-row table, selecting row 4 enables up
			// only; no selection or several rows disables both.
			dialog.upButton.setEnabled(dialog.table.getSelectedRow() > 0);
			dialog.downButton.setEnabled(dialog.table.getSelectedRow() < dialog.table.getRowCount() - 1);
			
		} else {
			
			dialog.upButton.setEnabled(false);
			dialog.downButton.setEnabled(false);
			
		}

	}

}
