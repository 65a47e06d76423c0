/*
 * Narrows the dialog's status timeline to the time span of the rows selected in the event log
 * table. A selection of two or more rows sets rangeStart and rangeEnd from the positions of the
 * first and last selected entries; anything smaller restores the full span from 0 to the last
 * entry's position.
 */
package galrefen;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class EventLogSelectionListener implements ListSelectionListener
{
	private EventLogDialog dialog;

	EventLogSelectionListener(EventLogDialog eventLogDialog)
	{
		dialog = eventLogDialog;
	}
	
	public final void valueChanged(ListSelectionEvent e)
	{
		int selRow = dialog.table.getSelectedRow();
		int selEnd = dialog.table.getSelectedRow() + dialog.table.getSelectedRowCount();

		if (selRow < 0 || dialog.table.getSelectedRowCount() < 2)
		{
			if (dialog.graph.entries.size() > 0)
			{
				EventLogEntry lastEntry = (EventLogEntry)dialog.graph.entries.get(dialog.graph.entries.size() -1);			
				int lastPosition = lastEntry.position;
				dialog.graph.rangeStart = 0;
				dialog.graph.rangeEnd = lastPosition;
			}
			
			dialog.graph.repaint();
			return;
		}

		if (selRow >= 0)
		{
			// Selected row indexes are used directly as indexes into the entries vector.
			EventLogEntry firstEntry = (EventLogEntry)dialog.entries.get(selRow);			
			int firstPosition = firstEntry.position;
			EventLogEntry lastEntry = (EventLogEntry)dialog.entries.get(selEnd-1);			
			int lastPosition = lastEntry.position;
			StatusTimeline graph = dialog.graph;
			int v1 = lastPosition;
			int v2 = firstPosition;

			if (v1 < v2)
			{
				int h;
				h = v1;
				v1 = v2;
				v2 = h;
			}

			// Spans under 10 are widened, so positions 40 and 44 give range 40 to 50.
			if (v1 - v2 < 10)
			{
				graph.rangeStart = v2;
				graph.rangeEnd = v2 + 10;
			}
			else
			{
				graph.rangeStart = v2;
				graph.rangeEnd = v1;
			}

			graph.repaint();
		}
	}
}
