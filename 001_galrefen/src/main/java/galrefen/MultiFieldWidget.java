/*
 * Shows read-only text in a JTextPane held in the scroll pane's viewport. The text, font,
 * background, border style and a WidgetParameter are loaded by setXml and written back by getXml.
 * Text set through setXml or setCaption is the LocalizedText's translation with '|' turned into
 * line breaks. Presses on the text pane reach the enclosing ContainerPanel through
 * MultiFieldPressForwarder. setEditable switches to edit mode, where both panes are disabled and
 * the outline and resize block are painted.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * A scrollable, read-only text pane showing a localized text. It carries a WidgetParameter registered
 * under "R99" until setXml replaces it, and is persisted as a "MultiField" UI_OBJECT.
 */
public class MultiFieldWidget extends JScrollPane implements IntProperty, FontHolder,
    OpaqueComponent, LocalizedTextHolder, XmlPersistable
{
  private boolean selected = false;
  private boolean handlesVisible = false;
  /**
   * Replaced in setXml after the old one is unregistered; unregister and showConfigDialog act on
   * whichever parameter is current.
   */
  private WidgetParameter parameter;
  private int borderStyle = 0;
  /**
   * Source of the caption; the pane shows its translate() result, not the raw value.
   */
  private LocalizedText textModel = new LocalizedText();
  JTextPane textPane = new JTextPane();

  public MultiFieldWidget()
  {
    // Any exception during setup is printed, and the partly built widget is still returned.
    try
    {
      textPane.setEnabled(true);
      textPane.setEditable(false);
      textPane.setBorder(null);
      getViewport().add(textPane);
      // A non-opaque viewport lets the scroll pane's own opacity decide what shows behind the
      // text.
      getViewport().setOpaque(false);
      setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      // The text pane fills the widget, so presses land on it. The forwarder passes them to the
      // ContainerPanel three levels up, in that panel's coordinates.
      textPane.addMouseListener(new MultiFieldPressForwarder(this));
      textPane.addMouseMotionListener(new DragScrollListener(this));
      parameter = new WidgetParameter(this, "R99");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    if (handlesVisible)
    {
      Dimension size = getSize();
      if (selected)
      {
        g.setColor(Color.blue);
      }
      else
      {
        g.setColor(Color.gray);
      }
      g.drawRect(0, 0, size.width - 1, size.height - 1);
      g.fillRect(size.width - 30, size.height - 15, 30, 15);
    }
  }

  public void setSelected(boolean active)
  {
    selected = active;
    repaint();
  }

  public final void setEditable(boolean state)
  {
    handlesVisible = state;
    // Edit mode disables both the scroll pane and the text pane and scrolls the text back to its
    // start.
    setEnabled(!state);
    if (state)
    {
      textPane.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
      revalidate();
      repaint();
    }
    textPane.setEnabled(!state);
    revalidate();
    repaint();
  }

  public final IXMLElement getXml()
  {
    IXMLElement grp = new XMLElement("UI_OBJECT");
    grp.setAttribute("Type", "MultiField");
    IXMLElement pos = new XMLElement("POSITION");
    pos.setAttribute("x", "" + getBounds().x);
    pos.setAttribute("y", "" + getBounds().y);
    pos.setAttribute("Width", "" + getBounds().width);
    pos.setAttribute("Height", "" + getBounds().height);
    grp.addChild(pos);
    IXMLElement col2 = new XMLElement("COLOR");
    // The background comes from the text pane, while Opaque comes from the scroll pane; setXml
    // applies the stored Opaque value to both.
    col2.setAttribute("rgb", "#" +
           Integer.toHexString(textPane.getBackground().getRGB()).substring(2));
    col2.setAttribute("Opaque", isOpaque() ? "True" : "False");
    grp.addChild(col2);
    IXMLElement settings = new XMLElement("SETTINGS");
    settings.setAttribute("Border", "" + borderStyle);
    grp.addChild(settings);
    IXMLElement fontElem = new XMLElement("FONT");
    fontElem.setAttribute("Name", "" + textPane.getFont().getName());
    fontElem.setAttribute("Style", "" + textPane.getFont().getStyle());
    fontElem.setAttribute("Size", "" + textPane.getFont().getSize());
    grp.addChild(fontElem);
    {
      IXMLElement value = new XMLElement("TEXT");
      // Newlines are stored as '|', and setXml and setCaption turn '|' back into newlines. A
      // literal '|' in the text therefore comes back as a line break.
      value.setAttribute("Value", textPane.getText().replace('\n', '|'));
      textModel.saveToXml(value);
      grp.addChild(value);
    }
    Component[] comps = this.getComponents();
    // Each child is tried as XmlPersistable; a child that is not throws ClassCastException and is
    // skipped.
    for (int i = 0; i < comps.length; i++)
    {
      try
      {
        grp.addChild( ( (XmlPersistable) comps[i]).getXml());
      }
      catch (Exception ex)
      {}
    }
    // ------- parameter ----------
    IXMLElement param = parameter.toXml();
    // The parameter element is appended last.
    grp.addChild(param);
    return grp;
  }

  public final void setXml(IXMLElement root)
  {
    try
    {
      IXMLElement pos = root.getFirstChildNamed("POSITION");
      this.setBounds((int) (pos.getAttribute("x", 0) * CMainClass.scaleFactor),
                     (int) (pos.getAttribute("y", 0) * CMainClass.scaleFactor),
                     (int) (pos.getAttribute("Width", 100) * CMainClass.scaleFactor),
                     (int) (pos.getAttribute("Height", 100) * CMainClass.scaleFactor));
    }
    catch (Exception e)
    {
    }
    try
    {
      IXMLElement col2 = root.getFirstChildNamed("COLOR");
      if (col2 != null)
      {
        // An absent rgb attribute decodes '000000' to black.
        textPane.setBackground(Color.decode(col2.getAttribute("rgb", "000000")));
      }
      // A missing COLOR element leaves the background and the opacity as they are.
      this.setOpaque(col2.getAttribute("Opaque", "False").equalsIgnoreCase("True"));
      this.textPane.setOpaque(col2.getAttribute("Opaque", "False").equalsIgnoreCase("True"));
    }
    catch (Exception e2)
    {
    }
    try
    {
      IXMLElement fontElem = root.getFirstChildNamed("FONT");
      // Missing attributes give an empty font name, style 0 (plain) and size 0.
      Font f = new Font(fontElem.getAttribute("Name", ""), fontElem.getAttribute("Style", 0), fontElem.getAttribute("Size", 0));
      textPane.setFont(f);
    }
    catch (Exception ex2)
    {
    }
    try
    {
      IXMLElement value = root.getFirstChildNamed("TEXT");
      // A TEXT element without a Value attribute falls back to 'Label'. A missing TEXT element
      // throws on value.getAttribute and leaves the current text in place.
      textModel = new LocalizedText(value, value.getAttribute("Value", "Label"));
      textPane.setText(textModel.translate().replace('|', '\n'));
    }
    catch (Exception ex3)
    {
    }
    try
    {
      IXMLElement settings = root.getFirstChildNamed("SETTINGS");
      // setLevel both stores the code and applies the border, so a missing SETTINGS element keeps
      // the present border.
      this.setLevel(settings.getAttribute("Border", 0));
    }
    catch (Exception ex4)
    {}
    // -------------------- parameter -----------------------
    IXMLElement param = null;
    try
    {
      param = root.getFirstChildNamed("PARAMETER");
      // The old parameter is unregistered before its replacement is built from the PARAMETER
      // element.
      parameter.unregister();
      parameter = new WidgetParameter(this, param);
    }
    catch (Exception pe42)
    {}
    // Runs after every section, even when PARAMETER was missing or failed, on whichever parameter
    // is then current.
    parameter.recalculate();
  }

  public final void setScale(float sc)
  {
    // Overwrites the shown text with the number itself, so 1.5 shows '1.5'; textModel is not
    // changed.
    textPane.setText("" + sc);
  }

  public final void showConfigDialog()
  {
    // The configuration dialog edits the current parameter and opens at the same offset from the
    // widget as the settings dialog.
    ConfigDialog ds = new ConfigDialog( (JFrame) this.getRootPane().getParent(),
                                       parameter);
    Point loc = getLocationOnScreen();
    ds.setLocation(loc.x + 100, loc.y - 30);
    ds.show();
  }

  public final void unregister()
  {
    parameter.unregister();
  }

  public final void showSettingsDialog()
  {
    ObjectSettingsDialog ds = new ObjectSettingsDialog( (JFrame)
        this.getRootPane().getParent(), (this));
    Point loc = getLocationOnScreen();
    ds.setLocation(loc.x + 100, loc.y - 30);
    ds.show();
  }

  public final void setContentFont(Font font)
  {
    textPane.setFont(font);
  }

  public final Font getContentFont()
  {
    return textPane.getFont();
  }

  public final boolean isContentOpaque()
  {
    return this.isOpaque();
  }

  public void setOpaque(boolean isOpaque)
  {
    super.setOpaque(isOpaque);
  }

  /**
   * Gibt Kantenart zurueck, 0-ohne, 1-Linie, 2-vertieft.
   * @return int
   */
  public final int getLevel()
  {
    return borderStyle;
  }

  /**
   * Legt Art des Randes fest, 0-ohne, 1-Linie, 2-vertieft.
   * @param border int
   */
  public final void setLevel(int border)
  {
    borderStyle = border;
    // Codes other than 0-2 are stored but leave the current border in place.
    switch (border)
    {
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

  public final LocalizedText getCaption()
  {
    return textModel;
  }

  public final void setCaption(LocalizedText value)
  {
    textModel = value;
    // The new model is shown at once, translated and with '|' turned into line breaks.
    textPane.setText(textModel.translate().replace('|', '\n'));
  }
}
