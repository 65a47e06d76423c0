/*
 * Draws a needle gauge on a label. paint maps the current value from the minValue..maxValue range
 * onto an angle between minAngle and maxAngle, fills an arrow-shaped needle polygon around a
 * pivot, then adds a hub and, in edit mode, a selection frame. Values arrive through setScale,
 * while the press and drag listeners set a separate angle field that paint draws as a thin line.
 * getXml and setXml carry position, colours, image, parameters, the eleven geometry settings, font
 * and text, and the same eleven settings are exposed as numbered rows for a grid editor.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public final class Gauge extends JLabel implements IntProperty, FontHolder,
    StringHolder, LocalizedTextHolder, CellGrid,
    XmlPersistable {
  /**
   * Editor drawing state: selected only changes the frame colour, and editMode decides whether the
   * frame and corner block are painted.
   */
  private boolean selected = false;
  private boolean editMode = false;
  /**
   * Resolved against CMainClass.dataDir; an empty path means getXml writes no IMAGE element.
   */
  private String imagePath = "";
  /**
   * Replaced, after the old one is unregistered, when setXml finds a PARAMETER element.
   */
  private WidgetParameter parameters;
  //Look & Feel
  private int borderStyle = 0;
  private LocalizedText caption = new LocalizedText();
  /**
   * Created once in the constructor and reused, so setEditable can detach and reattach the same
   * instances.
   */
  private MouseAdapter pressListener;
  private MouseMotionListener dragListener;

  //Pointer position
  private int value = 0;
  /**
   * Value range mapped onto the needle sweep; paint divides by maxValue - minValue, so the two
   * must differ.
   */
  private int minValue = 0;
  private int maxValue = 100;

  /**
   * Pivot of the needle in component pixels, (165, 165) by default.
   */
  int pivotX = 100 + 65;
  int pivotY = 100 + 65;
  /**
   * Angles are in degrees counter-clockwise from the positive x axis, because needlePoint
   * subtracts the sine from y. The default 225 points lower left and -43 lower right, so rising
   * values sweep clockwise over the top.
   */
  int minAngle = 180 + 45;
  int maxAngle = 0 - 43;

  private int pointerLength = 100; //total Len
  private int arrowLength = 80; //Len Arrow
  private int pointerWidth = 8; //Ptr Width
  private int backLength = 30; //Back Length
  private int hubSize = 10; //Hub

  //Mouse tracking
  int angle = 0;

  /**
   * Starts in run mode with both mouse listeners attached, and non-opaque so the background colour
   * is not filled behind the gauge.
   */
  public Gauge() {
    this.setOpaque(false);
    this.setBounds(10, 10, 100, 100);
    this.setBackground(Color.white);
    parameters = new WidgetParameter(this);
    pressListener = new GaugePressListener(this);
    dragListener = new GaugeDragListener(this);
    addListeners();
  }

  /**
   * Returns the point reached by going length pixels from the pivot along angle and then distance
   * pixels across it. For angle 90, length 100, distance 0 and pivot (165, 165) the result is
   * (165, 65); a negative length goes behind the pivot.
   */
  private Point needlePoint(int angle, int length, int distance) {
    Point point = new Point();
    point.x = (int) (pivotX
        + (length * Math.cos(angle * Math.PI / 180))
        + (distance * Math.sin(angle * Math.PI / 180)));
    point.y = (int) (pivotY
        - (length * Math.sin(angle * Math.PI / 180))
        + (distance * Math.cos(angle * Math.PI / 180)));
    return point;
  }

  public final void paint(Graphics g) {
    super.paint(g);
    // Maps value minValue..maxValue onto minAngle..maxAngle. Example: minAngle 225, maxAngle -43,
    // range 0..100, value 50 gives 225 - 50*268/100 = 91 degrees. Integer division truncates
    // before the subtraction.
    int pointerAngle = minAngle - (value - minValue) * (minAngle - maxAngle)
        / (maxValue - minValue);

    g.setColor(getForeground());
    int[] nx = new int[10];
    int[] ny = new int[10];
    Point pt;

    // Needle outline: two corners behind the pivot at half width on either side, a shoulder where
    // the arrow head starts, the tip at pointerLength, then the other shoulder. Length 100 and
    // arrow 80 put the shoulders 20 pixels out.
    pt = needlePoint(pointerAngle, -backLength, -pointerWidth / 2);
    nx[0] = pt.x;
    ny[0] = pt.y;
    pt = needlePoint(pointerAngle, -backLength, pointerWidth / 2);
    nx[1] = pt.x;
    ny[1] = pt.y;
    pt = needlePoint(pointerAngle, pointerLength - arrowLength, pointerWidth /
                     2);
    nx[2] = pt.x;
    ny[2] = pt.y;
    pt = needlePoint(pointerAngle, pointerLength, 0);
    nx[3] = pt.x;
    ny[3] = pt.y;
    pt = needlePoint(pointerAngle, pointerLength - arrowLength, -pointerWidth /
                     2);
    nx[4] = pt.x;
    ny[4] = pt.y;

    // Only the first five slots of the ten-element arrays are used.
    g.fillPolygon(nx, ny, 5);
    // Thin line at the mouse-derived angle, drawn at full pointer length and independent of value.
    g.drawLine(pivotX, pivotY,
               (int) (pivotX +
                      (pointerLength * Math.cos(angle * Math.PI / 180))),
               (int) (pivotY -
                      (pointerLength * Math.sin(angle * Math.PI / 180))));

    g.setColor(Color.gray);
    // Drawn after the needle so the hub covers its base; a full 360 degree arc gives a filled
    // circle of radius hubSize.
    g.fillArc(pivotX - hubSize, pivotY - hubSize, hubSize *
              2, hubSize * 2, 0, 360);
    //Editorpart
    if (editMode) {
      Dimension currentsize = this.getSize();

      if (selected) {
        g.setColor(Color.blue);
      }
      else {
        g.setColor(Color.gray);
      }

      g.drawRect(0, 0, currentsize.width - 1, currentsize.height - 1);
      // Solid 30 by 15 block in the bottom right corner, in the same colour as the frame.
      g.fillRect(currentsize.width - 30, currentsize.height - 15, 30, 15);
    }
  }

  /**
   * Only affects the edit-mode frame colour; repaint makes the change visible.
   */
  public final void setSelected(boolean selected) {
    this.selected = selected;
    this.repaint();
    return;
  }

  private void addListeners() {
    this.addMouseListener(pressListener);
    this.addMouseMotionListener(dragListener);
  }

  /**
   * Turning edit mode on detaches the press and drag listeners, so the mouse no longer moves the
   * tracking line; turning it off attaches them again.
   */
  public final void setEditable(boolean editMode) {
    if (editMode == true) {
      removeMouseListener(this.pressListener);
      removeMouseMotionListener(this.dragListener);
    }
    else {
      addListeners();
    }
    this.editMode = editMode;
    this.repaint();
    return;
  }

  /**
   * Builds a UI_OBJECT element of type Gauge. setXml looks up its children by name, so their order
   * here does not matter when reading back.
   */
  public final IXMLElement getXml() {
    IXMLElement xml_element = new net.n3.nanoxml.XMLElement("UI_OBJECT");
    xml_element.setAttribute("Type", "Gauge");

    XMLElement dimension = new net.n3.nanoxml.XMLElement("POSITION");
    dimension.setAttribute("x", (new StringBuilder()).append(this.getBounds().x).toString());
    dimension.setAttribute("y", (new StringBuilder()).append(this.getBounds().y).toString());
    dimension.setAttribute("Width",
                (new StringBuilder()).append(this.getBounds().width).toString());
    dimension.setAttribute("Height",
                (new StringBuilder()).append(this.getBounds().height).toString());

    XMLElement color = new net.n3.nanoxml.XMLElement("COLOR");
    // getRGB packs alpha into the top byte. For an opaque colour the hex string has eight digits
    // and substring(2) drops the alpha pair, so white gives ffffffff and then #ffffff.
    color.setAttribute("rgb",
            (new StringBuilder("#")).append(Integer.toHexString(this.
        getBackground().getRGB()).substring(2)).toString());
    color.setAttribute("f_rgb",
            (new StringBuilder("#")).append(Integer.toHexString(this.
        getForeground().getRGB()).substring(2)).toString());
    xml_element.addChild(color);

    if (this.imagePath.length() > 0) {
      XMLElement image = new net.n3.nanoxml.XMLElement("IMAGE");
      image.setAttribute("Path", this.imagePath);
      xml_element.addChild(image);
    }

    xml_element.addChild(parameters.toXml());

    XMLElement settings = new net.n3.nanoxml.XMLElement("SETTINGS");
    // Attribute names here must match those read in setXml; Border carries the code used by
    // setLevel.
    settings.setAttribute("Border", (new StringBuilder()).append(borderStyle).toString());
    settings.setAttribute("MinValue",
               (new StringBuilder()).append(this.minValue).toString());
    settings.setAttribute("MaxValue",
               (new StringBuilder()).append(this.maxValue).toString());
    settings.setAttribute("MinAlfa",
               (new StringBuilder()).append(this.minAngle).toString());
    settings.setAttribute("MaxAlfa",
               (new StringBuilder()).append(this.maxAngle).toString());
    settings.setAttribute("PointerX",
               (new StringBuilder()).append(this.pivotX).toString());
    settings.setAttribute("PointerY",
               (new StringBuilder()).append(this.pivotY).toString());
    settings.setAttribute("PointerLen",
               (new StringBuilder()).append(this.pointerLength).toString());
    settings.setAttribute("PointerWidth",
               (new StringBuilder()).append(this.pointerWidth).toString());
    settings.setAttribute("PointerArrow",
               (new StringBuilder()).append(this.arrowLength).toString());
    settings.setAttribute("PointerBacklen",
               (new StringBuilder()).append(this.backLength).toString());
    settings.setAttribute("PointerHub",
               (new StringBuilder()).append(this.hubSize).toString());
    xml_element.addChild(settings);

    XMLElement font = new net.n3.nanoxml.XMLElement("FONT");
    font.setAttribute("Name",
           (new StringBuilder()).append(this.getFont().getName()).
           toString());
    font.setAttribute("Style",
           (new StringBuilder()).append(this.getFont().getStyle()).toString());
    font.setAttribute("Size",
           (new StringBuilder()).append(this.getFont().getSize()).toString());
    xml_element.addChild(font);

    XMLElement textElement;
    textElement = new XMLElement("TEXT");
    // Value holds the label's current text, while the caption adds its own data to the same
    // element.
    textElement.setAttribute("Value", this.getText());
    this.caption.saveToXml(textElement);
    xml_element.addChild(textElement);

    // Bounds are saved unscaled, whereas setXml multiplies them by CMainClass.scaleFactor.
    xml_element.addChild(dimension);
    return xml_element;
  }

  /**
   * Each section sits in its own try block, so a missing child or a bad attribute skips only that
   * section and keeps the gauge's current settings for it.
   */
  public final void setXml(IXMLElement xml) {
    try {
      IXMLElement dimension = xml.getFirstChildNamed("POSITION");
      // Stored coordinates are multiplied by the global scale: x 50 with scaleFactor 1.5 becomes
      // 75, and the cast truncates any fraction.
      setBounds( (int) (dimension.getAttribute("x", 0) * CMainClass.scaleFactor),
                (int) (dimension.getAttribute("y", 0) * CMainClass.scaleFactor),
                (int) (dimension.getAttribute("Width", 100) * CMainClass.scaleFactor),
                (int) (dimension.getAttribute("Height", 100) * CMainClass.scaleFactor));
    }
    catch (Exception e) {}

    try {
      IXMLElement color = xml.getFirstChildNamed("COLOR");
      if (color.hasAttribute(
          "rgb")) {
        // Color.decode reads the #rrggbb form written by getXml; an unparsable value throws and is
        // caught below, leaving the rest of this section unapplied.
        this.setBackground(Color.decode(color.getAttribute("rgb", "")));
      }
      if (color.hasAttribute(
          "f_rgb")) {
        this.setForeground(Color.decode(color.getAttribute("f_rgb", "")));
      }
    }
    catch (Exception e) {}

    try {
      IXMLElement image = xml.getFirstChildNamed("IMAGE");
      this.setImagePath(image.getAttribute("Path", ""));
    }
    catch (Exception e) {}

    try {
      IXMLElement text = xml.getFirstChildNamed("TEXT");
      this.caption = new LocalizedText(text, text.getAttribute("Value", "Label"));
    }
    catch (Exception e) {}

    try {
      IXMLElement settings = xml.getFirstChildNamed("SETTINGS");
      // Settings are assigned one by one, so an exception part way through keeps those already
      // set. The defaults here (start 180, end 0, pivot 100, width 6) differ from the field
      // initialisers.
      this.setLevel(settings.getAttribute("Border", 0));
      this.minValue = settings.getAttribute("MinValue", 0);
      this.maxValue = settings.getAttribute("MaxValue", 100);
      this.minAngle = settings.getAttribute("MinAlfa", 180); //Start Angle
      this.maxAngle = settings.getAttribute("MaxAlfa", 0); //End Angle
      this.pivotX = settings.getAttribute("PointerX", 100); //x of Pointer
      this.pivotY = settings.getAttribute("PointerY", 100); //y of Pointer
      this.pointerLength = settings.getAttribute("PointerLen", 100); //Len of Pointer
      this.pointerWidth = settings.getAttribute("PointerWidth", 6); //Width of Pointer
      this.arrowLength = settings.getAttribute("PointerArrow", 50);
      this.backLength = settings.getAttribute("PointerBacklen", 20);
      this.hubSize = settings.getAttribute("PointerHub", 10); //Hub size

    }
    catch (Exception e) {}
    try {
      IXMLElement font = xml.getFirstChildNamed("FONT");
      // A missing style or size falls back to 0, giving plain style and size 0.
      this.setFont(new java.awt.Font(font.getAttribute("Name",
                                            ""), font.getAttribute("Style", 0),
                                     font.getAttribute("Size", 0)));
    }
    catch (Exception e) {}
    try {
      IXMLElement parm = xml.getFirstChildNamed("PARAMETER");
      // The old parameters are unregistered before a replacement is built from the stored element.
      this.parameters.unregister();
      parameters = new WidgetParameter(this, parm);
    }
    catch (Exception e) {}

    // Runs outside the try blocks, so it happens even when every section failed, on whichever
    // parameters object is current.
    parameters.recalculate();
    return;
  }

  /**
   * Stores the code even when it is not 0, 1 or 2, and in that case leaves the border as it was.
   * Code 0 removes the border, 1 draws a dark grey line and 2 a lowered bevel.
   */
  public final void setLevel(int code) {
    this.borderStyle = code;
    switch (code) {
      case 0:
        this.setBorder(null);
        return;
      case 1:
        this.setBorder(BorderFactory.createLineBorder(Color.darkGray));
        return;
      case 2:
        this.setBorder(BorderFactory.createLoweredBevelBorder());
        return;
    }
  }

  public final int getLevel() {
    return this.borderStyle;
  }

  /**
   * The incoming sample is rounded and stored directly as value, which paint places between
   * minValue and maxValue.
   */
  public final void setScale(float data) {
    this.value = Math.round(data);
    this.repaint();
    return;
  }

  /**
   * The gauge must be showing inside a JFrame, because the root pane's parent is cast to JFrame
   * and getLocationOnScreen needs an on-screen component. The dialog opens 100 pixels right of and
   * 30 pixels above the gauge.
   */
  public final void showConfigDialog() {
    ConfigDialog section = new ConfigDialog( (JFrame) this.getRootPane().
                                            getParent(), this.parameters);
    Point point = this.getLocationOnScreen();
    section.setLocation(point.x + 100, point.y - 30);
    section.show();
    return;
  }

  public final void unregister() {
    this.parameters.unregister();
    return;
  }

  /**
   * Same placement and preconditions as showConfigDialog, but the dialog edits this gauge's own
   * settings.
   */
  public final void showSettingsDialog() {
    ObjectSettingsDialog dialog = new ObjectSettingsDialog( (JFrame) getRootPane().
        getParent(), this);

    Point point = this.getLocationOnScreen();
    dialog.setLocation(point.x + 100, point.y - 30);
    dialog.show();
  }

  //StringHolder
  public final String getImagePath() {
    return this.imagePath;
  }

  /**
   * The path is resolved relative to CMainClass.dataDir; a file that cannot be found yields
   * an icon with no image rather than an exception.
   */
  public final void setImagePath(String astring) {
    // The unresolved path is what getXml saves.
    this.imagePath = astring;
    setIcon(new ImageIcon(CMainClass.dataDir +
                          File.separator + astring));
    repaint();
    return;
  }

  //LocalizedTextHolder
  public final LocalizedText getCaption() {
    return caption;
  }

  /**
   * The caption's translation becomes the label text; getCaption returns this same object.
   */
  public final void setCaption(LocalizedText localizedText) {
    this.caption = localizedText;
    this.setText(caption.translate());
    return;
  }

  //FontHolder
  public final void setContentFont(java.awt.Font font) {
    this.setFont(font);
  }

  //FontHolder
  public final java.awt.Font getContentFont() {
    return this.getFont();
  }

  //CellGrid
  public final void setCellValue(int row, int value) {
    // Row numbers follow getRowName, 0 through 10; other rows are ignored, and no repaint is
    // requested here.
    switch (row) {
      case 0:
        minValue = value;
        break;
      case 1:
        maxValue = value;
        break;
      case 2:
        minAngle = value;
        break;
      case 3:
        maxAngle = value;
        break;
      case 4:
        pivotX = value;
        break;
      case 5:
        pivotY = value;
        break;
      case 6:
        pointerLength = value;
        break;
      case 7:
        pointerWidth = value;
        break;
      case 8:
        arrowLength = value;
        break;
      case 9:
        backLength = value;
        break;
      case 10:
        hubSize = value;
        break;
    }
  }

  //CellGrid
  public final int getCellValue(int row) {
    // Unknown rows read as 0.
    switch (row) {
      case 0:
        return minValue;
      case 1:
        return maxValue;
      case 2:
        return minAngle;
      case 3:
        return maxAngle;
      case 4:
        return pivotX;
      case 5:
        return pivotY;
      case 6:
        return pointerLength;
      case 7:
        return pointerWidth;
      case 8:
        return arrowLength;
      case 9:
        return backLength;
      case 10:
        return hubSize;

    }
    return 0;
  }

  //CellGrid
  public final int getRowCount() {
    // Must match the cases 0 to 10 handled by the three row methods.
    return 11;
  }

  //CellGrid
  public final String getRowName(int row) {
    // Unknown rows get an empty name.
    String rowName = "";
    switch (row) {
      case 0:
        rowName = "Min";
        break;
      case 1:
        rowName = "Max";
        break;
      case 2:
        rowName = "Min Angle";
        break;
      case 3:
        rowName = "Max Angle";
        break;
      case 4:
        rowName = "Ptr XPos";
        break;
      case 5:
        rowName = "Ptr YPos";
        break;
      case 6:
        rowName = "Ptr Len";
        break;
      case 7:
        rowName = "Ptr Width";
        break;
      case 8:
        rowName = "Ptr Arrowlen";
        break;
      case 9:
        rowName = "Ptr Backlen";
        break;
      case 10:
        rowName = "Ptr Hubsize";
        break;

    }
    return rowName;
  }
}
