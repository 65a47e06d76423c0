/*
 * Creates an editable ChannelComboBox sized 110 by 20 at the shell's mouseX, mouseY point, adds it
 * to the shell and refreshes the shell.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddComboListener
implements ActionListener {

	private ContainerPanel shell;

	AddComboListener( ContainerPanel shell ) {
		this.shell = shell;
	}

	public final void actionPerformed( ActionEvent ae ){
		ChannelComboBox c = new ChannelComboBox();
		c.setEditable( true );
		c.setLocation( this.shell.mouseX, this.shell.mouseY );
		c.setSize( 110, 20 );
		this.shell.add( c );
		this.shell.refresh();
	}
}
