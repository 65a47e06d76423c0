/*
 * Shows a font chooser that starts from the sample label's font. A non-null choice replaces that
 * label's font, which FontEditor.apply later hands to the component.
 */
package galrefen;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FontButtonListener implements ActionListener
{
private FontEditor owner;

  FontButtonListener(FontEditor owner_)
    {
      owner = owner_;
    }

  public final void actionPerformed(ActionEvent e)
    {
      Font selectedFont;

      if ((selectedFont = FontChooser.showDialog(null, null, owner.sampleLabel.getFont())) != null)
        owner.sampleLabel.setFont(selectedFont);
    }
}
