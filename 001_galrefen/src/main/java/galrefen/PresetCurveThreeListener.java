/*
 * Overwrites the 17 curve values with the average of a doubling table and a straight line of slope
 * 16, then repaints.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PresetCurveThreeListener
implements ActionListener {

	private CurveWidget curveEditor;

	PresetCurveThreeListener( CurveWidget curveEditor ) {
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
			// Division truncates toward zero: i=0 gives (-127-128)/2 = -127, i=9 gives (1+16)/2 =
			// 8, and i=16 gives 127.
			this.curveEditor.values[i] = (v[i]+((i-8)<<4))/2;
		}
		this.curveEditor.repaint();
	}
}
