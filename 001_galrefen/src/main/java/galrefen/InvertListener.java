/*
 * Negates every point, flipping the curve about the zero line. Point values ±127 stay in range,
 * and the widget's timer sends the changes once they settle.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InvertListener implements ActionListener
{
  private CurveWidget curve;
  
  InvertListener(CurveWidget curve)
  {
    this.curve = curve;
  }

  public final void actionPerformed(ActionEvent evt)
	{
		for (int i = 0; i < 17; i++)
			curve.values[i] = -curve.values[i];
		curve.repaint();
	}

}
