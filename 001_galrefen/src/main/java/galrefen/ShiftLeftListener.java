/*
 * Moves every point one place left in ascending order, so each is read before being overwritten.
 * The last point keeps its value, leaving points 15 and 16 equal.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShiftLeftListener implements ActionListener
{
  private CurveWidget curve;
  
  ShiftLeftListener(CurveWidget curve)
  {
    this.curve = curve;
  }
  
	public final void actionPerformed(ActionEvent evt)
	{
		for (int i = 0; i < 16; i++)
			curve.values[i] = curve.values[i + 1];
		curve.repaint();
	}

}
