/*
 * Scales each of the 17 curve values to 95% by integer division, truncating toward zero: 100
 * becomes 95 and -3 becomes -2, then repaints.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShrinkCurveListener
implements ActionListener {

	private CurveWidget curveEditor;

	ShrinkCurveListener( CurveWidget curveEditor ) {
		this.curveEditor = curveEditor;
	}

	public final void actionPerformed( ActionEvent ae ){
		for( int i=0; i<17; i++ ) {
			this.curveEditor.values[i] = this.curveEditor.values[i]*95/100;
		}
		this.curveEditor.repaint();
	}
}
