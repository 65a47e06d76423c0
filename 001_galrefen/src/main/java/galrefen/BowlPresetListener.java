/*
 * Button handler that loads a symmetric preset into the curve editor's five points, 90 down to 50
 * in the middle and back, then repaints.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BowlPresetListener implements ActionListener
{
    /**
     * Curve editor panel.
     */
    private GasCurvePanel editor;

    BowlPresetListener(GasCurvePanel editor)
    {
        this.editor = editor;
    }


    public final void actionPerformed(ActionEvent ev)
    {
    	/**
    	 * Preset Bowl.
    	 */
        byte[] preset = {90, 60, 50, 60, 90};

        // Exactly five points are copied, so editor.values must hold at least five entries.
        for(int i = 0; i < 5; i++)
        {
        	editor.values[i] = preset[i];
        }

        // Repaint so the new curve shows at once.
        editor.repaint();
    }
}
