package galrefen;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ManagePanelsSelectionListener
	implements ListSelectionListener
{
  private ManagePanelsDialog dialog;

  ManagePanelsSelectionListener(ManagePanelsDialog a)
  {
    this.dialog= a;
  }

  /**
   * disable Move buttons if other than 1 object is selected or
   * the selected object is first or last in list
   *
   * @param e ListSelectionEvent
   */
	public final void valueChanged(ListSelectionEvent e)
	{
    // Selecting exactly one row also shows that tab in the main window; moving is allowed only for
    // a single row not at the relevant end.
    if(dialog.table.getSelectedRowCount()==1)
    {
      dialog.tabbedPane.setSelectedIndex(dialog.table.getSelectedRow());
      if(dialog.table.getSelectedRow()>0)
        dialog.moveUpButton.setEnabled(true);
      else
        dialog.moveUpButton.setEnabled(false);
      if(dialog.table.getSelectedRow()<dialog.table.getRowCount()-1)
        dialog.moveDownButton.setEnabled(true);
      else
        dialog.moveDownButton.setEnabled(false);
    }
    else
    {
      dialog.moveUpButton.setEnabled(false);
      dialog.moveDownButton.setEnabled(false);
    }
	}
}
