/*
 * Builds a dialog that edits one WidgetParameter: a text field for its target formula and a table
 * over its formulas vector, with buttons to add, delete and reorder rows. Every listener receives
 * the dialog itself and reaches the package-private fields expressionField, table, tableModel,
 * parameter and the move buttons directly, so those fields are the state they share. The
 * constructor must set parameter before calling jbInit, because jbInit reads parameter.target and
 * parameter.formulas.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Dieser Dialog ist die Maske fuer die
 *  Berechnung eines Wertes ueber Formeln
 */
public final class ConfigDialog extends JDialog {
    private JPanel mainPanel = new JPanel();
    private JLabel titleLabel = new JLabel();
    /**
     * Read by CloseButtonListener and ExpressionListener, which copy its text into the target
     * formula.
     */
    JTextField expressionField = new JTextField();
    private JScrollPane tableScroll = new JScrollPane();
    /**
     * Its selection decides which rows the delete and move listeners act on.
     */
    JTable table = new JTable();
    private GridBagLayout mainLayout = new GridBagLayout();
    private JLabel headerLabel = new JLabel();
    private JPanel buttonPanel = new JPanel();
    private JButton closeButton = new JButton();
    private JPanel setValuePanel = new JPanel();
    private JLabel setValueLabel = new JLabel();
    private JPanel buttonGridPanel = new JPanel();
    private GridLayout buttonGridLayout = new GridLayout();
    private BorderLayout setValueLayout = new BorderLayout();
    private JButton newButton = new JButton();
    private JButton deleteButton = new JButton();
    private Border topBorder;
    private Border innerBorder;
    /**
     * Table edits change this object at once through the shared formulas vector, so there is no
     * cancel step.
     */
    WidgetParameter parameter;
    /**
     * Listeners fire change events on this model after they change the formulas.
     */
    FormulaTableModel tableModel;
    /**
     * Enabled only by SelectionListener, when exactly one row is selected and it has a neighbour
     * in the moving direction.
     */
    JButton moveUpButton = new JButton();
    JButton moveDownButton = new JButton();
    private JLabel spacerLabel = new JLabel();
    private BorderLayout contentLayout = new BorderLayout();
    
    /**
     * Erzeugt den Dialog
     * @param owner Im allgemeinen das Eltern-Fenster
     */
    public ConfigDialog(JFrame owner, WidgetParameter parameter) {
        super(owner);
        this.parameter = parameter;
        // An exception here is only printed, leaving a partly built dialog.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** Initialisiere die Komponenten*/
    private void jbInit() throws Exception {
        topBorder = BorderFactory.createEmptyBorder(10, 0, 10, 0);
        innerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        
        mainPanel.setLayout(mainLayout);
        titleLabel.setText(LocalizedText.translateKey("Calulate Value"));
        // Placeholder text, replaced by the current formula near the end of jbInit.
        expressionField.setText("jTextField1");
        headerLabel.setBorder(innerBorder);
        headerLabel.setText(LocalizedText.translateKey("Define Formulas to calculate Register Values"));
        closeButton.setText(LocalizedText.translateKey("Close"));
        closeButton.addActionListener(new CloseButtonListener(this));
        setValueLabel.setBorder(topBorder);
        setValueLabel.setText(LocalizedText.translateKey("Set Value"));
        buttonGridPanel.setLayout(buttonGridLayout);
        setValuePanel.setLayout(setValueLayout);
        newButton.setText(LocalizedText.translateKey("New"));
        newButton.addActionListener( new NewRowListener(this));
        deleteButton.setText(LocalizedText.translateKey("Delete"));
        deleteButton.addActionListener(new DeleteRowListener(this));
        buttonGridLayout.setColumns(1);
        buttonGridLayout.setHgap(4);
        // Five rows in one column hold the five components added below: new, delete, spacer, up
        // and down.
        buttonGridLayout.setRows(5);
        buttonGridLayout.setVgap(4);
        // Closing through the window frame disposes the dialog without copying the expression
        // field, unlike the Close button.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setTitle(LocalizedText.translateKey("Configure Calculation"));
        this.getContentPane().setLayout(contentLayout);
        // Pressing Enter in the field applies the formula but leaves the dialog open.
        expressionField.addActionListener(new ExpressionListener(this));
        // Starts disabled, since no row is selected yet.
        moveUpButton.setEnabled(false);
        moveUpButton.setText("^^");
        moveUpButton.addActionListener(new FormulaMoveUpListener(this));
        moveDownButton.setEnabled(false);
        moveDownButton.setText("vv");
        moveDownButton.addActionListener(new FormulaMoveDownListener(this));
        spacerLabel.setText(" ");
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 20, 13));
        mainPanel.add(expressionField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 137, 8));
        // The negative internal padding shrinks the scroll pane's requested size, so the weights
        // and BOTH fill decide how much space it takes.
        mainPanel.add(tableScroll, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), -253, -253));
        mainPanel.add(setValuePanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 5));
        buttonGridPanel.add(newButton, null);
        buttonGridPanel.add(deleteButton, null);
        buttonGridPanel.add(spacerLabel, null);
        buttonGridPanel.add(moveUpButton, null);
        buttonGridPanel.add(moveDownButton, null);
        setValuePanel.add(setValueLabel, BorderLayout.NORTH);
        setValuePanel.add(buttonGridPanel, BorderLayout.CENTER);
        this.getContentPane().add(headerLabel, BorderLayout.NORTH);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(closeButton, null);
        tableScroll.getViewport().add(table, null);

        // This location is only a default. RegisterSlider.showConfigDialog moves the dialog next to the
        // slider before showing it.
        this.setSize(new Dimension(525, 312));
        this.setLocation(200, 200);
        
        // Runs after the field is created and placed, and overwrites the placeholder text.
        expressionField.setText( parameter.target.getFormula());
        
        // The model wraps parameter.formulas itself, so row edits and listener changes act on the
        // parameter's own vector.
        tableModel = new FormulaTableModel(this, parameter.formulas);
        table.setModel( tableModel);
        // Keeps the move buttons in step with the selection.
        table.getSelectionModel().addListSelectionListener( new SelectionListener(this));
    }
}
