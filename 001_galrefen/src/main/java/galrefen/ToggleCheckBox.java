/*
 * Provides a checkbox design widget that turns its check state into a 0 or 1 value on a
 * WidgetParameter and shows incoming values through setScale. isSelected and setSelected are
 * overridden to mean the design-mode selection mark, so the real check state is read and set
 * through super.isSelected and super.setSelected. User clicks reach handleUserChange through
 * CheckBoxChangeListener, which may ask for confirmation, depending on the setting, before it
 * evaluates the parameter. The updating flag stops changes made by the code from being taken as
 * user input. getXml and setXml save and restore position, colour, opacity, font, caption,
 * tooltip, setting and parameter.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public final class ToggleCheckBox extends JCheckBox implements FontHolder,
		OpaqueComponent, LocalizedTextHolder, LocalizedTextAccessor, CellGrid,
		XmlPersistable {
	/**
	 * Design-mode selection mark returned by the overridden isSelected; unrelated to the check
	 * state.
	 */
	private boolean selected = false;

	private boolean designMode = false;

	private WidgetParameter parameter = null;

	private boolean updating = false;

	/**
	 * Last check state seen or applied; handleUserChange compares it with super.isSelected so that
	 * only real check changes get through among all the change events.
	 */
	private boolean lastSelected = false;

	/**
	 * 0 changes without asking, 1 asks a generic question, 2 asks a question taken from the
	 * tooltip; saved as the Nachfrage setting.
	 */
	private int setting = 0;

	private LocalizedText text = new LocalizedText();
	private LocalizedText tooltip = new LocalizedText();

	/**
	 * This is the default constructor
	 */
	public ToggleCheckBox() {
		// Starts transparent at 30,30 with a size of 30 by 30 and a default parameter, until
		// setXml replaces the parameter.
		super();
		setOpaque(false);
		this.setBounds(30, 30, 30, 30);
		parameter = new WidgetParameter(this);
		try {
			addMouseListener(new CheckBoxPressForwarder(this));
			addMouseMotionListener(new CheckBoxDragForwarder(this));
			addChangeListener(new CheckBoxChangeListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void paint(Graphics g) {
		super.paint(g);
		if (designMode) {
			Dimension d = getSize();
			final boolean selected = this.selected;
			if (selected) {
				g.setColor(Color.blue);

			} else {
				g.setColor(Color.gray);
			}
			g.drawRect(0, 0, d.width - 1, d.height - 1);
			g.fillRect(d.width - 30, d.height - 15, 30, 15);

		}
	}


	@Override
	public final boolean isSelected() {
		return selected;
	}

	@Override
	public final void setSelected(final boolean selected) {
		this.selected = selected;
		repaint();
	}

	/**
	 * Design mode disables the box so that clicks do not toggle it while the layout is edited.
	 */
	public final void setEditable(final boolean b) {
		designMode = b;
		setEnabled(!b);
		repaint();
	}

	public final IXMLElement getXml() {
		IXMLElement element = new XMLElement("UI_OBJECT");
		element.setAttribute("Type", "Check");
		final IXMLElement position = new XMLElement("POSITION");
		position.setAttribute("x", ""
				+ this.getBounds().x);
		position.setAttribute("y", ""
				+ this.getBounds().y);
		position.setAttribute("Width", ""
				+ this.getBounds().width);
		position.setAttribute("Height", ""
				+ this.getBounds().height);

		final IXMLElement color = new XMLElement("COLOR");
		color.setAttribute("rgb", "#"
				+ Integer.toHexString(getBackground().getRGB()).substring(
						2));
		// Opacity is stored next to the colour as "True" or "False".
		color.setAttribute("Opaque", isOpaque() ? "True" : "False");
		element.addChild(color);

		element.addChild(parameter.toXml());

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

		final XMLElement xmltext = new XMLElement("TEXT");
		xmltext.setAttribute("Value", getText());
		text.saveToXml(xmltext);
		element.addChild(xmltext);

		final IXMLElement xmlsettings = new XMLElement("SETTINGS");
		xmlsettings.setAttribute("Nachfrage", ""
				+ this.setting);
		element.addChild(xmlsettings);

		element.addChild(position);
		return element;
	}

	public final void setXml(IXMLElement child) {
		try {
			final IXMLElement ixmlxposition = child.getFirstChildNamed("POSITION");

			// Coordinates are scaled by CMainClass.scaleFactor and truncated, e.g. x 100 at a
			// factor of 2 gives 200; a missing width or height defaults to 100.
			setBounds((int) (ixmlxposition.getAttribute("x", 0) * CMainClass.scaleFactor),
					(int) (ixmlxposition.getAttribute("y", 0) * CMainClass.scaleFactor),
					(int) (ixmlxposition.getAttribute("Width", 100) * CMainClass.scaleFactor),
					(int) (ixmlxposition.getAttribute("Height", 100) * CMainClass.scaleFactor));
		} catch (Exception e) {
		}
		try {
			final IXMLElement color = child.getFirstChildNamed("COLOR");
			setBackground(Color.decode(color.getAttribute("rgb", "")));
			setOpaque(color.getAttribute("Opaque", "True").equalsIgnoreCase("True"));
		} catch (Exception e) {
		}
		try {
			final IXMLElement xmlelText = child.getFirstChildNamed("TEXT");
			text = new LocalizedText(xmlelText, xmlelText.getAttribute("Value", "Label"));
			setText(text.translate());
		} catch (Exception e) {
		}
		try {
			final IXMLElement xmlsettings = child.getFirstChildNamed("SETTINGS");
			this.setting = xmlsettings.getAttribute("Nachfrage", 0);
		} catch (Exception e) {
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
		// The old parameter is unregistered before it is replaced by one built from the PARAMETER
		// element.
		try {
			final IXMLElement el = child
					.getFirstChildNamed("PARAMETER");
			parameter.unregister();
			parameter = new WidgetParameter(this, el);
		} catch (Exception e) {
		}
		parameter.forced = true;
		parameter.recalculate();
	}

	/**
	 * Rounds the value: 0.4 gives 0 and unchecks the box, while 0.6 or -3 give a non-zero result
	 * and check it. lastSelected is updated as well, so later change events do not see a
	 * difference and treat it as a user change.
	 */
	public final void setScale(float x) {
		updating = true;
		if (Math.round(x) == 0) {
			super.setSelected(false);
			lastSelected = false;
		} else {
			super.setSelected(true);
			lastSelected = true;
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
	 * Change events also fire for arming, pressing and rollover; only a difference from
	 * lastSelected counts as a user change. updating stays true for the whole method, so the state
	 * changes made here and during the dialog are ignored.
	 */
	final void handleUserChange() {
		if (updating)
			return;
		updating = true;

		if (super.isSelected() != lastSelected) {
			lastSelected = super.isSelected();
			boolean confirmed = true;

			// setting 1: generic confirmation, setting 2: confirmation text
			// taken from the tooltip ("title~message")
			if (setting == 1) {
				String msg = LocalizedText.translateKey("Are you sure you want to change this setting ?")
						+ "  :" + getText();
				// With OK_CANCEL_OPTION, OK returns the same constant as YES_OPTION, so this is
				// true only when OK is chosen.
				confirmed = (JOptionPane.showConfirmDialog(this, msg,
						LocalizedText.translateKey("Warning"),
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION);
			}
			if (setting == 2) {
				String header;
				String msg;
				// Example: the tooltip "Reset~Really reset?<br>All values lost" gives the header
				// "Reset" and a two-line message. A "~" at position 0 is not taken as a separator,
				// so the whole text becomes the message under a "Warning" header.
				String tmpl = this.tooltip.translate();
				tmpl = tmpl.replaceAll("<br>", "\n");
				tmpl = tmpl.replaceAll("<p>", "\n\n");
				if (tmpl.indexOf("~") > 0) {
					header = tmpl.substring(0, tmpl.indexOf("~"));
					msg = tmpl.substring(tmpl.indexOf("~") + 1);
				} else {
					msg = tmpl;
					header = LocalizedText.translateKey("Warning");
				}
				confirmed = (JOptionPane.showConfirmDialog(CMainClass.mainFrame, msg,
						header, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION);
			}

			if (confirmed) {
				// The box shows the accepted state again, as the focus moving to the question
				// releases a pressed box and flips it back.
				super.setSelected(lastSelected);
				// Checked sends 1.0 and unchecked sends 0.0.
				if (!lastSelected) {
					parameter.evaluate(0.0);
				} else
					parameter.evaluate(1.0);
			} else {
				// On cancel, the box goes back to its old check state and the parameter is left
				// unchanged.
				super.setSelected(!lastSelected);
				lastSelected = super.isSelected();
			}
		}
		updating = false;

	}

	/**
	 * The caption is the LocalizedText shown as the box text; setCaption translates and shows it
	 * at once.
	 */
	public final LocalizedText getCaption() {
		return text;
	}

	public final void setCaption(LocalizedText t) {
		text = t;
		setText(text.translate());
	}

	/**
	 * A single-row grid: the id is ignored, and the value decides whether handleUserChange asks
	 * before a change.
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
		return "Nachfrage?";
	}

	public final void setContentFont(final Font f) {
		setFont(f);
	}

	public final Font getContentFont() {
		return getFont();
	}

	public final boolean isContentOpaque() {
		return isOpaque();
	}

	public final void setOpaque(final boolean b) {
		super.setOpaque(b);
	}

	public final LocalizedText getTextValue() {
		return tooltip;
	}

	public final void setTextValue(LocalizedText text) {
		tooltip = text;
		setToolTipText(LocalizedText.formatHelpText(this.tooltip.translate()));
	}

}
