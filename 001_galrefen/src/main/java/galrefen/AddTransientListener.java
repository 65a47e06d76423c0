/*
 * Creates an editable TransientGraphPanel of 200 by 200 at the shell's mouseX, mouseY point, adds
 * it to that shell and then refreshes it.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddTransientListener
implements ActionListener {

	private ContainerPanel shell;

	AddTransientListener( ContainerPanel shell ) {
		this.shell = shell;
	}

	public final void actionPerformed( ActionEvent ae ){
		TransientGraphPanel g = new TransientGraphPanel();
		g.setEditable( true );
		g.setLocation( this.shell.mouseX, this.shell.mouseY );
		g.setSize( 200, 200 );
		this.shell.add( g );
		this.shell.refresh();
	}
}
