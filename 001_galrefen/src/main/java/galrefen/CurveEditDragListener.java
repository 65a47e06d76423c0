/*
 * Forwards each mouse drag to the curve widget's setValueFromMouse so dragging edits the curve;
 * moves with no button held are ignored.
 */
package galrefen;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class CurveEditDragListener
implements MouseMotionListener {

	private CurveWidget curveEditor;

	CurveEditDragListener( CurveWidget curveEditor ) {
		this.curveEditor = curveEditor;
	}

	public final void mouseDragged( MouseEvent e ){
		this.curveEditor.setValueFromMouse( e );
	}

	public final void mouseMoved( MouseEvent e ){}

}
