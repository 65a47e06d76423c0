/*
 * Builds a dialog with a table over a vector of ITEM elements, plus New, Delete, move up and move
 * down buttons. The listeners behind those buttons edit that vector directly and then notify the
 * table model. The table, model and items fields are read by those listeners. All layout happens
 * in awtInit, and the owner dialog must already be on screen because this dialog positions itself
 * relative to it.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * This is the dialog for editing a list.
 */

public final class ItemListDialog
    extends JDialog {
  private JPanel contentPanel = new JPanel();
  private JScrollPane scrollPane = new JScrollPane();
  /**
   * Read by the delete and move listeners for the current selection.
   */
  JTable table = new JTable();
  private GridBagLayout contentLayout = new GridBagLayout();
  private JLabel titleLabel = new JLabel();
  private JPanel buttonPanel = new JPanel();
  private JButton closeButton = new JButton();
  private JPanel listPanel = new JPanel();
  private JLabel noteLabel = new JLabel();
  private JPanel toolPanel = new JPanel();
  private GridLayout buttonLayout = new GridLayout();
  private BorderLayout listLayout = new BorderLayout();
  private JButton addButton = new JButton();
  private JButton deleteButton = new JButton();
  private Border noteBorder;
  private Border titleBorder;
  /**
   * Created in awtInit after the widgets; listeners call its fire methods after changing the
   * items.
   */
  ItemTableModel tableModel;
  /**
   * The caller's vector is kept by reference, so edits made here show up in the caller's list.
   */
  public Vector items;
  private JDialog owner;
  JButton upButton = new JButton();
  JButton downButton = new JButton();
  private JLabel spacerLabel = new JLabel();

  public ItemListDialog(JDialog jdialog, Vector vector) {
    super(jdialog);
    items = vector;
    owner = jdialog;
    try {
      // Any exception while building is printed and swallowed, which can leave a partly built
      // dialog.
      awtInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void awtInit()
      throws Exception {
    noteBorder = BorderFactory.createEmptyBorder(10, 0, 10, 0);
    titleBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
    contentPanel.setLayout(contentLayout);
    titleLabel.setBorder(titleBorder);
    titleLabel.setText(LocalizedText.translateKey(
        "Value text pairs for content of the list"));
    closeButton.setText(LocalizedText.translateKey("Close"));
    closeButton.addActionListener(new DialogCloseListener(this));
    noteLabel.setBorder(noteBorder);
    noteLabel.setText("");
    toolPanel.setLayout(buttonLayout);
    listPanel.setLayout(listLayout);
    addButton.setText(LocalizedText.translateKey("New"));
    addButton.addActionListener(new AddItemListener(this));
    deleteButton.setText(LocalizedText.translateKey("Delete"));
    deleteButton.addActionListener(new DeleteItemListener(this));
    // One column of five rows holds New, Delete, a blank spacer label, up and down, in that order.
    buttonLayout.setColumns(1);
    buttonLayout.setHgap(4);
    buttonLayout.setRows(5);
    buttonLayout.setVgap(4);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setTitle(LocalizedText.translateKey("Define Entrys for Combo Box"));
    // The move buttons start disabled; with no selection getSelectedRow returns -1, which the move
    // listeners would use as an index.
    upButton.setEnabled(false);
    upButton.setText("^^");
    upButton.addActionListener(new ItemListMoveUpListener(this));
    downButton.setEnabled(false);
    downButton.setText("vv");
    downButton.addActionListener(new ItemListMoveDownListener(this));
    spacerLabel.setText(" ");
    this.getContentPane().add(contentPanel, "Center");
    contentPanel.add(scrollPane,
                     new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                            new Insets(0, 0, 0, 0), -253, -253));
    contentPanel.add(listPanel,
                     new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTH, GridBagConstraints.NONE,
                                            new Insets(0, 7, 0, 6), 15, 5));
    toolPanel.add(addButton, null);
    toolPanel.add(deleteButton, null);
    toolPanel.add(spacerLabel, null);
    toolPanel.add(upButton, null);
    toolPanel.add(downButton, null);
    listPanel.add(noteLabel, "North");
    listPanel.add(toolPanel, "Center");
    this.getContentPane().add(titleLabel, "North");
    this.getContentPane().add(buttonPanel, "South");
    buttonPanel.add(closeButton, null);
    scrollPane.getViewport().add(table, null);
    this.setSize(500, 300);
    // getLocationOnScreen throws unless the owner is showing, so the owner must be visible when
    // this dialog is created.
    this.setLocation(owner.getLocationOnScreen().x + 120,
                     owner.getLocationOnScreen().y + 20);
    tableModel = new ItemTableModel(this);
    table.setModel(tableModel);
    // Must follow setModel, because by default JTable rebuilds its columns from a new model, which
    // would drop an editor set earlier. The model needs at least two columns.
    table.getColumnModel().getColumn(1).setCellEditor(new
        LocalizedTextCellEditor(this));
    table.getSelectionModel().addListSelectionListener(new
        SelectionButtonUpdater(this));
  }
}
