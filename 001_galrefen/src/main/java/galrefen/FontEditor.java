/*
 * Edits a component's content font through a sample label. The constructor copies the component's
 * font onto the label, the Select button's listener changes the label's font, and apply copies the
 * label's font back to the component.
 */
package galrefen;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;

 /* A FontEditor is a complete implementation of a SettingEntryPanel
    for editing the Font of FontHolders */ 

public final class FontEditor extends SettingEntryPanel
{
JLabel sampleLabel;
private JButton selectButton;

public FontEditor(Component c)
  {
    ((FontHolder)c).getContentFont();

    try { initialize(); } catch(Exception e) {}

    // sampleLabel is assigned only in createEditor; if nothing has called it by this point, this
    // line fails on a null label.
    sampleLabel.setFont(((FontHolder)c).getContentFont());
  }

  @Override
  final public void apply(Component c)
    {
      ((FontHolder)c).setContentFont(sampleLabel.getFont());
    }

  @Override
  final public String getLabelText()
    {
      return "Font";
    }

  @Override
  final public Component createEditor()
    {
      sampleLabel = new JLabel("ABC def Ghij");
      return sampleLabel;
    }

  @Override
  final public Component createExtraComponent()
    {
      selectButton = new JButton("Select");
      selectButton.addActionListener(new FontButtonListener(this));
      return selectButton;
    }
}
