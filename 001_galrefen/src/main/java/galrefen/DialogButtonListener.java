/*
 * Opens a list dialog on the owning DialogEditor's parent dialog and its items vector, packing the
 * dialog before showing it.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogButtonListener implements ActionListener
{
private DialogEditor owner;

  DialogButtonListener(DialogEditor owner_)
    {
      owner = owner_;
    }

  public final void actionPerformed(ActionEvent e)
    {

      ItemListDialog ild = new ItemListDialog(owner.owner, owner.items);
      ild.pack();
      ild.show();
    }
}
