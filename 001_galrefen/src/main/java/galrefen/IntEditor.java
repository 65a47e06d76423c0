/*
 * Edits one integer cell of a grid component, picked by the index given to the constructor. The
 * row name becomes the label, and the cell value becomes the initial text.
 */
package galrefen;

import java.awt.Component;

import javax.swing.JTextField;

public final class IntEditor extends SettingEntryPanel
{
  private JTextField textField;

private int index2;
private String name;

public IntEditor(Component c, int index)
    {
      index2 = index;
      name = ((CellGrid)c).getRowName(index);

      try { initialize(); } catch(Exception e) {}

      textField.setText(((CellGrid)c).getCellValue(index) + "");
    }

@Override
final public void apply(Component c)
    {
      // parseInt throws NumberFormatException on empty or non-numeric text such as "12a" or " 12".
      // The cell is then left unset, and the exception reaches the caller.
      int value = Integer.parseInt(textField.getText());
      ((CellGrid)c).setCellValue(index2, value);
    }

@Override
final public String getLabelText()
    {
      return name;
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
      return null;
    }
}
