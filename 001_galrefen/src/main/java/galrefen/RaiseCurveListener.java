/*
 * Raises all 17 curve values by 5 each, clamping at 127, then repaints; for example 125 becomes
 * 130 and is clamped to 127.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RaiseCurveListener
implements ActionListener {

	private CurveWidget curveEditor;

	RaiseCurveListener( CurveWidget curveEditor ) {
		this.curveEditor = curveEditor;
	}

	public final void actionPerformed( ActionEvent ae ){
		for( int i=0; i<17; i++ ) {
			this.curveEditor.values[i] += 5;
			if( this.curveEditor.values[i]> 127 ) this.curveEditor.values[i] = 127;
		}
		this.curveEditor.repaint();
	}
}
