/*
 * Edits either a caption (kind 1) or a text value shown as Tooltip (kind 2) of a component; other
 * kinds show "---" and change nothing. The constructor keeps the component's LocalizedText entry
 * and shows its text. apply writes the field's text into that same entry object and passes it
 * back, and the i18n button opens a dialog on the same entry.
 */
package galrefen;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

/* An TextEditor is a complete implementation of a SettingEntryPanel
   for editing LocalizedText attributes */

public final class TextEditor extends SettingEntryPanel
{
private JTextField textField;
JDialog owner;
LocalizedText entry;

public TextEditor(JDialog owner_, Component component_, int kind_)
    {
      super(kind_);
      // index is an inherited field; kind_ is both passed to the superclass and stored there.
      index  = kind_;
      owner = owner_;

      switch(index)
        {
        case 1:
          entry = ((LocalizedTextHolder)component_).getCaption();
          // textField is assigned only in createEditor, so that method must have run before this
          // line.
          textField.setText(entry.text);
          break;
        case 2:
          entry = ((LocalizedTextAccessor)component_).getTextValue();
          textField.setText(entry.text);
          break;
        default:
          break; 
        }
    }

@Override
final public void apply(Component c)
    {
      switch(index)
        {
        case 1:
          // Newlines become '|' for captions only; the tooltip branch below stores the text
          // unchanged.
          entry.text = textField.getText().replace('\n', '|');
          ((LocalizedTextHolder)c).setCaption(entry);
          break;
        case 2:
          entry.text = textField.getText();
          ((LocalizedTextAccessor)c).setTextValue(entry);
          break;
        default:
          break; 
        }
    }

@Override
final public String getLabelText()
    {
      switch(index)
        {
        case 1:
          return "Text";
        case 2:
          return "Tooltip";
        default:
          return "---";
        }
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
      JButton button = new JButton("");
      button.setIcon(new ImageIcon(CMainClass.class.getResource("i18n.gif")));
      button.addActionListener(new TextButtonListener(this));
      return button;
    }
}
