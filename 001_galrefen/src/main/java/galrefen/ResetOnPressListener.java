/*
 * Clears the held peak values of a SpectrumView whenever a mouse button is pressed over it, then
 * leaves the redraw to the view's timer or repaints.
 */
package galrefen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ResetOnPressListener extends MouseAdapter {

	private SpectrumView owner;
	
	ResetOnPressListener(SpectrumView sv) {
		owner = sv;
	}
	
	@Override
	public final void mousePressed(MouseEvent e) {
		owner.clearPeaks();
	}
	
}
