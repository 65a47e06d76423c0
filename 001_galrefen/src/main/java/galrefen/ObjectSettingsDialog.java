/*
 * Builds an editor dialog for one target component. jbInit picks a list of SettingEntryPanel
 * editors from the target's runtime type, stacks them in a scrollable grid and keeps the list in
 * the package-visible entries vector. OK (SettingsOkListener) calls apply(target) on each entry in
 * list order and disposes the dialog; Cancel and the close box dispose it without applying
 * anything. The type checks form one if-else chain in which the first match wins, followed by
 * independent checks that add extra entries for further interfaces.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Object Settings Dialog<br>
 * <br>
 * shows one entry panel per editable setting of a design object
 */
public final class ObjectSettingsDialog extends JDialog
{
	private JScrollPane scrollPane = new JScrollPane();
	private JPanel entryPanel = new JPanel();

	private GridLayout entryLayout = new GridLayout();
	private JPanel buttonPanel = new JPanel();
	private JButton okButton = new JButton();
	/**
	 * The component being edited; package-visible because SettingsOkListener passes it to every
	 * entry's apply.
	 */
	Component target;
	private Border border;
	/**
	 * SettingEntryPanel instances in display and apply order. Any object put here must extend
	 * SettingEntryPanel, or the casts in jbInit and SettingsOkListener fail.
	 */
	Vector entries = new Vector();
	private JButton cancelButton = new JButton();

