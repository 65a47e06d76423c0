/*
 * Forwards a press of the Get All Entries button to requestAll, which sends command value 0x40.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GetAllListener implements ActionListener
{
	private EventLogDialog dialog;

	GetAllListener(EventLogDialog eventLogDialog)
	{
		dialog = eventLogDialog;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		dialog.requestAll();
	}
}
