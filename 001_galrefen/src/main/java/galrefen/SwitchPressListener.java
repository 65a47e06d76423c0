package galrefen;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class SwitchPressListener extends MouseAdapter {
	private SwitchImageLabel owner;

	SwitchPressListener(SwitchImageLabel button) {
		super();
		this.owner = button;
	}

	@Override
	public final void mousePressed(MouseEvent pressEvent) {
		// Outside edit mode a press activates the switch and nothing is forwarded.
		if (!owner.highlighted) {
			owner.activate();
			return;
		}
		// in edit mode the press goes to the parent design panel
		ContainerPanel parent;
		// The cast assumes the parent is a ContainerPanel.
		if ((parent = (ContainerPanel) ((Component) pressEvent
				.getSource()).getParent()) != null) {
			MouseListener[] listeners = parent
					.getMouseListeners();
			// Moves the point into parent coordinates by adding the label's own location.
			pressEvent.translatePoint(((Component) pressEvent
					.getSource()).getX(), ((Component) pressEvent
					.getSource()).getY());
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].mousePressed(pressEvent);
			}
		}
	}
}
