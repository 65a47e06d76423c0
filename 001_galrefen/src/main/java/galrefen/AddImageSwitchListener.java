/*
 * Creates an editable SwitchImageLabel of 150 by 150 at the shell's mouseX, mouseY point, adds it
 * to that shell and then refreshes it.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddImageSwitchListener
implements ActionListener {

	private ContainerPanel shell;

	AddImageSwitchListener( ContainerPanel shell ) {
		this.shell = shell;
	}

	public final void actionPerformed( ActionEvent ae ){
		SwitchImageLabel g = new SwitchImageLabel();
		g.setEditable( true );
		g.setLocation( this.shell.mouseX, this.shell.mouseY );
		g.setSize( 150, 150 );
		this.shell.add( g );
		this.shell.refresh();
	}
}
