/*
 * Button handler that closes the parameters dialog through its dispose, which also unregisters it
 * as a parameter listener.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener
{
    /**
     * Owning parameters dialog.
     */
    private ParametersDialog dialog;

    CloseListener(ParametersDialog dialog)
    {
        this.dialog = dialog;
    }


    public final void actionPerformed(ActionEvent ev)
    {
        this.dialog.dispose();
    }
}
