/*
 * Edits a component's image path as text. The field starts with the component's current path, the
 * Select button's listener can fill it from a file chooser, and apply stores the field's text back
 * unchanged.
 */
package galrefen;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTextField;

/* An ImageEditor is a complete implementation of a SettingEntryPanel
   for editing the image path of StringHolders */ 

public final class ImageEditor extends SettingEntryPanel
{
JTextField textField;
private JButton selectButton;

public ImageEditor(Component c)
  {
      // Unlike the other editors here, this calls a superclass constructor instead of
      // initialize(). textField is assigned only in createEditor, so that method must have run
      // before the next line.
      super((byte) 0);
 	  textField.setText(((StringHolder)c).getImagePath());
  }

  @Override
  final public void apply(Component c)
    {
      ((StringHolder)c).setImagePath(textField.getText());
    }

  @Override
  final public String getLabelText()
    {
      return LocalizedText.translateKey("Image");
    }

  @Override
  final public Component createEditor()
    {
      textField = new JTextField("");
      return textField;
    }

  @Override
  final public Component createExtraComponent()
    {
      selectButton = new JButton(LocalizedText.translateKey("Select"));
      selectButton.addActionListener(new ImageButtonListener(this));
      return selectButton;
    }
}
