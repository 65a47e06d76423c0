/*
 * Forwards drags on a field to every mouse motion listener of its parent, which must be a
 * ContainerPanel; the constructor argument is not used.
 */
package galrefen;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

final class MouseDragForwarder extends MouseMotionAdapter {

	MouseDragForwarder(NumericField field) {}

	// passes the drag on to the parent panel in its coordinates
	final public void mouseDragged(MouseEvent e) {
		Component c = (Component) e.getSource();
		
		ContainerPanel p = (ContainerPanel) c.getParent();
		if(p != null) {
			MouseMotionListener[] listeners = p.getMouseMotionListeners();
			// Shifts this same event object by the field's position before the parent's listeners
			// see it.
			e.translatePoint(c.getX(), c.getY());
			for(int i=0; i<listeners.length; i++) {
				listeners[i].mouseDragged(e);
			}
		}
	}
}
