/*
 * Shows one image from a list of value-to-image items, chooses that image from the number passed
 * to setScale, and sets its bound WidgetParameter when clicked outside edit mode.
 * SwitchPressListener calls activate on a press unless highlighted is set by setEditable; in that
 * case presses, like all drags through SwitchDragForwarder, go to the parent ContainerPanel.
 * getXml and setXml write and read position, colour, border, the confirm flag, tooltip, item list
 * and parameter as one UI_OBJECT element. The confirm flag also appears as the single row of the
 * CellGrid interface.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Label that shows the image assigned to the current parameter value; a click
 * sets the parameter.
 */
public final class SwitchImageLabel extends JLabel implements IntProperty, VectorHolder, OpaqueComponent, LocalizedTextAccessor, CellGrid, XmlPersistable {
	/**
	 * Set through setSelected; it only picks the frame colour that is painted while highlighted.
	 */
	private boolean selected = false;
	/**
	 * Edit-mode flag, package-visible because SwitchPressListener reads it to decide between
	 * activating and forwarding a press.
	 */
	boolean highlighted = false;
	private WidgetParameter parameter;
	/**
	 * Holds 0, 1 or 2 as applied by setLevel; other values are stored and saved but leave the
	 * border unchanged.
	 */
	private int borderStyle = 0;
	/**
	 * Raw XML item elements; setScale reads the Value and Name attributes of each one.
	 */
	private Vector items = new Vector();
	/**
	 * When true, activate asks for confirmation before changing the parameter.
	 */
	private boolean askConfirm = false;
	private LocalizedText tooltip = new LocalizedText();

