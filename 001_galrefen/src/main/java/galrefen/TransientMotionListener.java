package galrefen;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class TransientMotionListener implements MouseMotionListener {
	private TransientGraphPanel owner;

	TransientMotionListener(TransientGraphPanel super2) {
		this.owner = super2;
	}

	public final void mouseDragged(MouseEvent event) {
	}

	public final void mouseMoved(MouseEvent event) {
		TransientGraphPanel value = this.owner;
		MouseEvent e = event;
		// map the mouse x onto one of the 220 samples
		value.cursorPos = e.getX() * 220 / value.getBounds().width;
		value.repaint();
	}
}
