package galrefen;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddItemListener3 implements ActionListener
{
	private EditorPanel owner;

	AddItemListener3(EditorPanel editorPanel)
	{
		owner = editorPanel;
	}
	
    public final void actionPerformed(ActionEvent e)
    {
		// Places a 100x30 editable button at the last press point recorded on the owner panel,
		// then re-lays out the panel so it shows.
		ButtonWidget buttonWidget = new ButtonWidget();
		buttonWidget.setEditable(true);
		((Component) buttonWidget).setLocation(owner.pressX, owner.pressY);
		((Component) buttonWidget).setSize(100, 30);
		this.owner.add((Component) buttonWidget);
		owner.refreshLayout();
    }
}
