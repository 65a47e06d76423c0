package galrefen;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Abstract class for the setting entry panels in object settings dialog<br>
 *
 * There is a new Panel for every application specific setting of
 * a design object
 */
public abstract class SettingEntryPanel extends JPanel
{
	private JLabel label = new JLabel();
	private JPanel contentPanel = new JPanel();
	private Component editor;
	private BorderLayout borderLayout = new BorderLayout();
	private CardLayout cardLayout = new CardLayout();
	public int index;

	/** c'tor */
	public SettingEntryPanel()
	{
	}

	/**
	 * c'tor with index
	 *
	 * @param i int array index (entries)
	 */
	public SettingEntryPanel(int i)
	{
		this.index = i;
		try
		{
			initialize();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * c'tor without index
	 *
	 * @param p byte unused
	 */
	public SettingEntryPanel(byte p)
	{
		try
		{
			initialize();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * create editor components and add to panel
	 */
	public final void initialize()
	{
		contentPanel.setLayout(borderLayout);
		label.setText(getLabelText());
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setPreferredSize(new Dimension(100, 14));
		label.setMinimumSize(new Dimension(100, 14));
		label.setMaximumSize(new Dimension(100, 14));
		// Called from the superclass constructor, so subclass fields are not yet initialised when
		// createEditor and getLabelText run.
		this.editor = createEditor();
		Component unit;
		// A null extra component leaves the east side empty.
		if((unit = createExtraComponent()) != null)
			contentPanel.add(unit, BorderLayout.EAST);
		borderLayout.setHgap(3);
		borderLayout.setVgap(3);
		this.setLayout(cardLayout);
		contentPanel.add(label, BorderLayout.WEST);
		contentPanel.add(editor, BorderLayout.CENTER);
		this.add(contentPanel, "PanelEntry");
	}

	/**
	 * set settings or values
	 *
	 * @param target Component
	 */
	public abstract void apply(Component target);

	public abstract String getLabelText();

	public abstract Component createEditor();

	public abstract Component createExtraComponent();
}
