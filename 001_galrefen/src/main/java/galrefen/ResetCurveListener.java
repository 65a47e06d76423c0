/*
 * Resets the curve by calling applyExponential with 50 on the widget and then repainting it to
 * show the new values.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetCurveListener
implements ActionListener {

	private CurveWidget curveEditor;

	ResetCurveListener( CurveWidget curveEditor ) {
		this.curveEditor = curveEditor;
	}

	public final void actionPerformed( ActionEvent ae ){
		this.curveEditor.applyExponential( 50 );
		this.curveEditor.repaint();
	}
}
