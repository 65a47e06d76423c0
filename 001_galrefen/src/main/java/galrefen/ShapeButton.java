/*
 * A JButton used as a placeable label widget in a designer. It draws a selection outline and a
 * corner handle while editing is on, and forwards presses and drags to its parent panel. It
 * round-trips its bounds, colours, image, border and alignment codes, decimal digits, font,
 * caption and tooltip through a UI_OBJECT XML element. The caption and tooltip are LocalizedText
 * values shown through translate(), while setScale overwrites the displayed text with a number. A
 * WidgetParameter tied to the button is written with the XML, replaced on load and released
 * through unregister.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;
import java.util.Formatter;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;



public class ShapeButton extends JButton implements IntSetting,
		IntProperty, FontHolder, StringHolder, OpaqueComponent,
		LocalizedTextHolder, LocalizedTextAccessor, CellGrid, XmlPersistable {


	/**
	 * Designer selection flag, kept apart from the button model; it picks a blue rather than gray
	 * outline.
	 */
	private boolean selected = false;
	/**
	 * Set by setEditable; paint draws the outline and handle only while this is true.
	 */
	private boolean handleVisible = false;

	/**
	 * Relative to CMainClass.dataDir; while empty, getXml writes no IMAGE element.
	 */
	private String imagePath = "";

	private WidgetParameter parameters;

	/**
	 * Border code applied by setLevel: 0 no border, 1 dark gray line, 2 lowered bevel.
	 */
	private int borderType = 0;

	private LocalizedText labelText = new LocalizedText(); 

	private LocalizedText tooltip = new LocalizedText();

	/**
	 * Digits after the decimal point used by setScale; 0 shows a rounded whole number.
	 */
	private int fraction = 0;

	/**
	 * Alignment code applied by setValue: 0 left, 1 right, 2 center.
	 */
	private int alignment = 0;

	public ShapeButton() {
		setOpaque(false);
		setBounds(10, 10, 100, 100);
		setBackground(Color.white);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setHorizontalAlignment(SwingConstants.LEFT);
		setFocusable(false);

		// mouse presses and drags are passed on to the parent design panel
		addMouseListener(new ForwardingMouseAdapter(this));
		addMouseMotionListener(new ForwardingMouseMotionAdapter(this));

		// Created after the rest of the setup; setXml may swap it for one read from a PARAMETER
		// element.
		parameters = new WidgetParameter(this);
	}

	public Insets getInsets() {
		// Zero insets on every call let text and icon use the full bounds, whatever border
		// setLevel applies.
		Insets insets = new Insets(0, 0, 0, 0); 

		return insets;
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (handleVisible) {
			Dimension d = getSize();
			if (selected) {
				g.setColor(Color.blue);
			} else {
				g.setColor(Color.gray);
			}
			// The outline sits one pixel inside the bounds, and the handle fills the bottom-right
			// 30 by 15; on a 100 by 100 button it spans x 70 to 99 and y 85 to 99.
			g.drawRect(0, 0, d.width - 1, d.height - 1);
			g.fillRect(d.width - 30, d.height - 15, 30, 15);
		}
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean sel) {
		selected = sel;
		repaint();
	}

	public final void setEditable(boolean sel) {
		handleVisible = sel;
		repaint();
	}

	public final IXMLElement getXml() {
		IXMLElement elem = new XMLElement("UI_OBJECT");
		elem.setAttribute("Type", "Label");

		IXMLElement position = new XMLElement("POSITION");
		position.setAttribute("x", "" + getBounds().x);
		position.setAttribute("y", "" + getBounds().y);
		position.setAttribute("Width", "" + getBounds().width);
		position.setAttribute("Height", "" + getBounds().height);

		IXMLElement e;

		e = new XMLElement("COLOR");
		// getRGB packs alpha into the top byte, and dropping the first two hex digits leaves
		// RRGGBB: opaque white 0xFFFFFFFF becomes #ffffff, which Color.decode reads back in
		// setXml.
		e.setAttribute("rgb", "#"
				+ Integer.toHexString(getBackground().getRGB()).substring(2));
		e.setAttribute("f_rgb", "#"
				+ Integer.toHexString(getForeground().getRGB()).substring(2));
		e.setAttribute("Opaque", isOpaque() ? "True" : "False");
		elem.addChild(e);

		if (imagePath.length() > 0) {
			e = new XMLElement("IMAGE");
			e.setAttribute("Path", imagePath);
			elem.addChild(e);
		}

		// setXml reads parameters back from a child named PARAMETER.
		elem.addChild(parameters.toXml());

		e = new XMLElement("SETTINGS");
		e.setAttribute("Border", "" + borderType);
		e.setAttribute("Alignment", "" + alignment);
		e.setAttribute("Fraction", "" + fraction);
		elem.addChild(e);

		e = new XMLElement("FONT");
		e.setAttribute("Name", "" + getFont().getName());
		e.setAttribute("Style", "" + getFont().getStyle());
		e.setAttribute("Size", "" + getFont().getSize());
		elem.addChild(e);

		e = new XMLElement("TOOLTIP");
		// Value holds the tooltip's base text, and saveToXml then writes the rest of the
		// LocalizedText into the same element.
		e.setAttribute("Value", tooltip.text);
		tooltip.saveToXml(e); 
		elem.addChild(e);

		e = new XMLElement("TEXT");
		// Value takes the displayed text, which after setScale is a formatted number rather than
		// the caption.
		e.setAttribute("Value", getText()); 
		labelText.saveToXml(e); 
		elem.addChild(e);

		// the position is written as the last child
		elem.addChild(position);

		return elem;
	}

	public final void setXml(IXMLElement elem) {
		IXMLElement child = null;
		// Each section is read in its own try block: if one throws, its property keeps its current
		// value and the later sections still run.
		try {
			// Missing attributes default to 0 for position and 100 for size before scaling, and
			// the casts truncate, so x 33 at scale 1.5 becomes 49.
			child = elem.getFirstChildNamed("POSITION");
			// The stored coordinates are multiplied by CMainClass.scaleFactor before use; getXml writes the
			// raw bounds back.
			setBounds((int) (child.getAttribute("x", 0) * CMainClass.scaleFactor),
					(int) (child.getAttribute("y", 0) * CMainClass.scaleFactor),
					(int) (child.getAttribute("Width", 100) * CMainClass.scaleFactor),
					(int) (child.getAttribute("Height", 100) * CMainClass.scaleFactor));
		} catch (Exception e) {
		}

		try {
			child = elem.getFirstChildNamed("COLOR");
			if (child.hasAttribute("rgb")) {
				setBackground(Color.decode(child.getAttribute("rgb", "")));
			}
			if (child.hasAttribute("f_rgb")) {
				setForeground(Color.decode(child.getAttribute("f_rgb", "")));
			}
			// Anything other than True in any letter case, or a missing attribute, makes the
			// button transparent.
			setOpaque(child.getAttribute("Opaque", "False").equalsIgnoreCase("True"));
		} catch (Exception e) {
		}

		try {
			child = elem.getFirstChildNamed("IMAGE");
			setImagePath(child.getAttribute("Path", ""));
		} catch (Exception e) {
		}

		try {
			child = elem.getFirstChildNamed("TEXT");
			// Value, defaulting to Label, is the base text; the button shows its translation.
			labelText = new LocalizedText(child, child.getAttribute("Value", "Label")); 
			setText(labelText.translate());
		} catch (Exception e) {
		}

		try {
			child = elem.getFirstChildNamed("SETTINGS"); 
			// Codes go through setLevel and setValue so that the stored code and its visible
			// effect match.
			setLevel(child.getAttribute("Border", 0)); 
			setValue(child.getAttribute("Alignment", 0)); 
			// Stored only; the text changes at the next setScale call.
			fraction = child.getAttribute("Fraction", 0);
		} catch (Exception e) {
		}

		try {
			child = elem.getFirstChildNamed("FONT"); 
			// Missing attributes give a Font with an empty name or size 0.
			setFont(new Font(child.getAttribute("Name", ""),
					child.getAttribute("Style", 0), child.getAttribute("Size", 0)));
		} catch (Exception e) {
		}

		try {
			child = elem.getFirstChildNamed("TOOLTIP");

			String s = child.getAttribute("Value", "Label"); 
			tooltip = new LocalizedText(child, s);
			String helpText = tooltip.translate();
			// As in setTextValue, the translated tooltip passes through formatHelpText before
			// display.
			setToolTipText(LocalizedText.formatHelpText(helpText));

		} catch (Exception e) {
		}

		try {
			child = elem.getFirstChildNamed("PARAMETER");
			// The current parameters are unregistered before the replacement is built from the
			// element.
			parameters.unregister();
			parameters = new WidgetParameter(this, child);
		} catch (Exception e) {
		}

		// Runs after every section, on whichever parameter object is current, whether or not
		// PARAMETER was read.
		parameters.recalculate();
	}

	public final void setLevel(int level) {
		borderType = level;

		// Other codes are stored in borderType but leave the current border in place.
		switch (level) { 
		case 0:
			setBorder(null);
			break;

		case 1:
			setBorder(BorderFactory.createLineBorder(Color.darkGray));
			break;

		case 2:
			setBorder(BorderFactory.createLoweredBevelBorder());
		}
	}

	public final int getLevel() {
		return borderType;
	}

	public final void setScale(float f) {
		// With fraction 0, 3.6 shows as 4; with fraction 2 the pattern is %2.2f and 3.14159 shows
		// as 3.14, using the default locale's decimal mark.
		if (fraction == 0)
			setText("" + Math.round(f));
		else {
			Formatter formatter = new Formatter();
			Object args[] = new Object[1];
			args[0] = new Float(f);
			formatter.format((new StringBuilder(String.valueOf("%2.")))
					.append(fraction).append("f").toString(), args);
			setText(formatter.toString());
		}
	}

	public final void showConfigDialog() { 
		// Needs the button inside a JFrame and showing on screen; the dialog opens 100 pixels
		// right of and 30 above the button's top-left corner.
		ConfigDialog configDialog = new ConfigDialog((JFrame) getRootPane()
				.getParent(), parameters);
		Point p = getLocationOnScreen();
		configDialog.setLocation(p.x + 100, p.y - 30);
		configDialog.show();
	}

	/**
	 * Releases the parameters, as setXml does before replacing them.
	 */
	public final void unregister() {
		parameters.unregister();
	}

	public final void showSettingsDialog() {
		// Placed like the config dialog, 100 pixels right of and 30 above the button.
		ObjectSettingsDialog configDialog = new ObjectSettingsDialog(
				(JFrame) getRootPane().getParent(), this);
		Point p = getLocationOnScreen();
		configDialog.setLocation(p.x + 100, p.y - 30);
		configDialog.show();
	}

	public final String getImagePath() {
		return imagePath;
	}


	public final void setImagePath(String path) {
		imagePath = path;
		// The path is resolved relative to the CMainClass.dataDir directory.
		setIcon(new ImageIcon(CMainClass.dataDir + File.separator + path));
		repaint();
	}

	public final LocalizedText getCaption() {
		return labelText;
	}

	public final void setCaption(LocalizedText text) {
		labelText = text;
		// Shows translate() of the new caption, not its base text.
		setText(labelText.translate());
	}

	public final void setContentFont(Font font) {
		setFont(font);
	}

	public final Font getContentFont() { 
		return getFont();
	}

	public final boolean isContentOpaque() { 
		return isOpaque();
	}

	public void setOpaque(boolean opaque) {
		super.setOpaque(opaque);
	}

	public final LocalizedText getTextValue() {
		return tooltip;
	}

	public final void setTextValue(LocalizedText tooltip) {
		this.tooltip = tooltip;
		String helpText = this.tooltip.translate();
		// Formatted the same way as the tooltip that setXml loads.
		setToolTipText(LocalizedText.formatHelpText(helpText));
	}

	/**
	 * The single grid row edits fraction; rowIndex is never consulted.
	 */
	public final int getCellValue(int rowIndex) {
		return fraction;
	}

	public final int getRowCount() {
		return 1;
	}

	public final String getRowName(int rowIndex) {
		return "Nachkommastellen"; 
	}

	public final void setCellValue(int rowIndex, int value) {
		fraction = value;
	}

	public final void setValue(int a) {
		alignment = a;
		// Other codes are stored in alignment but leave the current alignment in place.
		switch (a) {
		case 0:
			setHorizontalAlignment(SwingConstants.LEFT);
			break;

		case 1:
			setHorizontalAlignment(SwingConstants.RIGHT);
			break;

		case 2:
			setHorizontalAlignment(SwingConstants.CENTER);
		}
	}

	public final int getValue() { 
		return alignment;
	}
}
