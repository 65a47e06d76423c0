/*
 * Button handler that hands the OK click to PasswordDialog.confirmAndSave, which checks the fields
 * and stores the password.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkListener implements ActionListener
{
    /**
     * Owning password dialog.
     */
    private PasswordDialog dialog;

    OkListener(PasswordDialog dialog)
    {
        this.dialog = dialog;
    }


    public final void actionPerformed(ActionEvent ev)
    {
        this.dialog.confirmAndSave();
    }
}
