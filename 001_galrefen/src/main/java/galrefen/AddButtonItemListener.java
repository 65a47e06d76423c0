/*
 * Places a new editable 100 by 30 ButtonWidget on the editor panel at the panel's last press
 * coordinates, then refreshes the panel's layout.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddButtonItemListener implements ActionListener
{
	private EditorPanel owner;

	AddButtonItemListener(EditorPanel editorPanel)
	{
		owner = editorPanel;
	}
	
    public final void actionPerformed(ActionEvent e)
    {
		ButtonWidget buttonWidget = new ButtonWidget();
		buttonWidget.setEditable(true);
		buttonWidget.setLocation(owner.pressX, owner.pressY);
		buttonWidget.setSize(100, 30);
		this.owner.add(buttonWidget);
		owner.refreshLayout();
    }
}
