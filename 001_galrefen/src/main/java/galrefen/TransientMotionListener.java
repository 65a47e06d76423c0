/*
 * Moves the cursor of TransientGraphPanel to the sample under the mouse and repaints, which reruns
 * the edge search; drags do nothing.
 */
package galrefen;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class TransientMotionListener implements MouseMotionListener {
	private TransientGraphPanel owner;

	TransientMotionListener(TransientGraphPanel panel) {
		this.owner = panel;
	}

	public final void mouseDragged(MouseEvent event) {
	}

	/**
	 * At x 150 on a panel 300 pixels wide, the cursor goes to sample 150*220/300 = 110.
	 */
	public final void mouseMoved(MouseEvent e) {
		// map the mouse x onto one of the 220 samples
		owner.cursorPos = e.getX() * 220 / owner.getBounds().width;
		owner.repaint();
	}
}
