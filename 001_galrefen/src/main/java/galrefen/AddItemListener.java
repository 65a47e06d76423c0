/*
 * Appends a new ITEM element, named with a placeholder and valued 0, to the items behind the
 * dialog's table model.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.n3.nanoxml.IXMLElement;

final class AddItemListener implements ActionListener {
  private ItemListDialog dialog;

  AddItemListener(ItemListDialog dialog) {
    this.dialog = dialog;
  }

  public final void actionPerformed(ActionEvent e) {
    ItemTableModel model = dialog.tableModel;
    IXMLElement element = new net.n3.nanoxml.XMLElement("ITEM");
    element.setAttribute("Name", "Neu");
    element.setAttribute("Value", "0");
    model.owner.items.add(element);
    // The inserted row is the new last index, for example 3 after the list grows to four items.
    model.fireTableRowsInserted(model.owner.items.size() - 1,
                                model.owner.items.size() - 1);
  }
}
