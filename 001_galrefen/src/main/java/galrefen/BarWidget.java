/*
 * Draws a numeric value as a filled bar inside a bordered box, horizontal or vertical, and lets an
 * editing surface select, move, configure and save it. A WidgetParameter owns the link to the
 * underlying value and pushes numbers in through setScale, which stores the rounded value and
 * repaints. The min..max range can be edited through the two-row cell grid or restored from XML,
 * and getXml and setXml use the same element names, so a saved layout can be read back. Mouse
 * presses and drags are relayed to the parent panel, which handles them.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JFrame;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class BarWidget
	extends JButton
	implements Orientable, LocalizedTextAccessor, CellGrid, XmlPersistable {

	/**
	 * Selected widgets get a blue edit frame and unselected ones a gray one; the frame is drawn
	 * only while highlighted (edit mode) is set.
	 */
	private boolean selected = false;
	private boolean highlighted = false;
	private WidgetParameter handler;
	/**
	 * Last value received through setScale, already rounded; paint maps it into the min..max
	 * range.
	 */
	private int value = 0;
	private int minimum = 0;
	private int maximum = 1000;
	private LocalizedText tooltip = new LocalizedText();
	// 0 = horizontal, otherwise vertical
	private int orientation = 1;

	// ===========================================================================================
	//	Constructor
	// ===========================================================================================

	public BarWidget() {
		setOpaque(true);
		setBounds(10, 10, 100, 10);
		setBackground(Color.white);
		addMouseListener(new MouseForwarder(this));
		addMouseMotionListener(new MouseMotionForwarder(this));

		handler = new WidgetParameter(this);
	}

	/**
	 * Returns the distance in pixels from the maximum end of a w-pixel span to i, which reduces to
	 * (maximum - i) * w / (maximum - minimum). Example with range 0..1000 and w = 100: i = 250
	 * gives 750 * 100 / 1000 = 75. Values outside the range give results outside 0..w.
	 */
	private int scaleToPixels(int i, int w) {
		return (maximum - minimum - (i - minimum)) * w / (maximum - minimum);
	}

	public void paint(Graphics g) {
		Rectangle r = getBounds();
		g.setColor(getBackground());
		g.fillRect(0, 0, r.width, r.height);

		// HORIZONTAL
		if (orientation == 0) {
			// Horizontal bars grow from the left, so subtracting from the width turns the distance
			// from the maximum into an x position. With range 0..1000, width 100 and value 250, x
			// = 100 - 75 = 25 and zero = 0, so pixels 0..25 are filled; with range -500..500, zero
			// lands at 50.
			int x = r.width - scaleToPixels(value, r.width);
			int zero = r.width - scaleToPixels(0, r.width);

			if (value > 0) {
				g.setColor(getForeground());
				g.fillRect(zero, 0, x - zero, r.height);
			}
			else {
				// Zero and negative values are filled from x up to the zero line in the inverse of
				// the foreground colour. For value -250, range -500..500 and width 100, x = 25, so
				// pixels 25..50 are filled.
				g.setColor(
					new Color(
						0xFF - getForeground().getRed(),
						0xFF - getForeground().getGreen(),
						0xFF - getForeground().getBlue()));
				g.fillRect(x, 0, zero - x, r.height);
			}

			// Umrandung einziechnen
			g.setColor(Color.darkGray);
			g.drawRect(0, 0, r.width - 1, r.height - 1);

			// Nullinie einziehen
			if (minimum < 0) {
				// The zero line only matters when the range reaches below zero; with minimum 0 the
				// zero position sits on the border.
				g.drawLine(zero, 0, zero, r.height - 1);
			}
		}
		// VERTICAL
		else {
			// Vertical bars grow upward because y is measured from the top. With range 0..1000,
			// height 100 and value 250, y = 75 and zero = 100, so the strip from 75 to 100 is
			// filled.
			int y = scaleToPixels(value, r.height);
			int zero = scaleToPixels(0, r.height);

			if (value > 0) {
				g.setColor(getForeground());
				g.fillRect(0, y, r.width, zero - y);
			}
			else {
				g.setColor(
					new Color(
						0xFF - getForeground().getRed(),
						0xFF - getForeground().getGreen(),
						0xFF - getForeground().getBlue()));
				g.fillRect(0, zero, r.width, y - zero);
			}

			// Umrandung einziechnen
			g.setColor(Color.darkGray);
			g.drawRect(0, 0, r.width - 1, r.height - 1);

			// Nullinie einziehen
			if (minimum < 0) {
				g.drawLine(0, zero, r.width - 1, zero);
			}
		}

		// Im Bearbeitungsmodus Rahmen und Griff zeichnen
		if (highlighted) {
			Dimension d = getSize();
			if (selected)
				g.setColor(Color.blue);
			else
				g.setColor(Color.gray);
			// Edit-mode frame plus a 30 by 15 grab handle in the lower-right corner.
			g.drawRect(0, 0, d.width - 1, d.height - 1);
			g.fillRect(d.width - 30, d.height - 15, 30, 15);
		}
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean aFlag) {
		selected = aFlag;
		repaint();
	}

	public final void setEditable(boolean aFlag) {
		highlighted = aFlag;
		repaint();
	}

	public final IXMLElement getXml() {
		IXMLElement root = new XMLElement("UI_OBJECT");
		root.setAttribute("Type", "Bar");

		// Position
		IXMLElement position = new XMLElement("POSITION");
		position.setAttribute("x", "" + getBounds().x);
		position.setAttribute("y", "" + getBounds().y);
		position.setAttribute("Width", "" + getBounds().width);
		position.setAttribute("Height", "" + getBounds().height);
		// The parameter element goes in before the position; setXml looks children up by name, so
		// their order does not matter there.
		root.addChild(handler.toXml());
		root.addChild(position);


		XMLElement text = new XMLElement("TOOLTIP");
		text.setAttribute("Value", tooltip.text);
		tooltip.saveToXml(text);
		root.addChild(text);

		// Settings
		IXMLElement settings = new XMLElement("SETTINGS");
		settings.setAttribute("Orientation", "" + getOrientation());
		settings.setAttribute("Minimum", "" + minimum);
		settings.setAttribute("Maximum", "" + maximum);
		root.addChild(settings);

		// Farben
		IXMLElement color = new XMLElement("COLOR");
		// getRGB includes the alpha byte, so an opaque colour gives eight hex digits and
		// substring(2) keeps only RRGGBB. White gives ffffffff, which becomes #ffffff.
		color.setAttribute("rgb", "#" + Integer.toHexString(getBackground().getRGB()).substring(2));
		color.setAttribute("f_rgb", "#" + Integer.toHexString(getForeground().getRGB()).substring(2));
		root.addChild(color);

		return root;
	}

	/**
	 * Each section has its own try block, so a missing child or a bad attribute skips only that
	 * section and keeps the current value. Position and size are multiplied by
	 * CMainClass.scaleFactor before they are applied.
	 */
	public final void setXml(IXMLElement root) {
		try {
			IXMLElement position = root.getFirstChildNamed("POSITION");
			setBounds(
				(int) (position.getAttribute("x", 0) * CMainClass.scaleFactor),
				(int) (position.getAttribute("y", 0) * CMainClass.scaleFactor),
				(int) (position.getAttribute("Width", 100) * CMainClass.scaleFactor),
				(int) (position.getAttribute("Height", 100) * CMainClass.scaleFactor)
			);
		}
		catch (Exception e) {
		}

		// Settings
		try {
			IXMLElement settings = root.getFirstChildNamed("SETTINGS");
			setOrientation(settings.getAttribute("Orientation", 1));
			minimum = settings.getAttribute("Minimum", 0);
			maximum = settings.getAttribute("Maximum", 1000);
		}
		catch (Exception e) {
		}

		try {
			IXMLElement color = root.getFirstChildNamed("COLOR");
			if (color.hasAttribute("rgb"))
				setBackground(Color.decode(color.getAttribute("rgb", "#000000")));
			if (color.hasAttribute("f_rgb"))
				setForeground(Color.decode(color.getAttribute("f_rgb", "#000000")));
		}
		catch (Exception e) {
		}

		try {
			IXMLElement tooltip = root.getFirstChildNamed("TOOLTIP");
			// The tooltip is rebuilt from the element, with the Value attribute or "Label" as its
			// base text, and then shown formatted.
			this.tooltip = new LocalizedText(tooltip, tooltip.getAttribute("Value", "Label"));
			setToolTipText(LocalizedText.formatHelpText(this.tooltip.translate()));
		}
		catch (Exception e) {
		}

		try {
			IXMLElement p = root.getFirstChildNamed("PARAMETER");
			// The current handler is unregistered before its replacement is built from the saved
			// parameter element.
			handler.unregister();
			handler = new WidgetParameter(this, p);
		}
		catch (Exception e) {
		}

		// Runs once after every section has been tried, whichever ones failed, with the loaded
		// range already set.
		handler.recalculate();
	}

	public final void setScale(float aScale) {
		// Rounds to the nearest int: 2.5 becomes 3 and -2.5 becomes -2.
		value = Math.round(aScale);
		repaint();
	}

	public final void showConfigDialog() {
		// Opens the handler's parameter configuration 100 pixels right of and 30 pixels above the
		// widget's screen position. The root pane's parent must be a JFrame for the cast to
		// succeed.
		ConfigDialog dialog =
			new ConfigDialog((JFrame) getRootPane().getParent(), handler);

		Point p = this.getLocationOnScreen();
		dialog.setLocation(p.x + 100, p.y - 30);

		dialog.setVisible(true);
	}

	public final void unregister() {
		handler.unregister();
	}

	public final void showSettingsDialog() {
		ObjectSettingsDialog dialog =
			new ObjectSettingsDialog((JFrame) getRootPane().getParent(), this);

		Point p = this.getLocationOnScreen();
		dialog.setLocation(p.x + 100, p.y - 30);

		dialog.setVisible(true);
	}

	/**
	 * Row 0 is the minimum and row 1 the maximum; other rows are ignored. No repaint is triggered,
	 * so a new range shows on the next paint.
	 */
	public final void setCellValue(int row, int value) {
		switch (row) {
			case 0 :
				minimum = value;
				break;
			case 1 :
				maximum = value;
				break;
		}
	}

	/**
	 * Rows other than 0 and 1 read as 0.
	 */
	public final int getCellValue(int row) {
		switch (row) {
			case 0 :
				{
					return minimum;
				}
			case 1 :
				{
					return maximum;
				}
		}

		return 0;
	}

	public final int getRowCount() {
		return 2;
	}

	public final String getRowName(int row) {
		switch (row) {
			case 0 :
				{
					String s = "Minimum";
					return LocalizedText.translateKey(s);
				}
			case 1 :
				{
					String s = "Maximum";
					return LocalizedText.translateKey(s);
				}
		}
		return "";
	}

	public final LocalizedText getTextValue() {
		return tooltip;
	}

	public final void setTextValue(LocalizedText lText) {
		tooltip = lText;
		setToolTipText(LocalizedText.formatHelpText(tooltip.translate()));
	}

	/**
	 * Only 0 means horizontal; any other value paints vertically. No repaint follows.
	 */
	public void setOrientation(int aOrientation) {
		orientation = aOrientation;
	}

	public int getOrientation() {
		return orientation;
	}
}
