package galrefen;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

/**
 * Passes drags on the box to its ContainerPanel so the component can be moved.
 */
final class CheckBoxDragForwarder extends MouseMotionAdapter {

	CheckBoxDragForwarder(final ToggleCheckBox p) {
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		Component button=(Component)e.getSource();
		ContainerPanel panel = (ContainerPanel) button.getParent();
		if (panel == null)
			return;
		MouseMotionListener[] listeners = panel.getMouseMotionListeners();
		// Shifts the point into parent coordinates, once for all listeners.
		e.translatePoint(button.getX(),button.getY());
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].mouseDragged(e);
		}
	}
}
