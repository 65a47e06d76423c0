/*
 * Nests a new editable ContainerPanel, 150 by 150, inside this shell at its mouseX, mouseY point,
 * then refreshes the outer shell.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NestedShellAddListener
implements ActionListener {

	private ContainerPanel shell;

	NestedShellAddListener( ContainerPanel shell ) {
		this.shell = shell;
	}

	public final void actionPerformed( ActionEvent ae ){
		ContainerPanel p = new ContainerPanel();
		p.setEditable( true );
		p.setLocation( this.shell.mouseX, this.shell.mouseY );
		p.setSize( 150, 150 );
		this.shell.add( p );
		this.shell.refresh();
	}
}
