/*
 * Menu action that reshapes the curve with applyExponential at strength 20, then repaints it.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExpoPreset20Listener implements ActionListener
{
  private CurveWidget curve;

  ExpoPreset20Listener(CurveWidget curve)
  {
    this.curve = curve;
  }
  
	public final void actionPerformed(ActionEvent evt)
	{
		curve.applyExponential(20);
		curve.repaint();
	}
}
