/*
 * Creates an editable CurveWidget of 200 by 200 at the shell's mouseX, mouseY point, adds it to
 * that shell and then calls refresh.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddCurveListener
implements ActionListener {

	private ContainerPanel shell;

	AddCurveListener( ContainerPanel shell ) {
		this.shell = shell;
	}

	public final void actionPerformed( ActionEvent ae ){
		CurveWidget g = new CurveWidget();
		g.setEditable( true );
		g.setLocation( this.shell.mouseX, this.shell.mouseY );
		g.setSize( 200, 200 );
		this.shell.add( g );
		this.shell.refresh();
	}
}
