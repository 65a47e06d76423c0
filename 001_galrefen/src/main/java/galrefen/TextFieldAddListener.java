/*
 * Creates an editable MultiFieldWidget sized 100 by 20 at the shell's mouseX, mouseY point, adds
 * it to the shell and refreshes so it appears.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextFieldAddListener
implements ActionListener {

	private ContainerPanel shell;

	TextFieldAddListener( ContainerPanel shell ) {
		this.shell = shell;
	}

	public final void actionPerformed( ActionEvent ae ){
		MultiFieldWidget tf = new MultiFieldWidget();
		tf.setEditable( true );
		tf.setLocation( this.shell.mouseX, this.shell.mouseY );
		tf.setSize( 100, 20 );
		this.shell.add( tf );
		this.shell.refresh();
	}
}
