/*
 * Button handler that closes the password dialog by disposing it; nothing is written to the
 * dialog's XML element.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener
{
    /**
     * Owning password dialog.
     */
    private PasswordDialog dialog;

    CancelListener(PasswordDialog dialog)
    {
        this.dialog = dialog;
    }


    public final void actionPerformed(ActionEvent ev)
    {
        this.dialog.dispose();
    }
}
