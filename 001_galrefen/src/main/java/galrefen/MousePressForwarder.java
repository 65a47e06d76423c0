/*
 * Forwards presses on a field to every mouse listener of its parent, which must be a
 * ContainerPanel; the constructor argument is not used.
 */
package galrefen;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class MousePressForwarder extends MouseAdapter {

	MousePressForwarder(NumericField field) {}

	// passes the press on to the parent panel in its coordinates
	final public void mousePressed(MouseEvent e) {
		Component c = (Component) e.getSource();
		
		ContainerPanel p = (ContainerPanel) c.getParent();
		if(p != null) {
			MouseListener[] listeners = p.getMouseListeners();
			// Mutates this event in place, so the parent's listeners receive parent coordinates.
			e.translatePoint(c.getX(), c.getY());
			for(int i=0; i<listeners.length; i++) {
				listeners[i].mousePressed(e);
			}
		}
	}
}
