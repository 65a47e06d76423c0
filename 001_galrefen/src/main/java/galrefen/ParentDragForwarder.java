package galrefen;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

/**
 * Passes drag events on to the listeners of the parent design panel, with the
 * point translated into the parent's coordinates.
 */
final class ParentDragForwarder extends MouseMotionAdapter {
	/**
	 * The slider argument is ignored and no reference to it is kept.
	 */
	ParentDragForwarder(RegisterSlider slider) {
	}

	@Override
	public final void mouseDragged(MouseEvent dragEvent) {
		// Only events whose source's parent is a ContainerPanel are expected; any other parent type
		// fails the cast.
		ContainerPanel parent;
		if ((parent = (ContainerPanel) ((Component) dragEvent
				.getSource()).getParent()) != null) {
			MouseMotionListener[] listeners = parent
					.getMouseMotionListeners();
			// Adding the source's own x and y moves the point from the child's coordinates
			// into the parent's, once for all listeners.
			dragEvent.translatePoint(((Component) dragEvent
					.getSource()).getX(), ((Component) dragEvent
					.getSource()).getY());
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].mouseDragged(dragEvent);
			}
		}
	}
}
