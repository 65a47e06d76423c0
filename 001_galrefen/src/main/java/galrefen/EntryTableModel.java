package galrefen;

import java.util.Locale;

import javax.swing.table.AbstractTableModel;

import net.n3.nanoxml.IXMLElement;

/**
 * The event log table over the dialog's entries: number, time (m:ss), code and the short text
 * of the code from errors.xml (default language, else en). Each ST_LOGFILE value is one entry
 * of one time unit; codes 14, 1 and 2 start the time again.
 */
public final class EntryTableModel extends AbstractTableModel {
  final EventLogDialog dialog;

  public EntryTableModel(EventLogDialog dialog) {
    this.dialog = dialog;
  }

  final void reset() {
    dialog.entries.clear();
    fireTableDataChanged();
  }

  /**
   * Fires no table event; the caller must tell the table after adding.
   */
  final void addEntry(int value) {
    EventLogEntry entry = new EventLogEntry();
    entry.code = value;
    entry.duration = 1;
    // The first entry and codes 14, 1 and 2 start at time 0; any other entry starts where the last
    // one ended, so a last entry at 5 lasting 1 gives 6.
    if (!dialog.entries.isEmpty() && value != 14 && value != 1 && value != 2) {
      EventLogEntry last = (EventLogEntry) dialog.entries.lastElement();
      entry.time = last.time + last.duration;
    }
    dialog.entries.add(entry);
  }

  /** The errors.xml element of the code, or null. */
  final IXMLElement findError(int code) {
    IXMLElement errors = dialog.xmlDocument;
    for (int i = 0; errors != null && i < errors.getChildrenCount(); i++) {
      // An element without a Code attribute reads as -1, and a null document finds nothing.
      if (errors.getChildAtIndex(i).getAttribute("Code", -1) == code)
        return errors.getChildAtIndex(i);
    }
    return null;
  }

  public final int getRowCount() {
    return dialog.entries.size();
  }

  public final int getColumnCount() {
    return 4;
  }

  public final String getColumnName(int column) {
    switch (column) {
    case 1:
      return LocalizedText.translateKey("Time");
    case 2:
      return LocalizedText.translateKey("Code");
    case 3:
      return LocalizedText.translateKey("Event");
    }
    // Column 0, the running number, has no header.
    return "";
  }

  public final Class getColumnClass(int column) {
    return String.class;
  }

  public final Object getValueAt(int row, int column) {
    EventLogEntry entry = (EventLogEntry) dialog.entries.get(row);
    switch (column) {
    case 0:
      return "" + (row + 1);
    case 1:
      // A time of 125 shows as 2:05; seconds below 10 get a leading zero.
      return entry.time / 60 + ":" + (entry.time % 60 < 10 ? "0" : "") + entry.time % 60;
    case 2:
      return "" + entry.code;
    }
    // Column 3: a Short text in the default language is returned at once; an en text is the
    // fallback, and "??" is used when neither exists.
    IXMLElement xml = findError(entry.code);
    String text = "??";
    for (int j = 0; xml != null && j < xml.getChildrenCount(); j++) {
      IXMLElement e = xml.getChildAtIndex(j);
      if (e.getAttribute("Lang", "").equalsIgnoreCase(Locale.getDefault().getLanguage()))
        return e.getAttribute("Short", text);
      if (e.getAttribute("Lang", "").equalsIgnoreCase("en"))
        text = e.getAttribute("Short", text);
    }
    return text;
  }
}
