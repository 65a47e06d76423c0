/*
 * Loads a preset whose steps are largest around the middle, 64 either side of index 8, and shrink
 * toward 0 at the ends, then repaints.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PresetCurveSixListener
implements ActionListener {

	private CurveWidget curveEditor;

	PresetCurveSixListener( CurveWidget curveEditor ) {
		this.curveEditor = curveEditor;
	}

	public final void actionPerformed( ActionEvent ae ){
		byte[] v = new byte[17];
		v[0] = -127;
		v[1] = -127;
		v[2] = -126;
		v[3] = -124;
		v[4] = -120;
		v[5] = -112;
		v[6] = -96;
		v[7] = -64;
		v[9] = 64;
		v[10] = 96;
		v[11] = 112;
		v[12] = 120;
		v[13] = 124;
		v[14] = 126;
		v[15] = 127;
		v[16] = 127;
		// Each byte is copied as is into indexes 0 to 16; v[8] was never set and stays 0.
		for( int i=0; i<v.length; i++ ) {
			this.curveEditor.values[i] = v[i];
		}
		this.curveEditor.repaint();
	}
}
