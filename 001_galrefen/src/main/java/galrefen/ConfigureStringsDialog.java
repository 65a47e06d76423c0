/*
 * Builds a modal dialog for editing a list of language and text pairs. It shows a two-column table
 * over the shared entries vector, with buttons to add, delete and move rows, and one to close. The
 * table model, cell editor and listeners each hold this dialog and work directly on its
 * package-visible table, tableModel, entries, upButton and downButton, then fire table events so
 * the view refreshes. The move listeners depend on RowSelectionListener, which enables the up and
 * down buttons only when one row is selected and it has a neighbour in that direction.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Dimension;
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

public final class ConfigureStringsDialog extends JDialog {
  private Border smallBorder;
  private Border emptyBorder;

  private JPanel tablePanel = new JPanel();

  private JScrollPane tableScroll = new JScrollPane();
  /**
   * Package-visible so the listeners and the table model can read the selection and reselect moved
   * rows.
   */
  JTable table = new JTable();

  private GridBagLayout layout = new GridBagLayout();
  private JLabel titleLabel = new JLabel();
  private JPanel buttonPanel = new JPanel();
  private JButton closeButton = new JButton();

  private JPanel editPanel = new JPanel();
  private JLabel statusLabel = new JLabel();
  private JPanel buttonsColumn = new JPanel();
  private GridLayout columnLayout = new GridLayout();
  private BorderLayout borderLayout = new BorderLayout();

  private JButton newButton = new JButton();
  private JButton deleteButton = new JButton();

  /**
   * Created in the constructor once the table exists; every listener fires its change events
   * through it.
   */
  ConfigureStringsTableModel tableModel;

  private JDialog owner;
  /**
   * Enabled only by RowSelectionListener; the move listeners rely on that to stay inside the list.
   */
  JButton upButton = new JButton();
  JButton downButton = new JButton();
  private JLabel spacerLabel = new JLabel();

  /**
   * Holds the StringPair rows the table model reads; the constructor replaces this initial Vector
   * with the one from LocalizedText.createVector.
   */
  Vector entries = new Vector();


  public ConfigureStringsDialog(JDialog dialog, LocalizedText localizedText) {
    // Modal over the owner dialog, so input to the owner is blocked while this one is open.
    super(dialog, true);
    this.owner = dialog;

    this.entries = LocalizedText.createVector();

    // Any exception during setup is printed, and the dialog is left as far as setup got.
    try {
      emptyBorder = BorderFactory.createEmptyBorder(10,0,10,0);
      smallBorder = BorderFactory.createEmptyBorder(3,3,3,3);
      tablePanel.setLayout(layout);
      titleLabel.setBorder(smallBorder);
      titleLabel.setText(LocalizedText.translateKey("Add Strings for other Languages"));
      closeButton.setText(LocalizedText.translateKey("Close"));
      closeButton.addActionListener(new ConfigureStringsCloseListener(this));
      statusLabel.setBorder(emptyBorder);
      statusLabel.setText("");
      buttonsColumn.setLayout(columnLayout);
      editPanel.setLayout(borderLayout);
      newButton.setText(LocalizedText.translateKey("New"));
      newButton.addActionListener(new NewEntryListener(this));
      deleteButton.setText(LocalizedText.translateKey("Delete"));
      deleteButton.addActionListener(new DeleteEntryListener(this));
      columnLayout.setColumns(1);
      columnLayout.setHgap(4);
      // The five rows hold New, Delete, a blank spacer label and the two move buttons, in that
      // order.
      columnLayout.setRows(5);
      columnLayout.setVgap(4);
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      this.setTitle(LocalizedText.translateKey("Configure Strings for multiple Languages"));
      // Both start disabled because no row is selected yet.
      upButton.setEnabled(false);
      upButton.setText("^^");
      upButton.addActionListener(new ConfigureStringsMoveUpListener(this));
      downButton.setEnabled(false);
      downButton.setText("vv");
      downButton.addActionListener(new ConfigureStringsMoveDownListener(this));
      spacerLabel.setText(" ");
      tablePanel.setMinimumSize(new Dimension(250, 120));
      tableScroll.setMinimumSize(new Dimension(250, 100));
      getContentPane().add(tablePanel, java.awt.BorderLayout.CENTER);
      // Column 1 takes all extra space through its weights, while the button column at 0 keeps its
      // own size and is anchored to the top.
      tablePanel.add(tableScroll,
          new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
              GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), -253, -253));
      tablePanel.add(editPanel,
          new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
              GridBagConstraints.NONE, new Insets(0, 7, 0, 6), 15, 5));
      buttonsColumn.add(newButton,null);
      buttonsColumn.add(deleteButton, null);
      buttonsColumn.add(spacerLabel, null);
      buttonsColumn.add(upButton, null);
      buttonsColumn.add(downButton, null);
      editPanel.add(statusLabel, java.awt.BorderLayout.NORTH);
      editPanel.add(buttonsColumn, java.awt.BorderLayout.CENTER);
      getContentPane().add(titleLabel, java.awt.BorderLayout.NORTH);
      getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
      buttonPanel.add(closeButton, null);
      tableScroll.getViewport().add(table, null);
      this.setSize(500, 300);
      // getLocationOnScreen needs the owner to be showing on screen; otherwise it throws and setup
      // stops here.
      this.setLocation(owner.getLocationOnScreen().x + 120,
          owner.getLocationOnScreen().y + 20);

      tableModel = new ConfigureStringsTableModel(this);

      // JTable creates its columns only once a model is set, so the column settings below must
      // follow setModel.
      table.setModel(tableModel);
      // Language cells edit through a combo box of ISO language codes; text cells keep the default
      // editor.
      table.getColumnModel().getColumn(0).setCellEditor(new LanguageCellEditor(this));
      table.getColumnModel().getColumn(0).setPreferredWidth(25);
      table.getColumnModel().getColumn(1).setPreferredWidth(250);
      table.setRowHeight(20);

      table.getSelectionModel().addListSelectionListener(
          new RowSelectionListener(this));
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
