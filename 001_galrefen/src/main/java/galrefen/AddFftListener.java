/*
 * Creates an editable FftDisplay, 200 by 200, at the shell's mouseX, mouseY point, then adds it to
 * the shell and refreshes it.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddFftListener
implements ActionListener {

	private ContainerPanel shell;

	AddFftListener( ContainerPanel shell ) {
		this.shell = shell;
	}

	public final void actionPerformed( ActionEvent ae ){
		FftDisplay g = new FftDisplay();
		g.setEditable( true );
		g.setLocation( this.shell.mouseX, this.shell.mouseY );
		g.setSize( 200, 200 );
		this.shell.add( g );
		this.shell.refresh();
	}
}
