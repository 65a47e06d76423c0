/*
 * Plots a scrolling line graph on a label. setScale stores each rounded sample in a 3000-slot ring
 * buffer and requests a repaint. paint walks backwards from the newest sample, one sample per
 * pixel from the right edge leftwards, scaling 0..1000 to the full height. A grey midline, a dark
 * border and, in edit mode, a selection frame are drawn over the trace. Position, colours and
 * parameters persist through getXml and setXml.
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

public class Graph extends JLabel
    implements XmlPersistable {
  private boolean selected = false;
  private boolean editMode = false;

  private WidgetParameter parameters;
  /**
   * Ring buffer of samples; index is the slot the next setScale writes, so index - 1 holds the
   * newest sample.
   */
  private int history[];
  private int index = 0;

  /**
   * Opaque, so super.paint fills the background colour before the trace is drawn.
   */
  public Graph() {
    history = new int[3000];
    this.setOpaque(true);
    this.setBounds(10, 10, 100, 100);
    this.setBackground(Color.white);
    this.setDoubleBuffered(true);
    parameters = new WidgetParameter(this);
  }

  public void paint(Graphics g) {
    super.paint(g);
    Dimension currentsize = this.getSize();

    // Walk the ring buffer backwards from the newest sample
    int i = index - 1;

    // Wraps to slot 2999 when index is 0, which covers both a freshly wrapped buffer and one never
    // written to.
    if (i < 0) {
      i = history.length - 1;
    }

    int last = history[i];
    // Each pixel column joins the previous sample to the next older one, so a component wider than
    // 3000 pixels wraps round and redraws the oldest samples.
    for (int x = 0; x < currentsize.width; x++) {
      g.setColor(getForeground());
      int cur = history[i];
      // A sample of 1000 maps to y 0 and a sample of 0 to the bottom edge; with height 100, a
      // sample of 500 gives y = 100 - 500*100/1000 = 50. Values outside 0..1000 fall outside the
      // component.
      g.drawLine(currentsize.width - x, currentsize.height - last *
                 currentsize.height / 1000,
                 currentsize.width - x - 1,
                 currentsize.height - cur * currentsize.height / 1000);
      last = cur;
      i--;
      if (i < 0) {
        i = history.length - 1;
      }
    }

    g.setColor(Color.lightGray);
    // The midline marks the sample value 500.
    g.drawLine(0, currentsize.height / 2, currentsize.width - 1,
               currentsize.height / 2);
    g.setColor(Color.darkGray);
    g.drawRect(0, 0, currentsize.width - 1, currentsize.height - 1);

    //Editor draw
    if (editMode) {
      if (selected) {
        g.setColor(Color.blue);
      }
      else {
        g.setColor(Color.gray);
      }
      // The edit frame is drawn over the dark border, recolouring it blue when selected.
      g.drawRect(0, 0, currentsize.width - 1, currentsize.height - 1);
      g.fillRect(currentsize.width - 30, currentsize.height - 15, 30, 15);
    }
    return;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
    this.repaint();
    return;
  }

/**Switches the editor mode on or off**/
  public final void setEditable(boolean editMode) {
    this.editMode = editMode;
    this.repaint();
    return;
  }

/**This will create the xml data for the file**/
  public final IXMLElement getXml() {
    IXMLElement xml_element = new net.n3.nanoxml.XMLElement("UI_OBJECT");
    xml_element.setAttribute("Type", "Graph");

    XMLElement dimension = new net.n3.nanoxml.XMLElement("POSITION");
    dimension.setAttribute("x", (new StringBuilder()).append(this.getBounds().x).toString());
    dimension.setAttribute("y", (new StringBuilder()).append(this.getBounds().y).toString());
    dimension.setAttribute("Width",
                (new StringBuilder()).append(this.getBounds().width).toString());
    dimension.setAttribute("Height",
                (new StringBuilder()).append(this.getBounds().height).toString());

    XMLElement color = new net.n3.nanoxml.XMLElement("COLOR");
    color.setAttribute("rgb",
            (new StringBuilder("#")).append(Integer.toHexString(this.
        getBackground().getRGB()).substring(2)).toString());
    color.setAttribute("f_rgb",
            (new StringBuilder("#")).append(Integer.toHexString(this.
        getForeground().getRGB()).substring(2)).toString());
    xml_element.addChild(color);
    xml_element.addChild(parameters.toXml());

    // Written empty; setXml reads nothing from it.
    XMLElement settings = new net.n3.nanoxml.XMLElement("SETTINGS");

    xml_element.addChild(settings);
    xml_element.addChild(dimension);
    return xml_element;
  }

/**Applies the settings stored in the given xml element**/
  public final void setXml(IXMLElement xml) {
    try {
      IXMLElement dimension = xml.getFirstChildNamed("POSITION");
      // Bounds scale as in Gauge: stored x 40 with scaleFactor 2 becomes 80.
      this.setBounds( (int) (dimension.getAttribute("x", 0) * CMainClass.scaleFactor),
                     (int) (dimension.getAttribute("y", 0) * CMainClass.scaleFactor),
                     (int) (dimension.getAttribute("Width", 100) * CMainClass.scaleFactor),
                     (int) (dimension.getAttribute("Height", 100) * CMainClass.scaleFactor));
    }
    catch (Exception ex) {
    }
    try {
      IXMLElement color = xml.getFirstChildNamed("COLOR");
      if (color.hasAttribute("rgb")) {
        // The one-argument getAttribute is reached only after hasAttribute confirms the colour
        // exists.
        this.setBackground(Color.decode(color.getAttribute("rgb")));
      }
      if (color.hasAttribute("f_rgb")) {
        this.setForeground(Color.decode(color.getAttribute("f_rgb")));
      }
    }
    catch (Exception ex) {
    }
    try {
      xml.getFirstChildNamed("SETTINGS");
    }
    catch (Exception ex) {
    }
    try {
      IXMLElement param = xml.getFirstChildNamed("PARAMETER");
      // The old parameters are unregistered before the replacement is built from the stored
      // element.
      this.parameters.unregister();
      this.parameters = new WidgetParameter(this, param);
    }
    catch (Exception ex) {
    }
    return;
  }

/**Stores a new sample in the history and redraws the component**/
  public final void setScale(float data) {
    // Store, then advance. repaint only queues a paint, which runs after index has moved on, and
    // the modulo turns 3000 back into 0.
    this.history[index] = Math.round(data);
    this.repaint();
    index++;
    index = index % history.length;
    return;
  }

/**Opens the parameter configuration dialog**/
  public final void showConfigDialog() {
    // Needs the graph to be showing inside a JFrame, because of the cast and getLocationOnScreen.
    ConfigDialog section = new ConfigDialog( (JFrame) this.getRootPane().
                                            getParent(), this.parameters);
    Point point = this.getLocationOnScreen();

    section.setLocation(point.x + 100, point.y - 30);
    section.show();
    return;
  }

/**Unregister the parameters**/
  public final void unregister() {
    this.parameters.unregister();
    return;
  }

/**Opens the object settings dialog**/
  public final void showSettingsDialog() {
    ObjectSettingsDialog dialog = new ObjectSettingsDialog( (JFrame) this.
        getRootPane().getParent(), this);

    Point point = this.getLocationOnScreen();
    dialog.setLocation(point.x + 100, point.y - 30);
    dialog.show();
    return;
  }
}
