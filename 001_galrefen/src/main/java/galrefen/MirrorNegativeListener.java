/*
 * Rebuilds the left half as a point mirror of the right: values[i] = -values[16 - i] for i 0..7,
 * so values[0] = -values[16]. Point 8 is left unchanged.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MirrorNegativeListener implements ActionListener
{
  private CurveWidget curve;
  
  MirrorNegativeListener(CurveWidget curve)
  {
    this.curve = curve;
  }

  public final void actionPerformed(ActionEvent evt)
	{
		for (int i = 0; i < 8; i++)
			curve.values[i] = -curve.values[16 - i];
		curve.repaint();
	}

}
