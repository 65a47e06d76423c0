/*
 * Each press opens the strings dialog for the editor's LocalizedText entry, owned by the editor's
 * dialog.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextButtonListener implements ActionListener
{
private TextEditor owner;

  TextButtonListener(TextEditor owner_)
    {
      owner = owner_;
    }

  public final void actionPerformed(ActionEvent e)
    {

      ConfigureStringsDialog csd = new ConfigureStringsDialog(owner.owner, owner.entry);
      csd.show();
    }
}
