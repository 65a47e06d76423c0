/*
 * Forwards a press of the dialog's load button to requestRecent, which clears the table and sends
 * command value 0x3F.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EventLogRefreshListener implements ActionListener
{
	private EventLogDialog dialog;

	EventLogRefreshListener(EventLogDialog eventLogDialog)
	{
		dialog = eventLogDialog;
	}
    
	public final void actionPerformed(ActionEvent arg0)
    {
    	dialog.requestRecent();
    }
}
