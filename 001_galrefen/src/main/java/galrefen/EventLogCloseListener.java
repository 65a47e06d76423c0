/*
 * Closes the event log dialog when its Close button is pressed, going through the dialog's
 * overridden dispose.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EventLogCloseListener implements ActionListener
{
	private EventLogDialog dialog;

	EventLogCloseListener(EventLogDialog eventLogDialog)
	{
		dialog = eventLogDialog;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		dialog.dispose();
	}
}
