package galrefen;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Passes mouse presses on the box to its ContainerPanel so the panel can select or start dragging the
 * component.
 */
final class CheckBoxPressForwarder extends MouseAdapter {

	CheckBoxPressForwarder(final ToggleCheckBox p) {
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		Component  button = (Component) event.getSource();
		// Throws ClassCastException if the parent is not a ContainerPanel.
		ContainerPanel parent = (ContainerPanel) button.getParent();
		if (parent == null)
			return;
		MouseListener[] list = parent.getMouseListeners();
		// Shifts the point into parent coordinates, once for all listeners.
		event.translatePoint(button.getX(), button.getY());
		for (int i = 0; i < list.length; i++) {
			list[i].mousePressed(event);
		}
	}
}
