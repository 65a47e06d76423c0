/*
 * Draws a filled horizontal or vertical line, with optional arrowheads chosen by lineMode (0-7).
 * In edit mode it also draws an outline and the 30x15 bottom-right block that EditorPanel tests
 * presses against for resizing. getXml writes the type, position, colors, opacity and lineMode as
 * a 'Line' UI_OBJECT. setXml reads them back and multiplies the position by
 * CMainClass.scaleFactor, which getXml does not undo. The editor's dialog, scale and unregister
 * calls are accepted, but only showSettingsDialog does anything.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JLabel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class LineWidget extends JLabel implements OpaqueComponent, XmlPersistable
{
  /**
   * selected colors the edit outline blue instead of gray; handlesVisible decides whether the
   * outline and resize block are drawn at all.
   */
  private boolean selected = false;
  private boolean handlesVisible = false;
  /**
   * Selects the shape that paint draws; values outside 0-7 draw no line, only the background and
   * the edit marks.
   */
  private int lineMode;

  public LineWidget()
  {
    setOpaque(true);
    setBounds(10, 10, 100, 100);
    setBackground(Color.white);
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    Dimension size = getSize();
    g.setColor(getForeground());
    int xp[], yp[];
    int th;
    switch (lineMode)
    {
    case 0:
      // Horizontal modes use a quarter of the height, at least 2, as the thickness and center the
      // bar vertically. Example: 100x20 gives th=5 and a bar from y=8 to y=13.
      if ((th = size.height / 4) < 2) th = 2;
      g.fillRect(0, size.height / 2 - th / 2, size.width - 1, th);
      break;
    case 1:
      if ((th = size.height / 4) < 2) th = 2;
      // The bar starts at th. The arrowhead's base lies at x=height with its tip at (0, height/2),
      // so the head is as wide as the widget is tall. For 100x20 the triangle is (20,0), (0,10),
      // (20,20).
      g.fillRect(th, size.height / 2 - th / 2, size.width - 1 - th, th);
      xp = new int[] {size.height, 0, size.height};
      yp = new int[] {0, size.height / 2, size.height};
      g.fillPolygon(xp, yp, 3);
      break;
    case 2:
      if ((th = size.height / 4) < 2) th = 2;
      g.fillRect(0, size.height / 2 - th / 2, size.width - 1 - th, th);
      // The right-hand head mirrors mode 1: its base is at width-height and its tip is at the last
      // column.
      xp = new int[] {size.width - size.height, size.width - 1, size.width - size.height};
      yp = new int[] {0, size.height / 2, size.height};
      g.fillPolygon(xp, yp, 3);
      break;
    case 3:
      if ((th = size.height / 4) < 2) th = 2;
      g.fillRect(th, size.height / 2 - th / 2, size.width - 1 - (th << 1), th);
      xp = new int[] {size.width - size.height, size.width - 1, size.width - size.height};
      yp = new int[] {0, size.height / 2, size.height};
      g.fillPolygon(xp, yp, 3);
      xp = new int[] {size.height, 0, size.height};
      yp = new int[] {0, size.height / 2, size.height};
      g.fillPolygon(xp, yp, 3);
      break;
    case 4:
      // Vertical modes take the thickness from the width instead of the height and center the bar
      // horizontally.
      if ((th = size.width / 4) < 2) th = 2;
      g.fillRect(size.width / 2 - th / 2, 0, th, size.height - 1);
      break;
    case 5:
      if ((th = size.width / 4) < 2) th = 2;
      g.fillRect(size.width / 2 - th / 2, 0, th, size.height - 1 - (th << 1));
      xp = new int[] {0, size.width / 2, size.width};
      // Downward head: its base sits at height-width and its tip at the bottom row, so it is as
      // tall as the widget is wide.
      yp = new int[] {size.height - size.width, size.height - 1, size.height - size.width};
      g.fillPolygon(xp, yp, 3);
      break;
    case 6:
      if ((th = size.width / 4) < 2) th = 2;
      g.fillRect(size.width / 2 - th / 2, th, th, size.height - 1 - th);
      xp = new int[] {0, size.width / 2, size.width};
      // Upward head, with its tip at the top edge and its base at y=width.
      yp = new int[] {size.width, 0, size.width};
      g.fillPolygon(xp, yp, 3);
      break;
    case 7:
      if ((th = size.width / 4) < 2) th = 2;
      g.fillRect(size.width / 2 - th / 2, th, th, size.height - 1 - (th << 1));
      xp = new int[] {0, size.width / 2, size.width};
      yp = new int[] {size.height - size.width, size.height - 1, size.height - size.width};
      g.fillPolygon(xp, yp, 3);
      xp = new int[] {0, size.width / 2, size.width};
      yp = new int[] {size.width, 0, size.width};
      g.fillPolygon(xp, yp, 3);
      break;
    }
    if (handlesVisible)
    {
      if (selected)
      {
        g.setColor(Color.blue);
      }
      else
      {
        g.setColor(Color.gray);
      }
      g.drawRect(0, 0, size.width - 1, size.height - 1);
      // This is the same 30x15 block that EditorPanel.handlePress treats as the resize grip.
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
    repaint();
  }

  public final IXMLElement getXml()
  {
    IXMLElement grp = new XMLElement("UI_OBJECT");
    grp.setAttribute("Type", "Line");
    IXMLElement pos = new XMLElement("POSITION");
    pos.setAttribute("x", "" + getBounds().x);
    pos.setAttribute("y", "" + getBounds().y);
    pos.setAttribute("Width", "" + getBounds().width);
    pos.setAttribute("Height", "" + getBounds().height);
    IXMLElement col = new XMLElement("COLOR");
    // getRGB returns ARGB, so toHexString gives eight digits for an opaque color and substring(2)
    // drops the alpha. White becomes 'ffffffff' and is stored as '#ffffff', which Color.decode
    // reads back.
    col.setAttribute("rgb", "#" + Integer.toHexString(getBackground().getRGB()).substring(2));
    col.setAttribute("f_rgb", "#" + Integer.toHexString(getForeground().getRGB()).substring(2));
    col.setAttribute("Opaque", isOpaque() ? "True" : "False");
    grp.addChild(col);
    IXMLElement settings = new XMLElement("SETTINGS");
    settings.setAttribute("LineMode", "" + lineMode);
    grp.addChild(settings);
    grp.addChild(pos);
    return grp;
  }

  public final void setXml(IXMLElement root)
  {
    try
    {
      IXMLElement pos = root.getFirstChildNamed("POSITION");
      // Missing attributes default to (0,0,100,100) before scaling. A missing POSITION element
      // throws here and keeps the current bounds. Each section has its own try, so one bad section
      // does not stop the others.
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
      IXMLElement col = root.getFirstChildNamed("COLOR");
      // Colors are applied only when present; a missing COLOR element leaves them as they are.
      if (col.hasAttribute("rgb"))
      {
        setBackground(Color.decode(col.getAttribute("rgb")));
      }
      if (col.hasAttribute("f_rgb"))
      {
        setForeground(Color.decode(col.getAttribute("f_rgb")));
      }
      // Opacity falls back to not opaque when COLOR exists but has no Opaque attribute.
      setOpaque(col.getAttribute("Opaque", "False").equalsIgnoreCase("True"));
    }
    catch (Exception e2)
    {
    }
    try
    {
      IXMLElement settings = root.getFirstChildNamed("SETTINGS");
      // A missing LineMode attribute gives mode 0, a plain horizontal line.
      lineMode = settings.getAttribute("LineMode", 0);
      repaint();
    }
    catch (Exception e3)
    {
    }
  }

  public final void setScale(float sc)
  {
  }

  public final void showConfigDialog()
  {
  }

  /**
   * Left empty so that EditorPanel.deleteSelected can call it on any widget.
   */
  public final void unregister()
  {
  }

  public final void showSettingsDialog()
  {
    // The dialog's owner is the root pane's parent cast to JFrame. The dialog is placed 100 pixels
    // to the right of and 30 pixels above the widget's screen position, which requires the widget
    // to be showing.
    ObjectSettingsDialog ds = new ObjectSettingsDialog((JFrame)
                                                       this.getRootPane().getParent(), this);
    Point loc = getLocationOnScreen();
    ds.setLocation(loc.x + 100, loc.y - 30);
    ds.show();
  }

  /**
   * Gibt Linienmodus zurueck:
   * 0-3 waagerecht: ohne Pfeil, Pfeil links, Pfeil rechts, beide Pfeile;
   * 4-7 senkrecht: ohne Pfeil, Pfeil unten, Pfeil oben, beide Pfeile.
   * @return int
   */
  public final int getLineMode()
  {
    return lineMode;
  }

  /**
   * Setzt Linienmodus:
   * 0-3 waagerecht: ohne Pfeil, Pfeil links, Pfeil rechts, beide Pfeile;
   * 4-7 senkrecht: ohne Pfeil, Pfeil unten, Pfeil oben, beide Pfeile.
   * @param mode int
   */
  public final void setLineMode(int mode)
  {
    // The value is stored without a range check, and the widget is repainted.
    lineMode = mode;
    repaint();
  }

  public final boolean isContentOpaque()
  {
    return isOpaque();
  }

  public void setOpaque(boolean isOpaque)
  {
    super.setOpaque(isOpaque);
  }
}
