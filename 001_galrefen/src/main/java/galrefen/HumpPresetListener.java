/*
 * Button handler that loads a symmetric preset into the curve editor's five points, 100 down to 0
 * in the middle and back, then repaints.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HumpPresetListener implements ActionListener
{
    /**
     * Curve editor panel.
     */
    private GasCurvePanel editor;

    HumpPresetListener(GasCurvePanel editor)
    {
        this.editor = editor;
    }
    
    public final void actionPerformed(ActionEvent ev)
    {
    	/**
    	 * Preset Hump.
    	 */
        byte[] preset = {100, 30, 0, 30, 100};

        // Exactly five points are copied, so editor.values must hold at least five entries.
        for(int i = 0; i < 5; i++)
        {
        	editor.values[i] = preset[i];
        }

        // Repaint so the new curve shows at once.
        editor.repaint();
    }
}
