/*
 * Loads a straight-line preset into the 17 curve values, steps of 16 from -127 to 127, then
 * repaints.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PresetCurveOneListener
implements ActionListener {

	private CurveWidget curveEditor;

	PresetCurveOneListener( CurveWidget curveEditor ) {
		this.curveEditor = curveEditor;
	}

	public final void actionPerformed( ActionEvent ae ){
		byte[] v = new byte[17];
		v[0] = -127;
		v[1] = -112;
		v[2] = -96;
		v[3] = -80;
		v[4] = -64;
		v[5] = -48;
		v[6] = -32;
		v[7] = -16;
		v[9] = 16;
		v[10] = 32;
		v[11] = 48;
		v[12] = 64;
		v[13] = 80;
		v[14] = 96;
		v[15] = 112;
		v[16] = 127;
		// Only indexes 0 to 16 are written, so the widget's values must hold at least 17 entries;
		// index 8 keeps the default 0.
		for( int i=0; i<v.length; i++ ) {
			this.curveEditor.values[i] = v[i];
		}
		this.curveEditor.repaint();
	}
}
