package galrefen;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import net.n3.nanoxml.IXMLElement;

/**
 * Colours the event log rows by the errors.xml Type of their code, in the timeline's colours.
 */
public final class EntryRenderer extends DefaultTableCellRenderer {
  private final EventLogDialog dialog;

  public EntryRenderer(EventLogDialog dialog) {
    this.dialog = dialog;
  }

  public final Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {
    // The super call sets the text and the selection colours; afterwards only the foreground
    // changes.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // The row is used as an index into dialog.entries, so the view rows must keep its order.
    EventLogEntry entry = (EventLogEntry) dialog.entries.get(row);
    IXMLElement xml = ((EntryTableModel) table.getModel()).findError(entry.code);
    // Codes missing from errors.xml or lacking a Type are drawn black.
    String type = xml == null ? "" : xml.getAttribute("Type", "");
    Color color = Color.black;
    if (type.equalsIgnoreCase("Good"))
      color = Color.green.darker();
    else if (type.equalsIgnoreCase("Critical"))
      color = Color.red;
    else if (type.equalsIgnoreCase("Warning"))
      color = Color.yellow.darker();
    else if (type.equalsIgnoreCase("Info"))
      color = Color.gray;
    // Selected rows keep the selection foreground set by the super call.
    if (!isSelected)
      setForeground(color);
    return this;
  }
}
