/*
 * Swing dialog for editing the shared parameter list in a table. The side buttons are wired to
 * listeners that change Parameter.parameters directly and then fire tableModel events. The dialog
 * also registers itself as a parameter listener, so value changes redraw the matching rows. That
 * registration is undone in dispose, which is reached both by the Close button and by closing the
 * window, since the close operation is DISPOSE_ON_CLOSE.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * Parameters dialog.
 */
public final class ParametersDialog extends JDialog implements MessageListener
{
    private JPanel buttonPanel = new JPanel();

    /**
     * Controls.
     */
    private JButton closeButton = new JButton();
    private JScrollPane scrollPane = new JScrollPane();
    /**
     * Package-visible so the list listeners can read and move the selection.
     */
    JTable table = new JTable();
    private JFrame owner;

    /**
     * Created in the constructor. The list listeners call its fire methods after they change the
     * shared list.
     */
    ParameterTableModel tableModel;
    /**
     * Pre-incremented from the shared WidgetParameter.idCounter, so each new dialog takes the next
     * value.
     */
    int windowId;

    private BorderLayout borderLayout = new BorderLayout();
    private JPanel listPanel = new JPanel();
    private JPanel listButtonsPanel = new JPanel();
    private JButton deleteButton = new JButton();
    private JButton newButton = new JButton();
    private GridLayout gridLayout = new GridLayout();
    private BorderLayout listLayout = new BorderLayout();
    private Border border;
    private JLabel statusLabel = new JLabel();
    private JLabel titleLabel = new JLabel();
    /**
     * The move buttons start disabled; the selection listener registered below is given this
     * dialog.
     */
    JButton upButton = new JButton();
    JButton downButton = new JButton();


    public ParametersDialog(JFrame owner)
    {
        super(owner);

        this.owner = owner;
        this.windowId = ++WidgetParameter.idCounter;
        
        // Any exception during setup is printed and the dialog stays as far as it got.
        try
        {
            border = BorderFactory.createEmptyBorder(3,3,3,3);
            closeButton.setText(LocalizedText.translateKey("Close"));
            closeButton.addActionListener(new CloseListener(this));

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setTitle(LocalizedText.translateKey("Configure Parameters"));
            getContentPane().setLayout( borderLayout );
            deleteButton.setText(LocalizedText.translateKey("Delete"));
            deleteButton.addActionListener(new DeleteListener(this));
            newButton.setText(LocalizedText.translateKey("New"));
            newButton.addActionListener(new NewListener(this));
            listButtonsPanel.setLayout( gridLayout );
            listPanel.setLayout( listLayout );
            // One column of eight rows holds the six list-panel widgets, leaving two cells empty.
            gridLayout.setColumns(1);
            gridLayout.setHgap(2);
            gridLayout.setRows(8);
            gridLayout.setVgap(2);
            listButtonsPanel.setBorder(border);
            statusLabel.setText("");
            upButton.setEnabled(false);
            upButton.setText("^");
            upButton.addActionListener(new MoveUpListener(this));
            downButton.setEnabled(false);
            downButton.setText("v");
            downButton.addActionListener(new MoveDownListener(this));

            /**
             * Add components.
             */
            this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            buttonPanel.add(closeButton, null);
            this.getContentPane().add(scrollPane, BorderLayout.CENTER);
            this.getContentPane().add(listPanel, BorderLayout.WEST);
            listPanel.add(listButtonsPanel, BorderLayout.NORTH);
            listButtonsPanel.add(titleLabel, null);
            listButtonsPanel.add(newButton, null);
            listButtonsPanel.add(deleteButton, null);
            listButtonsPanel.add(statusLabel, null);
            listButtonsPanel.add(upButton, null);
            listButtonsPanel.add(downButton, null);

            scrollPane.getViewport().add(table, null);

            /**
             * Place dialog relative to parent.
             */
            this.setLocation(owner.getX() + 100, owner.getY() - 10);
            // The position is offset from the owner frame, so the owner must already be placed; a
            // null owner would throw and end setup here.
            this.setSize(600, 500);

            // The model is set before the column widths, because the table builds its columns from
            // the model.
            tableModel = new ParameterTableModel(this);
            table.setModel(tableModel);

            // Registered only once tableModel exists, since onMessage uses it at once; dispose
            // removes the registration.
            Parameter.addListener(this);

            table.getSelectionModel().addListSelectionListener(new SelectionButtonsListener(this));

            /**
             * Column widths.
             */
            table.getColumnModel().getColumn(0).setPreferredWidth(220);
            // Indices up to 12 assume the model has at least 13 columns. A smaller model throws
            // here, and the catch skips the rest of the widths.
            table.getColumnModel().getColumn(1).setPreferredWidth(50);
            table.getColumnModel().getColumn(2).setPreferredWidth(150);
            table.getColumnModel().getColumn(3).setPreferredWidth(50);
            table.getColumnModel().getColumn(4).setPreferredWidth(50);
            table.getColumnModel().getColumn(5).setPreferredWidth(30);
            table.getColumnModel().getColumn(6).setPreferredWidth(30);
            table.getColumnModel().getColumn(7).setPreferredWidth(30);
            table.getColumnModel().getColumn(8).setPreferredWidth(30);
            table.getColumnModel().getColumn(9).setPreferredWidth(30);
            table.getColumnModel().getColumn(10).setPreferredWidth(30);
            table.getColumnModel().getColumn(11).setPreferredWidth(50);
            table.getColumnModel().getColumn(12).setPreferredWidth(50);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Called from Parameter.updateValue for every value change of any parameter.
     */
    public final void onMessage(Parameter source, AdjustmentParameter ev)
    {
        /**
         * For every row whose id matches the source, notify row changed.
         */
        int id = source.id;

        // All rows are scanned, so each row sharing the id is refreshed, not just the first.
        for(int row = 0; row < Parameter.parameters.size(); row++)
        {
            if(id == ((Parameter)Parameter.parameters.get(row)).id)
            {
                tableModel.fireTableRowsUpdated(row, row);
            }
        }
    }


    @Override
    public final void dispose()
    {
        // The dialog unregisters before disposing, so later value changes no longer reach this
        // dialog's table model.
        Parameter.removeListener(this);
        super.dispose();
    }
}
