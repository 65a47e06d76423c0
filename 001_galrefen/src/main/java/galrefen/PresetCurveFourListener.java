/*
 * Loads a fixed 17-point table rising from -127 to 127 into the curve values, then repaints.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PresetCurveFourListener
implements ActionListener {

	private CurveWidget curveEditor;

	PresetCurveFourListener( CurveWidget curveEditor ) {
		this.curveEditor = curveEditor;
	}

	public final void actionPerformed( ActionEvent ae ){
		// Index 8 is never set and stays 0 by array default, so the table passes through 0 at its
		// middle.
		byte[] v = new byte[17];
		v[0] = -127;
		v[1] = -96;
		v[2] = -74;
		v[3] = -58;
		v[4] = -45;
		v[5] = -33;
		v[6] = -22;
		v[7] = -11;
		v[9] = 11;
		v[10] = 22;
		v[11] = 33;
		v[12] = 45;
		v[13] = 58;
		v[14] = 74;
		v[15] = 96;
		v[16] = 127;
		for( int i=0; i<v.length; i++ ) {
			this.curveEditor.values[i] = v[i];
		}
		this.curveEditor.repaint();
	}
}
