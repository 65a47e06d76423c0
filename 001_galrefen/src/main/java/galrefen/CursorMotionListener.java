/*
 * Maps horizontal mouse movement over a SpectrumView to a bin index from 0 to 127, stores it in
 * the view's cursorX, and asks for a repaint.
 */
package galrefen;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class CursorMotionListener implements MouseMotionListener {
	
	private SpectrumView owner;
	
	CursorMotionListener(SpectrumView sv) {
		owner = sv;
	}

	public final void mouseDragged(MouseEvent event) {
	}

	public final void mouseMoved(MouseEvent event) {
		owner.cursorX = ((event.getX() << 7) / (owner.getBounds().width)) ;
		owner.repaint();
	}

}
