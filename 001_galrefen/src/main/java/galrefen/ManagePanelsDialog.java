/*
 * Lets the user add, delete and reorder the design-panel tabs of the tabbed pane it is given,
 * listed in a table through PanelTableModel. Every button acts on the tabbed pane directly and
 * then calls fireTableDataChanged, because the model keeps no copy and the table re-reads rows
 * only after that event. The package-visible table, tabbedPane and move buttons are shared with
 * the listener classes. The selection listener enables the move buttons and selects the matching
 * tab, and the button listeners call back into addPanel, deletePanel, moveUp and moveDown.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * lets the user manage all panels (tabs)
 *
 * e.g. delete order etc
 */
public final class ManagePanelsDialog extends JDialog
{
	private JScrollPane tableScroll = new JScrollPane();
	private JPanel buttonPanel = new JPanel();
	private JButton closeButton = new JButton();
	private JPanel sidePanel = new JPanel();
	private JButton newButton = new JButton();
	private JButton deleteButton = new JButton();
  /**
   * Package-visible so the selection listener can read the selection; row i of this table is tab i
   * of tabbedPane.
   */
  JTable table = new JTable();
	private GridLayout sideLayout = new GridLayout();
	private JFrame owner;
  JTabbedPane tabbedPane;
  private PanelTableModel tableModel;
  JButton moveUpButton = new JButton();
  JButton moveDownButton = new JButton();
  private JLabel infoLabel = new JLabel();

  //Konstruktor
  public ManagePanelsDialog(JFrame owner,JTabbedPane pane)
  {
    super(owner);
    this.owner = owner;
    this.tabbedPane = pane;
    try
    {
      closeButton.setText(LocalizedText.translateKey("Close"));
      closeButton.addActionListener(new ManagePanelsCloseListener(this));
			newButton.setText(LocalizedText.translateKey("New"));
			newButton.addActionListener(new ManagePanelsAddListener(this));
			deleteButton.setText(LocalizedText.translateKey("Delete"));
			deleteButton.addActionListener(new ManagePanelsDeleteListener(this));
			sidePanel.setLayout(sideLayout);
      // Ten equal single-column slots, five of them used, so each side button keeps a tenth of the
      // panel height instead of stretching.
      sideLayout.setColumns(1);
      sideLayout.setHgap(2);
      sideLayout.setRows(10);
      sideLayout.setVgap(2);
      this.setTitle(LocalizedText.translateKey("Manage Panels"));
      // Both move buttons start disabled. Only the selection listener turns them on, for a single
      // row that has a neighbour in that direction.
      moveUpButton.setEnabled(false);
      moveUpButton.setText("^^");
      moveUpButton.addActionListener(new ManagePanelsMoveUpListener(this));
      moveDownButton.setEnabled(false);
      moveDownButton.setText("vv");
      moveDownButton.addActionListener(new ManagePanelsMoveDownListener(this));
      // The empty label fills one grid slot, leaving a gap between New/Delete and the move
      // buttons.
      infoLabel.setText("");
      this.getContentPane().add(tableScroll, BorderLayout.CENTER);
			tableScroll.getViewport().add(table, null);
      this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      buttonPanel.add(closeButton, null);
			this.getContentPane().add(sidePanel, BorderLayout.WEST);
      sidePanel.add(newButton, null);
			sidePanel.add(deleteButton, null);
      sidePanel.add(infoLabel, null);
      sidePanel.add(moveUpButton, null);
      sidePanel.add(moveDownButton, null);
      this.setSize(new Dimension(904, 300));
      // The dialog is placed 100 pixels right of and below the owner's corner, so owner must not
      // be null. Any exception in this block is only printed, and the table model below would then
      // never be set.
      this.setLocation(owner.getX()+100,owner.getY()+100);
      // The model is created after tabbedPane is assigned because it reads the tabs through this
      // dialog. The column-0 editor can only be set after setModel has created the columns.
      tableModel = new PanelTableModel(this);
      table.setModel(tableModel);
      // Column 0 holds LocalizedText values, so it needs the localized-text editor rather than the
      // default string editor.
      table.getColumnModel().getColumn(0).setCellEditor(new LocalizedTextCellEditor(this));
			table.getSelectionModel().addListSelectionListener(new
				ManagePanelsSelectionListener(this));
		}
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * wrapper for create panel functionality
   */
  final void addPanel()
  {
    // The new panel uses absolute positioning (null layout) and starts editable. It reports 1000
    // by 1000 as the width and height shown in the table. Its scroll pane is appended as the last
    // tab with the fixed title "Neu".
    ContainerPanel designPanel = new ContainerPanel();
    JScrollPane scroll = new JScrollPane();
    tabbedPane.add(scroll,"Neu");
    scroll.getViewport().add(designPanel, null);
    designPanel.setPreferredSize(new Dimension(1000,1000));
    designPanel.setLayout(null);
    designPanel.setEditable(true);
    tableModel.fireTableDataChanged();
  }

  /**
   * wrapper for delete panel
   */
	final void deletePanel()
  {
    // getSelectedRows lists indices in ascending order, so each removal shifts the later ones down
    // by one. For example, selected rows {1, 3} remove tab 1, then tab 3 - 1 = 2, which was tab 3.
    // With no selection nothing is removed and the table is only refreshed.
    int[] rows = table.getSelectedRows();
    int b=0; //indices shift by one after each removal
    for(int a=0;a<rows.length;a++)
    {
      tabbedPane.remove(rows[a]-b);
      b++;
    }
    tableModel.fireTableDataChanged();
  }

  final void moveUp()
  {
    // Requires exactly one selected row above row 0, which the selection listener ensures by
    // enabling the button only then. The tab is removed and reinserted one place earlier with the
    // same component, title, icon and tooltip. Refreshing the model clears the table selection, so
    // the moved row is selected again afterwards; that in turn runs the selection listener, which
    // updates the buttons and the shown tab.
    int rowIndex = table.getSelectedRow();
    JScrollPane panel = (JScrollPane)tabbedPane.getComponentAt(rowIndex);
    Icon icon = tabbedPane.getIconAt(rowIndex);
    String title = tabbedPane.getTitleAt(rowIndex);
    String tooltip = tabbedPane.getToolTipTextAt(rowIndex);
    tabbedPane.removeTabAt(rowIndex);
    tabbedPane.insertTab(title,icon,panel,tooltip,rowIndex-1);
    tabbedPane.revalidate();
    tableModel.fireTableDataChanged();
    table.setRowSelectionInterval(rowIndex-1,rowIndex-1);
    this.repaint();
  }

  final void moveDown()
  {
    // Mirror of moveUp: the tab is reinserted one place later, so row 2 becomes row 3. It requires
    // a single selected row that is not the last.
    int rowIndex = table.getSelectedRow();
    JScrollPane panel = (JScrollPane)tabbedPane.getComponentAt(rowIndex);
    Icon icon = tabbedPane.getIconAt(rowIndex);
    String title = tabbedPane.getTitleAt(rowIndex);
    String tooltip = tabbedPane.getToolTipTextAt(rowIndex);
    tabbedPane.removeTabAt(rowIndex);
    tabbedPane.insertTab(title,icon,panel,tooltip,rowIndex+1);
    tabbedPane.revalidate();
    tableModel.fireTableDataChanged();
    table.setRowSelectionInterval(rowIndex+1,rowIndex+1);
    this.repaint();
  }
}
