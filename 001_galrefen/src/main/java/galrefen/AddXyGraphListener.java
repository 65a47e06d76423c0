/*
 * Creates an editable XyGraph, 150 by 150, at the shell's mouseX, mouseY point, then adds it to
 * the shell and refreshes the shell.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddXyGraphListener
implements ActionListener {

	private ContainerPanel shell;

	AddXyGraphListener( ContainerPanel shell ) {
		this.shell = shell;
	}

	public final void actionPerformed( ActionEvent ae ){
		XyGraph g = new XyGraph();
		g.setEditable( true );
		g.setLocation( this.shell.mouseX, this.shell.mouseY );
		g.setSize( 150, 150 );
		this.shell.add( g );
		this.shell.refresh();
	}
}