	/**
	 * Starts with a parameter named R99 that is marked forced; setXml later unregisters it and
	 * builds the one described in the file.
	 */
	public SwitchImageLabel() {
		try {
			SwitchImageLabel button = this;
			button.addMouseListener(new SwitchPressListener(button));

			button.addMouseMotionListener(new SwitchDragForwarder(button));
			button.setEnabled(true);
			button.parameter = new WidgetParameter(button, "R99");
			button.parameter.forced = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In edit mode this draws a one-pixel frame and fills a 30 by 15 tab in the bottom-right
	 * corner over the image, blue when selected and gray otherwise; on a 100 by 60 label the tab
	 * covers x 70 to 99 and y 45 to 59.
	 */
	@Override
	public final void paint(Graphics graphics) {
		SwitchImageLabel button = this;
		Graphics g = graphics;
		super.paint(g);
		if (button.highlighted) {
			Dimension dim = button.getSize();
			if (button.selected)
				g.setColor(Color.blue);
			else
				g.setColor(Color.gray);
			g.drawRect(0, 0, dim.width - 1, dim.height - 1);
			g.fillRect(dim.width - 30, dim.height - 15, 30, 15);
		}
	}

	public final void setSelected(boolean selected) {
		SwitchImageLabel button = this;
		boolean flag = selected;
		button.selected = flag;
		button.repaint();
	}

	public final void setEditable(boolean flag) {
		SwitchImageLabel button = this;
		button.highlighted = flag;
		button.repaint();
	}

	public final IXMLElement getXml() {
		SwitchImageLabel button = this;
		IXMLElement ui = new XMLElement("UI_OBJECT");
		ui.setAttribute("Type", "SwitchImage");
		XMLElement pos = new XMLElement("POSITION");
		pos.setAttribute("x", "" + button.getBounds().x);
		pos.setAttribute("y", "" + button.getBounds().y);
		pos.setAttribute("Width", "" + button.getBounds().width);
		pos.setAttribute("Height", "" + button.getBounds().height);
		ui.addChild(pos);
		XMLElement color = new XMLElement("COLOR");
		// getRGB packs alpha into the top byte, so an opaque colour gives eight hex digits and
		// dropping the first two leaves RRGGBB; white 0xFFFFFFFF is written as #ffffff, which
		// Color.decode in setXml reads back.
		color.setAttribute("rgb", "#"
				+ Integer.toHexString(button.getBackground().getRGB())
						.substring(2));
		color.setAttribute("Opaque", button.isOpaque() ? "True" : "False");
		ui.addChild(color);
		XMLElement config = new XMLElement("SETTINGS");
		config.setAttribute("Border", "" + button.borderStyle);
		config.setAttribute("Nachfrage", "" + button.askConfirm);
		ui.addChild(config);
		XMLElement notice = new XMLElement("TOOLTIP");
		notice.setAttribute("Value", button.tooltip.text);
		button.tooltip.saveToXml(notice);
		ui.addChild(notice);
		// The stored item elements are added as they are, without being rebuilt.
		IXMLElement list = new XMLElement("ITEMS");
		for (int i = 0; i < button.items.size(); i++) {
			list.addChild((IXMLElement) button.items.get(i));
		}
		ui.addChild(list);
		// Child components that are not XmlPersistable fail the cast and are skipped by the empty
		// catch.
		Component[] components = button.getComponents();
		for (int i = 0; i < components.length; i++) {
			try {
				XmlPersistable persistable = (XmlPersistable) components[i];
				ui.addChild(persistable.getXml());
			} catch (Exception e) {
			}
		}
		ui.addChild(button.parameter.toXml());
		return ui;
	}

	/**
	 * einlesen von XML
	 */
	public final void setXml(IXMLElement xmlElement) {
		// Each section sits in its own try block, so a missing or malformed element leaves that
		// setting unchanged and the later sections still run.
		SwitchImageLabel button = this;
		IXMLElement object = xmlElement;
		try {
			IXMLElement pos = object.getFirstChildNamed("POSITION");
			// Every stored value is multiplied by CMainClass.scaleFactor, and missing attributes fall back
			// to 0 and 100.
			button.setBounds((int) (pos.getAttribute("x", 0) * CMainClass.scaleFactor),
					(int) (pos.getAttribute("y", 0) * CMainClass.scaleFactor),
					(int) (pos.getAttribute("Width", 100) * CMainClass.scaleFactor),
					(int) (pos.getAttribute("Height", 100) * CMainClass.scaleFactor));
		} catch (Exception e2) {
		}
		try {
			IXMLElement color = object.getFirstChildNamed("COLOR");
			Color c = Color.decode(color.getAttribute("rgb", "#000000"));
			button.setBackground(c);
			button.setOpaque(color.getAttribute("Opaque", "True").equalsIgnoreCase("True"));
		} catch (Exception e1) {
		}
		try {
			// The item list is replaced before reading, so an absent ITEMS element leaves the
			// label with no items.
			button.items = new Vector();
			IXMLElement list = object.getFirstChildNamed("ITEMS");
			if (list != null)
				for (int i = 0; i < list.getChildrenCount(); i++) {
					IXMLElement item = list.getChildAtIndex(i);
					button.items.add(item);
				}
		} catch (NumberFormatException e) {
		}
		try {
			IXMLElement par = object.getFirstChildNamed("PARAMETER");
			// The old parameter is unregistered before it is replaced, and the new one is marked
			// forced like the constructor's.
			button.parameter.unregister();
			button.parameter = new WidgetParameter(button, par);
			button.parameter.forced = true;
		} catch (Exception e3) {
		}
		try {
			IXMLElement notice = object.getFirstChildNamed("TOOLTIP");
			// A TOOLTIP without a Value attribute falls back to the text Label.
			button.tooltip = new LocalizedText(notice, notice.getAttribute("Value",
					"Label"));
			button.setToolTipText(LocalizedText.formatHelpText(button.tooltip
					.translate()));
		} catch (Exception e3) {
		}
		try {
			IXMLElement config = object.getFirstChildNamed("SETTINGS");
			button.setLevel(config.getAttribute("Border", 0));
			if (config.getAttribute("Nachfrage", "false").equalsIgnoreCase("true"))
				button.askConfirm = true;
			else
				button.askConfirm = false;
		} catch (Exception e3) {
		}
		// Runs after all sections, on whichever parameter is now in place.
		button.parameter.recalculate();
	}

	public final void activate() {
		boolean proceed = true;
		if (askConfirm) {
			// Cancel or closing the dialog leaves the parameter unchanged.
			int value = JOptionPane.showConfirmDialog(this, LocalizedText
					.translateKey("Change"), LocalizedText
					.translateKey("Warning"), JOptionPane.OK_CANCEL_OPTION);
			proceed = value == JOptionPane.OK_OPTION;
		}
		// The repaint below runs whether or not the parameter changed.
		if (proceed)
			parameter.evaluate(1.0);
		repaint();
	}

	/**
	 * The factor is rounded and compared with each item's integer Value, so 2.4 picks an item with
	 * Value 2. Every match loads its icon in turn, so with duplicates the last one wins; with no
	 * match the icon stays as it was.
	 */
	public final void setScale(float factor) {
		for (int i = 0; i < items.size(); i++) {
			if (Math.round(factor) == ((IXMLElement) items.get(i)).getAttribute("Value",
					0)) {
				String path = ((IXMLElement) items.get(i)).getAttribute("Name", "");
				// Item names are paths relative to CMainClass.dataDir.
				setIcon(new ImageIcon(CMainClass.dataDir + File.separator + path));
				repaint();
			}
		}
	}

	/**
	 * The dialog opens 100 pixels to the right of and 30 above the label's screen position; the
	 * cast requires the root pane to sit in a JFrame.
	 */
	public final void showConfigDialog() {
		ConfigDialog dialog = new ConfigDialog((JFrame) getRootPane()
				.getParent(), parameter);
		Point pos = getLocationOnScreen();
		dialog.setLocation(pos.x + 100, pos.y - 30);
		dialog.setVisible(true);
	}

	public final void unregister() {
		parameter.unregister();
	}

	public final void showSettingsDialog() {
		ObjectSettingsDialog dialog = new ObjectSettingsDialog((JFrame) getRootPane()
				.getParent(), this);
		Point pos = getLocationOnScreen();
		dialog.setLocation(pos.x + 100, pos.y - 30);
		dialog.setVisible(true);
	}

	/**
	 * Keeps the given Vector itself, so later changes the caller makes to it show up here.
	 */
	public final void setItems(Vector items2) {
		items = items2;
	}

	public final Vector getItems() {
		return items;
	}

	public final String getItemsLabel() {
		return LocalizedText.translateKey("List of Values");
	}

	/**
	 * Sets no border for 0, a dark gray line for 1 and a lowered bevel for 2; any other level is
	 * stored without touching the border.
	 */
	public final void setLevel(int level) {
		borderStyle = level;
		switch (level) {
		case 0:
			setBorder(null);
			break;
		case 1:
			setBorder(BorderFactory.createLineBorder(Color.darkGray));
			break;
		case 2:
			setBorder(BorderFactory.createLoweredBevelBorder());
			break;
		}
	}

	public final int getLevel() {
		return borderStyle;
	}

	public final boolean isContentOpaque() {
		return isOpaque();
	}

	@Override
	public final void setOpaque(boolean flag) {
		super.setOpaque(flag);
	}

	/**
	 * The row index is ignored; any nonzero x turns confirmation on, so 1 and -1 both set it.
	 */
	public final void setCellValue(int i, int x) {
		if (x == 0)
			askConfirm = false;
		else
			askConfirm = true;
	}

	public final int getCellValue(int i) {
		if (askConfirm)
			return 1;
		else
			return 0;
	}

	public final int getRowCount() {
		return 1;
	}

	/**
	 * The only row name, returned for every index.
	 */
	public final String getRowName(int i) {
		return "Nachfrage?";
	}

	public final LocalizedText getTextValue() {
		return tooltip;
	}

	/**
	 * Also refreshes the shown tooltip through LocalizedText.formatHelpText.
	 */
	public final void setTextValue(LocalizedText notice) {
		tooltip = notice;
		setToolTipText(LocalizedText.formatHelpText(tooltip.translate()));
	}
}
