/*
 * Passes each mouse drag on the curve panel to setValueFromMouse, so dragging moves the selected
 * point; plain mouse moves are ignored.
 */
package galrefen;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class CurveDragListener implements MouseMotionListener {
	private GasCurvePanel curve;
	
	CurveDragListener(GasCurvePanel panel) {
		super();
		curve = panel;
	}

	public final void mouseDragged(MouseEvent e) {
		curve.setValueFromMouse(e);
	}

	public final void mouseMoved(MouseEvent e) {}
}
