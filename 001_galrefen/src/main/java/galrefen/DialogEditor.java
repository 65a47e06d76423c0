/*
 * Lets a component's list of items be edited in a separate dialog. The panel shows a "..."
 * placeholder and a Select button, and the button's listener opens an item-list dialog on the
 * items vector. apply passes that same vector reference to the component's setItems.
 */
package galrefen;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/* An DialogEditor is a complete implementation of a SettingEntryPanel
   for starting selection dialogs */

public final class DialogEditor extends SettingEntryPanel
{
private int kind;
/**
 * Package-visible so DialogButtonListener can hand the vector and the owner dialog to
 * ItemListDialog.
 */
Vector items;
private String itemsLabel;
JDialog owner;

public DialogEditor(JDialog owner_, Component component_, int kind_)
  {
    kind = kind_;
    owner = owner_;
    itemsLabel = ((VectorHolder)component_).getItemsLabel();

    try { initialize(); } catch(Exception e) {}

    items = ((VectorHolder)component_).getItems();
  }

@Override
final public void apply(Component c)
{
  VectorHolder v = (VectorHolder)c;

  // The switch has only a default branch, so the kind never changes the result.
  switch (kind)
  {
  default:
    v.setItems(items);
    break;
  }
}

@Override
final public String getLabelText()
    {
      return itemsLabel;
    }

@Override
final public Component createEditor()
    {
      return new JLabel("...");
    }

@Override
final public Component createExtraComponent()
    {
      JButton button = new JButton(LocalizedText.translateKey("Select"));
      button.addActionListener(new DialogButtonListener(this));
      return button;
    }
}
