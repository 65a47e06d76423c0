/*
 * Passes each mouse drag on to the shell's handleDrag; mouse moves with no button pressed are
 * ignored.
 */
package galrefen;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class PanelDragListener
implements MouseMotionListener {

	private ContainerPanel shell;

	PanelDragListener( ContainerPanel shell ) {
		this.shell = shell;
	}

	public final void mouseDragged( MouseEvent e ){
		this.shell.handleDrag( e );
	}

	public final void mouseMoved( MouseEvent arg0 ){}

}
