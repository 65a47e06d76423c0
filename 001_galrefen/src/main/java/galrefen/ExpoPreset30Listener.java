/*
 * Menu action that reshapes the curve with applyExponential at strength 30, then repaints it.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExpoPreset30Listener implements ActionListener
{
  private CurveWidget curve;
  
  ExpoPreset30Listener(CurveWidget curve)
  {
    this.curve = curve;
  }
  
	public final void actionPerformed(ActionEvent evt)
	{
		curve.applyExponential(30);
		curve.repaint();
	}
}
