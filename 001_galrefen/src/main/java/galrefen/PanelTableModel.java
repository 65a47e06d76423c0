/*
 * Presents the design tabs of the owner dialog's tabbed pane as five columns: localized name,
 * width, height, icon path and an unnamed empty column. Nothing is cached: every getValueAt and
 * setValueAt looks up the ContainerPanel inside the scroll pane of the tab at that index. The
 * dialog must therefore fire a change event after adding, removing or moving tabs so the table
 * picks up the new row count.
 */
package galrefen;

import java.awt.Dimension;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

/**
 * Table rows map to tab indices one to one; every row tab must be a scroll pane whose view is a
 * ContainerPanel.
 */
public final class PanelTableModel extends AbstractTableModel
{
  private ManagePanelsDialog owner;

  public PanelTableModel(ManagePanelsDialog owner)
  {
    super();
    this.owner = owner;
  }
  public final int getRowCount()
  {
    // The row count is three less than the tab count; for example, 7 tabs give 4 rows for tab
    // indices 0 to 3.
    return owner.tabbedPane.getComponentCount() - 3; //three tabs are not design panels
  }

  public final int getColumnCount()
  {
    // The fifth column has an empty header and always shows an empty string.
    return 5;
  }

  public final String getColumnName(int columnIndex)
  {
    switch(columnIndex)
    {
      case 0: return LocalizedText.translateKey("Name");
      case 1: return LocalizedText.translateKey("Width");
      case 2: return LocalizedText.translateKey("Height");
      case 3: return LocalizedText.translateKey("Icon");
    }
    return "";
  }

  public final Object getValueAt(int rowIndex, int columnIndex)
  {
    JScrollPane scroll = (JScrollPane)owner.tabbedPane.getComponentAt(rowIndex);
    ContainerPanel panel = (ContainerPanel)scroll.getViewport().getComponent(0);
    switch(columnIndex)
    {
      case 0: return panel.localizer;
      case 1: return "" + panel.getPreferredSize().width;
      case 2: return "" + panel.getPreferredSize().height;
      case 3: return panel.getIconPath();
    }
    return "";
  }

  public final boolean isCellEditable(int row, int col)
  {
    // Every cell is editable, including the fifth column, whose edits setValueAt ignores.
    return true;
  }

  public final void setValueAt(Object a, int row, int col)
  {
    JScrollPane scroll = (JScrollPane)owner.tabbedPane.getComponentAt(row);
    ContainerPanel panel = (ContainerPanel)scroll.getViewport().getComponent(0);
    switch(col)
    {
      case 0:
        panel.localizer = (LocalizedText)a;
        // The tab title follows the edited name through its toString.
        owner.tabbedPane.setTitleAt(row,panel.localizer.toString());
        break;
      case 1:
        // Integer.decode also accepts hex and octal forms: "0x200" gives 512 and "010" gives 8,
        // while non-numeric text throws NumberFormatException. Both preferred size and current
        // size are set, the first for the scroll pane's layout and the second so the panel resizes
        // at once.
        int x = Integer.decode((String)a).intValue();
        int y = panel.getPreferredSize().height;
        panel.setPreferredSize(new Dimension(x,y));
        panel.setSize(new Dimension(x,y));
        break;
      case 2:
        int xx = panel.getPreferredSize().width;
        int yy = Integer.decode((String)a).intValue();
        panel.setPreferredSize(new Dimension(xx,yy));
        panel.setSize(new Dimension(xx,yy));
        break;
      case 3:
        // The panel keeps the path as given, while the tab icon is loaded from that path relative
        // to CMainClass.dataDir.
        panel.setIconPath((String)a);
        owner.tabbedPane.setIconAt(row, new ImageIcon(CMainClass.dataDir +
                               File.separator + (String)a));
        break;
    }
  }
}
