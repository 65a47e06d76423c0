/*
 * Edits LocalizedText table cells through a panel that holds a text field and an i18n button.
 * getTableCellEditorComponent remembers the cell's object and shows its translation, and
 * getCellEditorValue writes the field's text back into that same object. The button opens
 * ConfigureStringsDialog on the object through TextEditorButtonListener, with the constructor's
 * dialog as parent.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public final class LocalizedTextCellEditor extends AbstractCellEditor
  implements TableCellEditor
{
  private JPanel panel = new JPanel();
  private JTextField textField = new JTextField();
  private JButton button = new JButton();
  /**
   * dialog and value are package-visible so that TextEditorButtonListener can read them.
   */
  JDialog dialog;

  LocalizedText value;

  public LocalizedTextCellEditor(JDialog dialog)
  {
    this.dialog = dialog;
    this.panel.setLayout(new BorderLayout());
    this.panel.add(this.textField, "Center");
    this.panel.add(this.button, "East");
    this.textField.setBorder(BorderFactory.createLineBorder(Color.black));
    this.button.setIcon(new ImageIcon(CMainClass.class.getResource("i18n.gif")));
    this.button.setPreferredSize(new Dimension(25, 25));

    this.button.addActionListener(new TextEditorButtonListener(this));
  }

  public final Component getTableCellEditorComponent(JTable jtable, Object value, boolean isSelected, int row, int column)
  {
    // Any other cell value type throws ClassCastException here.
    this.value = ((LocalizedText)value);
    this.textField.setText(this.value.toString());
    this.panel.revalidate();

    return this.panel;
  }

  public final Object getCellEditorValue()
  {
    // Changes the cell's object in place and returns that same object, not a copy.
    this.value.text = this.textField.getText();
    return this.value;
  }

  public final boolean isCellEditable(EventObject eo)
  {
    // Mouse clicks start editing only on a double click, while key and programmatic starts always
    // do.
    if ((eo instanceof MouseEvent)) {
      if (((MouseEvent)eo).getClickCount() >= 2)
        return true;
      return false;
    }
    return true;
  }
}
