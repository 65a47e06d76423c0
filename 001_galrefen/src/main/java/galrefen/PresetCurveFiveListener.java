/*
 * Overwrites the 17 curve values with a blend of a doubling table and a straight line of slope 64,
 * then repaints.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PresetCurveFiveListener
implements ActionListener {

	private CurveWidget curveEditor;

	PresetCurveFiveListener( CurveWidget curveEditor ) {
		this.curveEditor = curveEditor;
	}

	public final void actionPerformed( ActionEvent ae ){
		byte[] v = new byte[17];
		v[0] = -127;
		v[1] = -64;
		v[2] = -32;
		v[3] = -16;
		v[4] = -8;
		v[5] = -4;
		v[6] = -2;
		v[7] = -1;
		v[9] = 1;
		v[10] = 2;
		v[11] = 4;
		v[12] = 8;
		v[13] = 16;
		v[14] = 32;
		v[15] = 64;
		v[16] = 127;
		for( int i=0; i<v.length; i++ ) {
			// Integer division truncates toward zero, so i=0 gives (-127-512)/5 = -127, i=9 gives
			// (1+64)/5 = 13, and v[8] stays 0.
			this.curveEditor.values[i] = (v[i]+((i-8)<<4<<2))/5;
		}
		this.curveEditor.repaint();
	}
}
