/*
 * Action behind a ColorSelectorRow's Select button: it opens a JColorChooser seeded with the
 * swatch colour and stores the pick as the swatch background, which the row's apply later copies
 * onward.
 */
package galrefen;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

final class ColorChooserAction implements ActionListener
{
  private ColorSelectorRow owner;
  ColorChooserAction(ColorSelectorRow row)
  {
    this.owner = row;
  }

  public final void actionPerformed(ActionEvent evt)
  {
    Color c = JColorChooser.showDialog(owner.swatch, LocalizedText.translateKey("Select") + " " + LocalizedText.translateKey("Background Color"), owner.swatch.getBackground());
    // showDialog returns null when the user cancels, so the swatch keeps its previous colour.
    if(c != null) 
      owner.swatch.setBackground(c);
  }

}
