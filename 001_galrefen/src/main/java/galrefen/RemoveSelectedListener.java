/*
 * Deletes the shell's selected item and refreshes; when nothing is selected, the shell removes
 * itself instead, with no refresh called here.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveSelectedListener
implements ActionListener {

	private ContainerPanel shell;

	RemoveSelectedListener( ContainerPanel shell ) {
		this.shell = shell;
	}

	public final void actionPerformed( ActionEvent ae ){
		if( this.shell.selectedItem != null ) {
			this.shell.removeSelectedItem();
			this.shell.refresh();
		}
		else{
			this.shell.removeSelf();
		}
	}
}
