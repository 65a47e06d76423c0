/*
 * Button handler that loads an evenly rising preset into the curve editor's five points, from -100
 * to 100 in steps of 50, then repaints.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RampPresetListener implements ActionListener
{
    /**
     * Curve editor panel.
     */
    private GasCurvePanel editor;

    RampPresetListener(GasCurvePanel editor)
    {
        this.editor = editor;
    }
    
    public final void actionPerformed(ActionEvent ev)
    {
    	/**
    	 * Preset Ramp.
    	 */
        byte[] preset = {-100, -50, 0, 50, 100};

        // Exactly five points are copied, so editor.values must hold at least five entries.
        for(int i = 0; i < 5; i++)
        {
        	editor.values[i] = preset[i];
        }

        // Repaint so the new curve shows at once.
        editor.repaint();
    }
}
