/*
 * When the i18n button is pressed, opens ConfigureStringsDialog on the editor's current
 * LocalizedText, with the editor's dialog as its parent.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextEditorButtonListener
  implements ActionListener
{
  private LocalizedTextCellEditor editor;
  
  TextEditorButtonListener(LocalizedTextCellEditor editor)
  {
    this.editor = editor;
  }
  
  public final void actionPerformed(ActionEvent e)
  {
    ConfigureStringsDialog ced = new ConfigureStringsDialog(this.editor.dialog, this.editor.value);
    ced.setVisible(true);
  }
}
