/*
 * Menu action that reshapes the curve with applyExponential at strength 10, then repaints it.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExpoPreset10Listener implements ActionListener
{
  private CurveWidget curve;
  
  ExpoPreset10Listener(CurveWidget curve)
  {
    this.curve = curve;
  }

  public final void actionPerformed(ActionEvent evt)
	{
		curve.applyExponential(10);
		curve.repaint();
	}
}
