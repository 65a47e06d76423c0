/*
 * Scales every point by 100/95 (about +5%) and clamps it to ±127. Integer division truncates, so
 * 10 stays 10 and -40 becomes -42.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IncreaseAmplitudeListener implements ActionListener
{
  private CurveWidget curve;
  
  IncreaseAmplitudeListener(CurveWidget curve)
  {
    this.curve = curve;
  }

  public final void actionPerformed(ActionEvent evt)
	{
		for (int i = 0; i < 17; i++)
		{
			curve.values[i] = curve.values[i] * 100 / 95;
			if (curve.values[i] > 127)
				curve.values[i] = 127;
			if (curve.values[i] < -127)
				curve.values[i] = -127;
		}
		curve.repaint();
	}

}
