package galrefen;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

/**
 * Passes drags on the combo to its ContainerPanel so the component can be moved.
 */
final class ComboDragForwarder extends MouseMotionAdapter {

	ComboDragForwarder(final ChannelComboBox p) {
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
		Component button = (Component) e.getSource();
		ContainerPanel panel = (ContainerPanel) button.getParent();
		if (panel == null)
			return;
		MouseMotionListener[] listeners = panel.getMouseMotionListeners();
		// Converts to parent coordinates, once for all listeners.
		e.translatePoint(button.getX(), button.getY());
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].mouseDragged(e);
		}
	}
}
