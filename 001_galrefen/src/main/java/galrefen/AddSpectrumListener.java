/*
 * Creates an editable SpectrumView of 200 by 200 at the shell's mouseX, mouseY point, adds it to
 * that shell and then refreshes it.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddSpectrumListener
implements ActionListener {

	private ContainerPanel shell;

	AddSpectrumListener( ContainerPanel shell ) {
		this.shell = shell;
	}

	public final void actionPerformed( ActionEvent ae ){
		SpectrumView c = new SpectrumView();
		c.setEditable( true );
		c.setLocation( this.shell.mouseX, this.shell.mouseY );
		c.setSize( 200, 200 );
		this.shell.add( c );
		this.shell.refresh();
	}
}
