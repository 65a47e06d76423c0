/*
 * Plots up to ten recent (x, y) pairs from two parameters as a fading red trail over a crosshair,
 * and saves its position, colors and the two parameter ids as XML. setXml reads the ids and binds
 * this widget to both parameters under its own index. After that, handleMessage keeps the latest X
 * value and adds a point whenever any other bound parameter reports; setScale adds a point the
 * same way. The CellGrid methods expose the two ids as two editable rows.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class XyGraph extends JLabel implements CellGrid, XmlPersistable, MessageHandler {

  private boolean selected= false;
  private boolean highlighted= false;
  private int index;
  /**
   * GridPoint samples, oldest first; setScale and handleMessage both trim the list to the ten
   * newest.
   */
  private Vector samples= new Vector();
  /**
   * Latest value of the X parameter, used as the x of the next point added.
   */
  private int lastValue;
  /**
   * Parameter ids compared in handleMessage and written to SETTINGS; setXml falls back to the same
   * 114 and 115.
   */
  private int paramX= 114, paramY= 115;
  private Parameter xSource, ySource;
  
  /**
   * Constructor
   */
  public XyGraph() {
    setOpaque(true);
    setBounds(10,10,100,100);
    setBackground(Color.white);    
    setDoubleBuffered(true);
    // Takes a new shared binding index, but no binding is made until setXml finds the parameters.
    index= ++WidgetParameter.idCounter;
  }
  

  public void paint(Graphics g) {
    super.paint(g);
    Dimension d= getSize();
    
    g.setColor(getForeground());

    g.setColor(Color.GREEN.brighter());
    // Draws a small green ring at the center, one tenth of the width and height across.
    g.drawArc(d.width/2-d.width/20,d.height/2-d.height/20, d.width/10,d.height/10, 0,360);
    
    int ox=0,oy=0;
    int x,y;
    for(int i=0;i < samples.size(); i++) {
      // Older points are paler: i 0, the oldest, gets (255,250,250), and i 9, the newest of ten,
      // gets (255,25,25).
      g.setColor(new Color(255,(10-i)*25,(10-i)*25));
      GridPoint p= (GridPoint)samples.get(i);
      // Values of ±15000 reach the edges, and positive y is drawn downward. On a 100-pixel width,
      // x 6000 lands at 6000*100/30000+50 = 70.
      y= p.y*d.height/30000+d.height/2;
      x= p.x*d.width/30000+d.width/2;
      // Each point after the first is joined to the previous one, which forms the trail.
      if(i>0)
        g.drawLine(ox,oy, x, y);
      g.fillArc(x-4, y-4, 8,8, 0,360);
      ox=x; oy=y;
    }

    // The axes and frame are drawn after the points, so they lie on top of the trail.
    g.setColor(Color.lightGray);
    g.drawLine(0,d.height/2, d.width-1, d.height/2);
    g.drawLine(d.width/2,0, d.width/2, d.height-1);

    g.setColor(Color.darkGray);
    g.drawRect(0,0,d.width-1,d.height-1);

  
    // Editmode
    if(highlighted) {
      if(selected) g.setColor(Color.blue);
      else g.setColor(Color.gray);
      g.drawRect(0,0,d.width-1,d.height-1);
      g.fillRect(d.width-30,d.height-15,30,15);
    }
  }

  
  public void setSelected(boolean flag) {
    selected= flag;
    repaint();
  }


  public final void setEditable(boolean flag) {
    highlighted= flag;
    repaint();
  }


  public final IXMLElement getXml() {
    IXMLElement uiObj, pos, color, settings;
    uiObj= new XMLElement("UI_OBJECT");
    uiObj.setAttribute("Type", "GraphXY");
    pos= new XMLElement("POSITION");
    pos.setAttribute("x", ""+getBounds().x);
    pos.setAttribute("y", ""+getBounds().y);
    pos.setAttribute("Width", ""+getBounds().width);
    pos.setAttribute("Height", ""+getBounds().height);
    color= new XMLElement("COLOR");
    // Dropping the first two hex digits of the ARGB string removes the alpha of an opaque color
    // and leaves #rrggbb.
    color.setAttribute("rgb", "#"+Integer.toHexString(getBackground().getRGB()).substring(2));
    color.setAttribute("f_rgb", "#"+Integer.toHexString(getForeground().getRGB()).substring(2));
    uiObj.addChild(color);
    settings= new XMLElement("SETTINGS");
	settings.setAttribute("ParamX", ""+paramX);
	settings.setAttribute("ParamY", ""+paramY);
    uiObj.addChild(settings);
    uiObj.addChild(pos);
    return uiObj;
  }


  public final void setXml(IXMLElement elem) {
    IXMLElement pos, params;
    try {
      pos= elem.getFirstChildNamed("POSITION");
      setBounds((int)(pos.getAttribute("x", 0)*CMainClass.scaleFactor), (int)(pos.getAttribute("y", 0)*CMainClass.scaleFactor),
   (int)(pos.getAttribute("Width", 100)*CMainClass.scaleFactor), (int)(pos.getAttribute("Height", 100)*CMainClass.scaleFactor));
    } catch(Exception e) {}
    try {
      IXMLElement color;
      if((color= elem.getFirstChildNamed("COLOR")).hasAttribute("rgb"))
        setBackground( Color.decode( color.getAttribute("rgb") ));
      if(color.hasAttribute("f_rgb"))
        setForeground( Color.decode( color.getAttribute("f_rgb") ));
    } catch(Exception e) {}
    try {
      // Bindings are made only here. A missing SETTINGS child skips all of it, missing attributes
      // fall back to 114 and 115, and an id that Parameter.findById cannot resolve stays unbound.
      params= elem.getFirstChildNamed("SETTINGS");
      paramX= params.getAttribute("ParamX", 114);
      paramY= params.getAttribute("ParamY", 115);
      xSource= Parameter.findById(paramX);
      if(xSource != null) xSource.addBinding(this, index);
      ySource= Parameter.findById(paramY);
      if(ySource != null) ySource.addBinding(this, index);
    } catch(Exception e) {}
  }


  public final void setScale(float f) {
    // The x comes from lastValue and the y from the rounded value; the oldest points are then
    // dropped until ten remain.
    samples.add(new GridPoint(this, lastValue, Math.round(f)));
    while(samples.size() > 10)
      samples.remove(0);
    repaint();
  }

    
  // The X parameter only updates the pending x value; any other parameter adds a point
  public final void handleMessage(AdjustmentParameter p) {
    int id;
    if((id= p.getParameter()) != paramX) {
      // For example, an X message of 500 followed by a Y message of -200 adds the point (500,
      // -200).
      samples.add(new GridPoint(this, lastValue, p.getValueRounded()));
        while(samples.size() > 10)
            samples.remove(0);
    }
    else
      lastValue= p.getValueRounded();
    repaint();
  }


  public final void showConfigDialog() {}


  public final void unregister() {}


  public final void showSettingsDialog() {
    // Needs a JFrame as the root pane's parent and a widget showing on screen; the dialog opens
    // 100 pixels right of and 30 above the widget.
    ObjectSettingsDialog dlg= new ObjectSettingsDialog((JFrame)getRootPane().getParent(), this);
    Point p= getLocationOnScreen();
    dlg.setLocation(p.x+100, p.y-30);
    dlg.show();
  }

  public final void setCellValue(int row, int val) {
    // Rows 0 and 1 set paramX and paramY, and other rows are ignored. Only the stored ids change
    // here; bindings are made in setXml.
    switch(row) {
        case 0: paramX= val; break;
        case 1: paramY= val; break;
    }
  }

  public final int getCellValue(int row) {
    switch(row) {
        case 0: return paramX;
        case 1: return paramY;
    }
    // Any row other than 0 or 1 reads as 0.
    return 0;
  }

  public final int getRowCount() {
    // Two rows, X Parameter and Y Parameter, one for each plotted axis.
    return 2;
  }

  public final String getRowName(int row) {
    switch(row) {
        case 0: return "X Parameter";
        case 1: return "Y Parameter";
    }
    return "";
  }
}
