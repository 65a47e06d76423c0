/*
 * On each action, adds a new editable 100 by 30 ButtonWidget to the owner panel at the owner's
 * mouseX and mouseY position, then refreshes the panel.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddButtonListener
implements ActionListener
{
	private ContainerPanel owner;
	
	AddButtonListener(ContainerPanel dp)
	{
		this.owner = dp;
	}
	
	public final void actionPerformed(ActionEvent e)
	{   
       ButtonWidget ww; 
       ww = new ButtonWidget();
       ww.setEditable(true);
       ww.setLocation(this.owner.mouseX, this.owner.mouseY);
       ww.setSize(100, 30);
		this.owner.add(ww);
		this.owner.refresh();
	}
}
