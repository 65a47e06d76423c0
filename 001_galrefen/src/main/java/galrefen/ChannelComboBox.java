/*
 * Provides a drop-down design widget whose entries are XML elements carrying a Value and a Name,
 * tied to a WidgetParameter. Picking an entry sends its Value to the parameter through
 * handleSelectionChange, while setScale does the reverse and selects the entry that matches an
 * incoming value. The updating flag keeps these two paths from triggering each other. getXml and
 * setXml save and restore position, colour, font, tooltip, the channel-selector setting, the entry
 * list and the parameter. When the setting is 1, setItems appends to each entry the names of the
 * channel parameters whose current value equals that entry's Value, and handleMessage rebuilds
 * those labels.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public final class ChannelComboBox extends JComboBox implements FontHolder,
		VectorHolder, LocalizedTextAccessor, CellGrid, XmlPersistable,
		MessageHandler {
	/**
	 * Design-mode selection mark, drawn by paint as a blue outline; it is not the combo's chosen
	 * entry.
	 */
	private boolean selected = false;

	private boolean designMode = false;

	private WidgetParameter parameter = null;

	/**
	 * True while the code itself changes the selection or rebuilds the list, so action events and
	 * messages raised meanwhile are ignored.
	 */
	private boolean updating = false;

	/**
	 * Raw XML entries, index-aligned with the combo's displayed items; each entry's Value
	 * attribute is what gets sent to the parameter.
	 */
	private Vector items = new Vector();

	private LocalizedText tooltip = new LocalizedText();

	/**
	 * 1 turns on the channel-name suffixes in setItems, any other value shows the plain Name;
	 * edited through the CellGrid methods and saved as ChannelSelector.
	 */
	private int setting = 0;

	// parameter ids of the channel assignments, in the order of channelNames
	private int channelIds[] = { 210, 211, 212, 213, 214, 215, 216, 236, 239 };

	private String channelNames[] = { "Collective", "Aileron", "Elevator",
			"Tail", "ESC", "AUX", "AUX2", "Throttle", "Preset" };

	/**
	 * Leaves a 3-pixel margin on the left side only.
	 */
	public final Insets getInsets() {
		return new Insets(0, 3, 0, 0);
	}

	/**
	 * This is the default constructor
	 */
	public ChannelComboBox() {

		super();
		try {
			initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void paint(final Graphics g) {
		super.paint(g);
		// In design mode, draws an outline and a filled 30 by 15 block in the bottom-right corner,
		// blue when selected and gray otherwise.
		if (designMode) {
			Dimension d = getSize();
			if (selected) {
				g.setColor(Color.blue);

			} else {
				g.setColor(Color.gray);
			}
			g.drawRect(0, 0, d.width - 1, d.height - 1);
			g.fillRect(d.width - 30, d.height - 15, 30, 15);

		}
	}

	public final void setSelected(final boolean selected) {
		this.selected = selected;
		repaint();

	}

	/**
	 * Does not make the combo editable; it only switches the design-mode drawing.
	 */
	public final void setEditable(final boolean val) {
		designMode = val;
		repaint();
	}

	public final IXMLElement getXml() {
		final IXMLElement element = new XMLElement("UI_OBJECT");
		element.setAttribute("Type", "Combo");

		final IXMLElement position = new XMLElement("POSITION");

		position.setAttribute("x", ""
				+ this.getBounds().x);
		position.setAttribute("y", ""
				+ this.getBounds().y);
		position.setAttribute("Width", ""
				+ this.getBounds().width);
		position.setAttribute("Height", ""
				+ this.getBounds().height);
		element.addChild(position);

		final IXMLElement color = new XMLElement("COLOR");
		// getRGB gives ARGB, so for an opaque colour the hex string has eight digits and dropping
		// the first two leaves RRGGBB, e.g. opaque red 0xFFFF0000 becomes "#ff0000".
		color.setAttribute("rgb", "#"
				+ Integer.toHexString(getBackground().getRGB()).substring(
						2));
		element.addChild(color);

		final IXMLElement xmlfont = new XMLElement("FONT");
		xmlfont.setAttribute("Name", ""
				+ getFont().getName());
		xmlfont.setAttribute("Style", ""
				+ getFont().getStyle());
		xmlfont.setAttribute("Size", ""
				+ getFont().getSize());
		element.addChild(xmlfont);

		final XMLElement xmltooltip = new XMLElement("TOOLTIP");
		xmltooltip.setAttribute("Value", tooltip.text);
		tooltip.saveToXml(xmltooltip);
		element.addChild(xmltooltip);

		final IXMLElement xmlselector = new XMLElement("SETTINGS");
		xmlselector.setAttribute("ChannelSelector", ""
				+ setting);
		element.addChild(xmlselector);

		// The stored entry elements themselves become the children of ITEMS.
		final IXMLElement items = new XMLElement("ITEMS");
		for (int i = 0; i < this.items.size(); i++) {
			items.addChild((IXMLElement) this.items.get(i));
		}
		element.addChild(items);
		Component[] comps = getComponents();
		// Child components that are not XmlPersistable fail the cast, and the exception is
		// swallowed so they are skipped.
		for (int i = 0; i < comps.length; i++) {
			try {
				element.addChild(((XmlPersistable) comps[i]).getXml());
			} catch (Exception e) {
			}

		}
		element.addChild(parameter.toXml());
		return element;
	}

	public final void setXml(IXMLElement child) {
		// Each section is read in its own try block, so a missing child (null from
		// getFirstChildNamed) only skips that section. SETTINGS is read before ITEMS so setItems
		// builds the labels with the loaded setting.
		try {
			final IXMLElement xmlsettings = child.getFirstChildNamed("SETTINGS");
			this.setting = xmlsettings.getAttribute("ChannelSelector", 0);
		} catch (Exception e) {
		}
		try {
			final IXMLElement xmlboundings = child.getFirstChildNamed("POSITION");
			// Stored coordinates are multiplied by CMainClass.scaleFactor and truncated, e.g. x
			// 100 with a factor of 1.5 gives 150; a missing width or height defaults to 100.
			setBounds((int) (xmlboundings.getAttribute("x", 0) * CMainClass.scaleFactor),
					(int) (xmlboundings.getAttribute("y", 0) * CMainClass.scaleFactor),
					(int) (xmlboundings.getAttribute("Width", 100) * CMainClass.scaleFactor),
					(int) (xmlboundings.getAttribute("Height", 100) * CMainClass.scaleFactor));
		} catch (Exception e) {
		}
		try {
			final IXMLElement color = child.getFirstChildNamed("COLOR");
			setBackground(Color.decode(color.getAttribute("rgb", "#000000")));
		} catch (Exception enfe) {
		}
		try {
			// The list is cleared first, so when ITEMS is absent the combo ends up empty.
			removeAllItems();
			Vector vect = new Vector();
			IXMLElement itemsel = child.getFirstChildNamed("ITEMS");
			if (itemsel != null) {
				for (int i = 0; i < itemsel.getChildrenCount(); i++) {
					itemsel.getChildAtIndex(i);

					vect.add(itemsel.getChildAtIndex(i));
				}
				setItems(vect);
			}
		} catch (NumberFormatException e1) {
		}
		try {
			final IXMLElement xmlfont = child.getFirstChildNamed("FONT");
			setFont(new Font(xmlfont.getAttribute("Name", ""),
					xmlfont.getAttribute("Style", 0), xmlfont.getAttribute("Size", 0)));
		} catch (Exception e) {
		}
		try {
			final IXMLElement el = child
					.getFirstChildNamed("TOOLTIP");
			tooltip = new LocalizedText(el, el.getAttribute("Value",
					"Label"));
			setToolTipText(LocalizedText.formatHelpText(tooltip.translate()));
		} catch (Exception e) {
		}
		try {
			final IXMLElement el = child
					.getFirstChildNamed("PARAMETER");
			// The old parameter is unregistered before it is replaced by one built from the
			// PARAMETER element.
			parameter.unregister();
			parameter = new WidgetParameter(this, el);
		} catch (Exception e) {
		}
		// Runs whether or not a PARAMETER element was found.
		parameter.recalculate();
	}

	/**
	 * This method initializes this
	 * 
	 */

	private void initialize() {
		this.addMouseListener(new ComboPressForwarder(this));
		addMouseMotionListener(new ComboDragForwarder(this));
		setEnabled(true);
		addActionListener(new ComboActionListener(this));
		parameter = new WidgetParameter(this, "R99");
		// Registers the combo with every channel parameter that exists; ids with no parameter are
		// skipped.
		for (int i = 0; i < channelIds.length; i++) {
			Parameter deffi = Parameter.findById(channelIds[i]);
			if (deffi != null)
				deffi.addBinding(this, 99);
		}
	}

	/**
	 * Called by ComboActionListener; ignored while updating, and when nothing is selected (index
	 * -1) or the index lies outside the entry list.
	 */
	final void handleSelectionChange() {
		if (updating)
			return;
		int id = getSelectedIndex();
		if (id < 0 || id >= items.size())
			return;
		// An entry without a Value attribute sends 0.
		int value = ((IXMLElement) items.get(id)).getAttribute("Value", 0);
		parameter.evaluate(value);

	}

	/**
	 * Selects the entry whose Value equals the rounded input, e.g. 2.6 rounds to 3; if several
	 * match the last one wins, and if none matches the selection stays as it was.
	 */
	public final void setScale(final float x) {
		updating = true;
		for (int i = 0; i < items.size(); i++) {
			if (Math.round(x) == ((IXMLElement) items.get(i)).getAttribute("Value",
					0)) {
				setSelectedIndex(i);
			}
		}
		revalidate();
		repaint();
		updating = false;

	}

	public final void showConfigDialog() {
		final ConfigDialog dialog = new ConfigDialog(
				(JFrame) getRootPane().getParent(), parameter);
		final Point location = getLocationOnScreen();
		dialog.setLocation(location.x + 100, location.y - 30);
		dialog.setVisible(true);
	}

	public final void unregister() {
		parameter.unregister();
	}

	public final void showSettingsDialog() {
		final ObjectSettingsDialog dialog = new ObjectSettingsDialog(
				(JFrame) getRootPane().getParent(), this);
		final Point location = getLocationOnScreen();
		dialog.setLocation(location.x + 100, location.y - 30);
		dialog.setVisible(true);
	}

	/**
	 * The previous selected index is restored if it still fits the new list, so a rebuild with the
	 * same entries keeps the user's choice.
	 */
	public final void setItems(final Vector items) {
		int selected = this.getSelectedIndex();
		// The Vector is kept by reference, so getItems hands back this same object.
		this.items = items;
		removeAllItems();
		updating = true;
		for (int i = 0; i < items.size(); i++) {
			int value = 0;
			IXMLElement xmlel = (IXMLElement) items.get(i);

			// Example: an entry named "Mode A" with Value 2, while the Aileron and Tail parameters
			// both hold 2, is shown as "Mode A | Aileron | Tail", with the channel names
			// translated. Negative Values get no suffix.
			if (setting == 1) {
				value = xmlel.getAttribute("Value", 0);
				String label = xmlel.getAttribute("Name", "");
				// append the names of the channels currently assigned to this value

				Parameter def = null;
				if (value >= 0) {
					for (int j = 0; j < channelIds.length; j++) {
						def = Parameter.findById(channelIds[j]);
						// a channel that is not defined is skipped, as in initialize
						if (def != null && def.value == value) {
							label += " | "
									+ LocalizedText.translateKey(channelNames[j]);
						}
					}
				}
				addItem(new LocalizedText(xmlel, label));
			} else {
				addItem(new LocalizedText(xmlel, xmlel.getAttribute("Name",
						"")));
			}
		}
		if (selected >= 0 && selected < getItemCount()) {
			setSelectedIndex(selected);
		}
		updating = false;
	}

	public final Vector getItems() {
		return items;
	}

	public final String getItemsLabel() {
		return LocalizedText.translateKey("List of Values");
	}

	public final void setContentFont(final Font f) {
		setFont(f);
	}

	public final Font getContentFont() {
		return getFont();
	}

	public final LocalizedText getTextValue() {
		return tooltip;
	}

	public final void setTextValue(LocalizedText text) {
		tooltip = text;
		setToolTipText(LocalizedText.formatHelpText(this.tooltip.translate()));
	}

	/**
	 * Rebuilds the labels from the same entries so the channel suffixes follow the current
	 * parameter values; skipped while a rebuild or scale update is already under way.
	 */
	public final void handleMessage(AdjustmentParameter adj) {
		if (updating)
			return;
		setItems(items);
	}

	/**
	 * A single-row grid: the id is ignored, and a new setting changes the labels only on the next
	 * setItems.
	 */
	public final void setCellValue(final int id, final int value) {
		setting = value;
	}

	public final int getCellValue(final int id) {
		return setting;
	}

	public final int getRowCount() {
		return 1;
	}

	public final String getRowName(final int id) {
		return "Is a Channel Selector";
	}

}