	/**
	 * c'tor
	 *
	 * @param parent Component
	 * @param owner Frame
	 */
	public ObjectSettingsDialog(JFrame owner, Component parent)
	{
		super(owner);
		// target must be set before jbInit runs, since jbInit chooses the entries from it. An
		// exception in jbInit is only printed, leaving a partly built dialog.
		this.target = parent;
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * build all components
	 *
	 **/
	private void jbInit()
	{
		Border etchedBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white,
			Color.white,
			new Color(103, 101, 98), new Color(148, 145, 140));
		// Border for the entry panel: a one-pixel line in the system text colour around a
		// two-pixel inner margin.
		border = BorderFactory.createCompoundBorder(BorderFactory.
			createLineBorder(SystemColor.
			controlText, 1),
			BorderFactory.createEmptyBorder(2, 2, 2, 2));
		Border errorBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		entryPanel.setLayout(entryLayout);
		entryLayout.setHgap(3);
		// With 20 rows and no fixed column count, GridLayout keeps 20 equal row slots and adds a
		// column for each further 20 entries. For example, 4 entries fill 4 of 20 slots, and 25
		// entries use 2 columns.
		entryLayout.setRows(20);
		entryLayout.setVgap(3);
		okButton.setText(LocalizedText.translateKey("Ok"));
		okButton.addActionListener(new SettingsOkListener(this));
		// Closing the window disposes it like Cancel, so no entry is applied.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(true);
		this.setTitle(LocalizedText.translateKey("Settings for Ui Object"));
		entryPanel.setBorder(border);
		cancelButton.setText(LocalizedText.translateKey("Cancel"));
		cancelButton.addActionListener(new SettingsCancelListener(this));
		this.getContentPane().add(scrollPane, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(cancelButton, null);
		buttonPanel.add(okButton, null);
		scrollPane.getViewport().add(entryPanel, null);
		setSize(400,250);
		// Only the first branch whose class or interface matches the target adds entries, so a
		// type that satisfies several checks gets only the earlier branch. A new widget type must
		// be placed before any broader type it also matches, for example JPanel. Types that reach
		// an empty branch still get the interface-based entries after the chain.
		if(LineWidget.class.isInstance(target))
		{
			entries.add(new ColorSelectorRow(target,false));
			entries.add(new ColorSelectorRow(target,true));
			entries.add(new ComboEditor(target,ComboEditor.LINETYPE));
			entries.add(new ComboEditor(target,ComboEditor.BACKGROUND));
		}
		else if ((CurveWidget.class.isInstance(target)) ||
			XyGraph.class.isInstance(target))
		{
			// no type specific entries
		}
		else if(BarWidget.class.isInstance(target))
		{
			entries.add(new ColorSelectorRow(target,false));
			entries.add(new ColorSelectorRow(target,true));
			entries.add(new TextEditor(this,target,2));
			entries.add(new ComboEditor(target,ComboEditor.DIRECTION));
		}
		else if(Graph.class.isInstance(target))
		{
			entries.add(new ColorSelectorRow(target,false));
			entries.add(new ColorSelectorRow(target,true));
		}
		else if(NeedleGauge.class.isInstance(target))
		{
			entries.add(new ColorSelectorRow(target,false));
			entries.add(new ColorSelectorRow(target,true));
		}
		else if(TransientGraphPanel.class.isInstance(target))
		{
			// no type specific entries
		}
		else if(ShapeButton.class.isInstance(target))
		{
			entries.add(new ColorSelectorRow(target,false));
			entries.add(new ColorSelectorRow(target,true));
			// Text and font editors are added only when the target also implements the matching
			// holder interface.
			if(LocalizedTextHolder.class.isInstance(target))
				entries.add(new TextEditor(this,target,1));
			entries.add(new ComboEditor(target,ComboEditor.BORDERTYPE));
			if(FontHolder.class.isInstance(target))
				entries.add(new FontEditor(target));
			entries.add(new ComboEditor(target,ComboEditor.BACKGROUND));
			entries.add(new ComboEditor(target,ComboEditor.ALIGNMENT));
			entries.add(new TextEditor(this,target,2));
		}
		else if(JPanel.class.isInstance(target))
		{
			entries.add(new ColorSelectorRow(target,false));
			entries.add(new ComboEditor(target,ComboEditor.BORDERTYPE));
			entries.add(new ComboEditor(target,ComboEditor.BACKGROUND));
		}
		else if(JSlider.class.isInstance(target))
		{
			entries.add(new ColorSelectorRow(target,false));
			entries.add(new ComboEditor(target,ComboEditor.DIRECTION));
			entries.add(new ComboEditor(target,ComboEditor.BACKGROUND));
			entries.add(new TextEditor(this, target, 2));
		}
		else if(JButton.class.isInstance(target))
		{
			entries.add(new ColorSelectorRow(target,false));
			entries.add(new TextEditor(this, target, 1));
			entries.add(new FontEditor(target));
			entries.add(new ComboEditor(target,ComboEditor.BACKGROUND));
			entries.add(new TextEditor(this, target, 2));
		}
		else if(JCheckBox.class.isInstance(target))
		{
			entries.add(new ColorSelectorRow(target,false));
			entries.add(new TextEditor(this, target, 1));
			entries.add(new FontEditor(target));
			entries.add(new ComboEditor(target,ComboEditor.BACKGROUND));
			entries.add(new TextEditor(this, target, 2));
		}
		else if(JComboBox.class.isInstance(target))
		{
			entries.add(new ColorSelectorRow(target,false));
			entries.add(new FontEditor(target));
			entries.add(new TextEditor(this, target, 2));
		}
		else if(NumericField.class.isInstance(target))
		{
			entries.add(new ColorSelectorRow(target,false));
			if(FontHolder.class.isInstance(target))
				entries.add(new FontEditor(target));
			entries.add(new TextEditor(this,target,2));
		}
		else if(JTextField.class.isInstance(target))
		{
			entries.add(new ColorSelectorRow(target,false));
			if(FontHolder.class.isInstance(target))
				entries.add(new FontEditor(target));
			entries.add(new ComboEditor(target,ComboEditor.BACKGROUND));
			entries.add(new ComboEditor(target,ComboEditor.BORDERTYPE));
		}
		else if(MultiFieldWidget.class.isInstance(target))
		{
			entries.add(new ColorSelectorRow(target,false));
			entries.add(new ColorSelectorRow(target,true));
			entries.add(new TextEditor(this,target,1));
			if(FontHolder.class.isInstance(target))
				entries.add(new FontEditor(target));
			entries.add(new ComboEditor(target,ComboEditor.BACKGROUND));
			entries.add(new ComboEditor(target,ComboEditor.BORDERTYPE));
		}

		// The checks from here on are independent of the chain above, so any target can receive
		// these entries in addition to its type-specific ones.
		if(StringHolder.class.isInstance(target))
			entries.add(new ImageEditor(target));

		if(CellGrid.class.isInstance(target))
		{
			// One IntEditor per grid row, indices 0 to getRowCount() - 1; a grid with zero rows
			// adds none.
			for(int i=0;i<((CellGrid)target).getRowCount();i++)
				entries.add(new IntEditor(target,i));
		}
		if(VectorHolder.class.isInstance(target))
		{
			// a single entry for index 0
			for(int i=0;i<=0;i++)
				entries.add(new DialogEditor(this,target,0));
		}
		// Entries are added to the grid in list order, the same order in which OK applies them.
		for(int a=0;a<entries.size();a++)
		{
			SettingEntryPanel pane = (SettingEntryPanel)entries.get(a);
			entryPanel.add(pane);
		}

	}

}
