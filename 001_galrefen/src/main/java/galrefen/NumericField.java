/*
 * A text field that shows one bound value and sends typed numbers back through its WidgetParameter
 * binding. setScale writes incoming values, either rounded or with decimals places. Typing marks
 * the field yellow and locks the glass pane to it. Enter runs commitText, which restores
 * normalBackground, releases the glass pane, parses the text and passes it to binding.evaluate,
 * turning the field red when parsing fails. Presses and drags go to the parent panel, and getXml
 * and setXml store position, color, decimals, font, tooltip and binding.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Formatter;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTextField;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class NumericField extends JTextField implements FontHolder, LocalizedTextAccessor, CellGrid, XmlPersistable {

	private boolean selected = false;
	private boolean locked = false;
	
	private WidgetParameter binding;
	
	/**
	 * True only while setScale writes text, so a commitText call in that window does not evaluate
	 * the value back.
	 */
	private boolean updating = false;
	/**
	 * The resting color that is restored after the yellow or red markers and saved to XML; the
	 * shown background can differ from it.
	 */
	private Color normalBackground = new Color(0xffffff);
	
	private LocalizedText tooltip = new LocalizedText();
	
	/**
	 * 0 means integer text; otherwise it is the number of places setScale prints, and commitText
	 * parses a double.
	 */
	private int decimals = 0;

	public NumericField() {
		super();
		try {
            jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createLineBorder(Color.gray));
		this.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		this.addMouseListener(new MousePressForwarder(this));
		this.addMouseMotionListener(new MouseDragForwarder(this));
		this.setEnabled(true);
		
		this.addKeyListener(new KeyPopupListener(this));

		this.addActionListener(new CommitActionListener(this));
        
        // A default binding that setXml replaces when a PARAMETER element is present.
        binding = new WidgetParameter(this, "R99");
	}

	public void paint(Graphics g) {
		super.paint(g);
		if(locked) {
			Dimension d = getSize();
			
			if(selected)
				g.setColor(Color.blue);
			else
				g.setColor(Color.gray);
					
			g.drawRect(0, 0, d.width-1, d.height-1);
			g.fillRect(d.width - 30, d.height - 15, 30, 15);
		}
	}
	
	public void setSelected(boolean s) {
		selected = s;
		repaint();
	}
	
	/**
	 * true locks the field: typing is disabled and paint draws the edit frame.
	 */
	public final void setEditable(boolean e) {
		locked = e;
		setEnabled(!e);
		repaint();
	}
	
	final public IXMLElement getXml() {
		IXMLElement xml = new XMLElement("UI_OBJECT");
		xml.setAttribute("Type", "Field");
		
		IXMLElement p = new XMLElement("POSITION");
		p.setAttribute("x", ""+getBounds().x);
		p.setAttribute("y", ""+getBounds().y);
		p.setAttribute("Width", ""+getBounds().width);
		p.setAttribute("Height", ""+getBounds().height);
		xml.addChild(p);
		
		XMLElement xml_color = new XMLElement("COLOR");
		// Saves normalBackground rather than the current background, so a pending yellow or red
		// marker is not stored.
		xml_color.setAttribute("rgb", "#"+Integer.toHexString(normalBackground.getRGB()).substring(2));
		xml.addChild(xml_color);
		
		IXMLElement xml_settings = new XMLElement("SETTINGS");
		xml_settings.setAttribute("Fraction", ""+decimals);
		xml.addChild(xml_settings);
		
		IXMLElement xml_font = new XMLElement("FONT");
		xml_font.setAttribute("Name", ""+this.getFont().getName());
		xml_font.setAttribute("Style", ""+this.getFont().getStyle());
		xml_font.setAttribute("Size", ""+this.getFont().getSize());
		xml.addChild(xml_font);
		
		IXMLElement xml_helptext = new XMLElement("TOOLTIP");
		xml_helptext.setAttribute("Value", tooltip.text);
		tooltip.saveToXml(xml_helptext);
		xml.addChild(xml_helptext);
		
		// Only XmlPersistable children are saved; for the others the cast throws and the child is
		// skipped.
		Component[] children = this.getComponents();
		
		for(int i=0; i<children.length; i++)
			try {
				xml.addChild(((XmlPersistable) children[i]).getXml());
			} catch(Exception e) {};
		
		xml.addChild(binding.toXml());
		
		return xml;
	}

	final public void setXml(IXMLElement xml) {
		try {
			IXMLElement p = xml.getFirstChildNamed("POSITION");
			// Stored coordinates are unscaled; they are multiplied by CMainClass.scaleFactor on load.
			this.setBounds((int)(CMainClass.scaleFactor*p.getAttribute("x", 0)), (int)(CMainClass.scaleFactor*p.getAttribute("y", 0)), 
							(int)(CMainClass.scaleFactor*p.getAttribute("Width", 100)), (int)(CMainClass.scaleFactor*p.getAttribute("Height", 100)));
		} catch (Exception e) {}
		
		try {
			IXMLElement xml_color = xml.getFirstChildNamed("COLOR");
			if(xml_color != null) {
				setBackground(Color.decode(xml_color.getAttribute("rgb", "000000")));
				normalBackground = new Color(Color.decode(xml_color.getAttribute("rgb", "000000")).getRGB());
			}
		} catch(NumberFormatException e) {}

		try {
			IXMLElement xml_settings = xml.getFirstChildNamed("SETTINGS");
			decimals = xml_settings.getAttribute("Fraction", 0);
		} catch (Exception e) {}
		
		try {
			IXMLElement f = xml.getFirstChildNamed("FONT");
			// Missing attributes fall back to an empty name, plain style and size 0.
			this.setFont(new Font(f.getAttribute("Name", ""), f.getAttribute("Style", 0), f.getAttribute("Size", 0)));
		} catch (Exception e) {}
		
		try {
			IXMLElement helptext = xml.getFirstChildNamed("TOOLTIP");
			tooltip = new LocalizedText(helptext, helptext.getAttribute("Value", "Label"));
			setToolTipText(LocalizedText.formatHelpText(tooltip.translate()));
			} catch (Exception e) {}
		
		try {
			// The old binding is unregistered before the new one is built from the PARAMETER
			// element.
			IXMLElement p = xml.getFirstChildNamed("PARAMETER");
			binding.unregister();
			binding = new WidgetParameter(this, p);
		} catch(Exception e) {}
		
		// Runs on whichever binding is in place after loading, outside the try blocks.
		binding.recalculate();	
	}

	final void commitText() {
		setBackground(normalBackground);
		CMainFrame.getInstance().releaseGlassPane(this);
		if(!updating) {
			try {
				// With decimals 0, "12,5" fails Integer.parseInt, so the field turns red and
				// nothing is evaluated. With decimals 1, the comma becomes a dot and 12.5 is
				// evaluated.
				if(decimals == 0) {
					int value = Integer.parseInt(getText());
					binding.evaluate (value);
				} else {
					double value = Double.parseDouble(getText().replace(',', '.'));
					binding.evaluate (value);
				}
				
			} catch(NumberFormatException e) {
				setBackground(Color.red);
			}
		}
	}
	
	final public void setScale(float value) {
		updating = true;
		if(decimals == 0)
			setText(""+(Math.round(value)));
		else {
			Formatter f = new Formatter();
			// With decimals 2, 3.14159 becomes "3.14". Formatter uses the default locale and may
			// write a comma, which commitText accepts back.
			f.format("%2."+decimals+"f", new Float(value));
			setText(f.toString());
		}	
		// Drops any pending edit marker left by KeyPopupListener, since the incoming value
		// replaces the typed text.
		setBackground(normalBackground);
		CMainFrame.getInstance().releaseGlassPane(this);

		updating = false;
	}

	final public void showConfigDialog() {
		// The field must be showing inside a JFrame, for the same cast and screen lookup as
		// showSettingsDialog.
		ConfigDialog boi = new ConfigDialog((JFrame)this.getRootPane().getParent(),  binding);
		Point p = this.getLocationOnScreen();
		boi.setLocation(p.x + 100, p.y - 30);
		boi.show();
	}
	
	final public void unregister() {
		binding.unregister();
	}

	final public void showSettingsDialog() {
		// Clears a pending edit marker and the glass-pane lock before the dialog opens.
		setBackground(normalBackground);
		CMainFrame.getInstance().releaseGlassPane(this);

		ObjectSettingsDialog boi = new ObjectSettingsDialog((JFrame)this.getRootPane().getParent(),  this);
		Point p = this.getLocationOnScreen();
		boi.setLocation(p.x + 100, p.y - 30);

		boi.show();
	}

	final public void setContentFont(Font f) {
		setFont(f);
	}

	final public Font getContentFont() {
		return getFont();
	}
	
	final public LocalizedText getTextValue() {
		return tooltip;
	}
	
	final public void setTextValue(LocalizedText v) {
		tooltip = v;
		setToolTipText(LocalizedText.formatHelpText(tooltip.translate()));
	}

	/**
	 * The single CellGrid row holds decimals, and the row index is ignored.
	 */
	public final int getCellValue(int i) {
		return decimals;
	}

	public final int getRowCount() {
		return 1;
	}

	public final String getRowName(int i) {
		return "Nachkommastellen";
	}

	public final void setCellValue(int row, int value) {
		decimals = value;
	}
}
