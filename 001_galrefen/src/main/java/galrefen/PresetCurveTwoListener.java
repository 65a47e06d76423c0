/*
 * Loads the doubling table itself, 1, 2, 4 up to 64 and then 127 on each side of a 0 middle, into
 * the curve values.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PresetCurveTwoListener
implements ActionListener {

	private CurveWidget curveEditor;

	PresetCurveTwoListener( CurveWidget curveEditor ) {
		this.curveEditor = curveEditor;
	}

	public final void actionPerformed( ActionEvent ae ){
		byte[] v;
		v = new byte[17];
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
		// Values are copied as is into indexes 0 to 16, and v[8] keeps its default 0; repaint
		// follows so the change shows.
		for( int i=0; i<v.length; i++ ) {
			this.curveEditor.values[i] = v[i];
		}
		this.curveEditor.repaint();
	}
}
