/*
 * Moves every point one place right. The loop runs downward so no value is copied twice. Point 0
 * keeps its value, leaving points 0 and 1 equal.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShiftRightListener implements ActionListener
{
  private CurveWidget curve;
  
  ShiftRightListener(CurveWidget curve)
  {
    this.curve = curve;
  }

  public final void actionPerformed(ActionEvent evt)
	{
		for (int i = 15; i >= 0; i--)
			curve.values[i + 1] = curve.values[i];
		curve.repaint();
	}

}
