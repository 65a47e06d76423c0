/*
 * Keeps the up and down buttons matched to the table selection. Only a single selected row can
 * move: up if it is not first, down if it is not last. With 3 rows and row 2 selected, up is on
 * and down is off.
 */
package galrefen;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionButtonUpdater implements ListSelectionListener 
{
  private ItemListDialog dialog;

  SelectionButtonUpdater(ItemListDialog dialog)
  {
    this.dialog = dialog;
  }
  
  public final void valueChanged(ListSelectionEvent evt)
  {
    if(dialog.table.getSelectedRowCount() == 1) 
    {
      dialog.upButton.setEnabled(dialog.table.getSelectedRow() > 0);
      dialog.downButton.setEnabled(dialog.table.getSelectedRow() < dialog.table.getRowCount() - 1);
    }
    else
    {
      dialog.upButton.setEnabled(false);
      dialog.downButton.setEnabled(false);
    }
  }

  
}
