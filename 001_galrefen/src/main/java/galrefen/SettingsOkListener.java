/*
 * Applies every entry of the settings dialog to its target in list order, then disposes the
 * dialog.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SettingsOkListener implements ActionListener
{
	private ObjectSettingsDialog dialog;

	SettingsOkListener(ObjectSettingsDialog a)
	{
		this.dialog = a;
	}

	public final void actionPerformed(ActionEvent e)
	{
		ObjectSettingsDialog cThis=this.dialog;
		for(int i=0;i<cThis.entries.size();i++)
		{
			SettingEntryPanel pane = (SettingEntryPanel)cThis.entries.get(i);
			// An exception from apply stops the loop and leaves the dialog open.
			pane.apply(cThis.target);
		}
		cThis.dispose();
	}
}
