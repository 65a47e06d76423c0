package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the event log dialog, which also removes its bindings.
 */
final class CloseListener3 implements ActionListener
{
	private EventLogDialog dialog;

	CloseListener3(EventLogDialog eventLogDialog)
	{
		dialog = eventLogDialog;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		dialog.dispose();
	}
}
