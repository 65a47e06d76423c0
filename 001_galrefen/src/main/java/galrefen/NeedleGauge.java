/*
 * Paints a white square with a gray crosshair and a red needle through its center whose angle is
 * set by setScale. A WidgetParameter model holds the parameter binding; it is handed to
 * ConfigDialog, released by unregister, and rebuilt by setXml from a saved PARAMETER element.
 * getXml and setXml save and restore the bounds, both colors and that binding.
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

/**
 * Draws a needle whose angle comes from setScale, and keeps its parameter binding in a WidgetParameter
 * model.
 */
public class NeedleGauge extends JLabel implements XmlPersistable {

  private boolean selected= false;
  private boolean highlighted= false;
  private WidgetParameter model;

  /**
   * Constructor
   */
  public NeedleGauge() {
    setOpaque(true);
    setBounds(10,10,100,100);
    setBackground(Color.white);    
    setDoubleBuffered(true);
    model= new WidgetParameter(this);
  }

  private int angle= 0;
  

  public void paint(Graphics g) {
    super.paint(g);
    Dimension d= getSize();

    g.setColor(Color.white);
    g.fillRect(0,0,d.width,d.height);
    g.setColor(Color.lightGray);
    g.drawLine(0,d.height/2, d.width-1, d.height/2);
    g.drawLine(d.width/2,0, d.width/2, d.height-1);

    g.setColor(Color.red);

    // angle counts tenths of a degree, plus a quarter turn: at 0 the dot end points straight up,
    // and at 900 a is pi, so the dot sits right of center. Larger values therefore turn the needle
    // clockwise.
    double a= angle*Math.PI/1800.0+Math.PI/2;
    // l is half the needle, a third of the width: a 100-pixel widget gets l = 33 and a 66-pixel
    // needle.
    int l= d.width/3;
    g.drawLine((int)(d.width/2-l*Math.cos(a)), (int)(d.height/2-l*Math.sin(a)), (int)(d.width/2+l*Math.cos(a)), (int)(d.height/2+l*Math.sin(a)) );
    // The 10-pixel dot is centered on the minus end, the same point where the line starts.
    g.fillArc((int)(d.width/2-l*Math.cos(a))-5, (int)(d.height/2-l*Math.sin(a))-5, 10,10, 0,360);

    g.setColor(Color.darkGray);
    g.drawRect(0,0,d.width-1,d.height-1);

  
    // Editmode
    if(highlighted) {
      // In edit mode the frame and a 30 by 15 handle in the bottom-right corner are blue when
      // selected and gray otherwise.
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
    uiObj.setAttribute("Type", "Winkel");
    pos= new XMLElement("POSITION");
    pos.setAttribute("x", ""+getBounds().x);
    pos.setAttribute("y", ""+getBounds().y);
    pos.setAttribute("Width", ""+getBounds().width);
    pos.setAttribute("Height", ""+getBounds().height);
    color= new XMLElement("COLOR");
    // getRGB returns ARGB, so dropping the first two hex digits removes the alpha of an opaque
    // color and leaves #rrggbb.
    color.setAttribute("rgb", "#"+Integer.toHexString(getBackground().getRGB()).substring(2));
    color.setAttribute("f_rgb", "#"+Integer.toHexString(getForeground().getRGB()).substring(2));
    uiObj.addChild(color);
	uiObj.addChild(model.toXml());
    settings= new XMLElement("SETTINGS");
    uiObj.addChild(settings);
    uiObj.addChild(pos);
    return uiObj;
  }


  public final void setXml(IXMLElement elem) 
  {
    IXMLElement pos, params;
    try {
      pos= elem.getFirstChildNamed("POSITION");
      // Each section has its own try, so a missing or malformed POSITION, COLOR or PARAMETER child
      // skips only that section. Stored values are multiplied by CMainClass.scaleFactor: x 40 with
      // a factor of 1.5 becomes 60.
      setBounds((int)(pos.getAttribute("x", 0)*CMainClass.scaleFactor), (int)(pos.getAttribute("y", 0)*CMainClass.scaleFactor),
   (int)(pos.getAttribute("Width", 100)*CMainClass.scaleFactor), (int)(pos.getAttribute("Height", 100)*CMainClass.scaleFactor));
    } catch(Exception e) {}
    try {
    	IXMLElement color;
    	// Each color is decoded only when its attribute exists, so a COLOR child holding only rgb
    	// keeps the current foreground.
    	if((color= elem.getFirstChildNamed("COLOR")).hasAttribute("rgb"))
    		setBackground(Color.decode( color.getAttribute("rgb", "#000000")));
    	if(color.hasAttribute("f_rgb"))
        	setForeground(Color.decode( color.getAttribute("f_rgb", "#000000")));
    } catch(Exception e) {} 
    try {
    	params= elem.getFirstChildNamed("PARAMETER");
    	// The old model's registration is released before a model built from the PARAMETER child
    	// replaces it.
    	model.unregister();
    	model= new WidgetParameter(this, params);
    } catch(Exception e) {}
  }


  public final void setScale(float f)
  {
  	// Rounds to the nearest int: 899.6 becomes 900, which points the needle to the right.
  	angle= Math.round(f);
  	repaint();
  }

  
  public final void showConfigDialog() {
    // Needs a JFrame as the root pane's parent and a widget that is showing on screen; the dialog
    // opens 100 pixels right of and 30 above the widget.
    ConfigDialog dlg= new ConfigDialog((JFrame)getRootPane().getParent(), model);
    Point p= getLocationOnScreen();
    dlg.setLocation(p.x+100, p.y-30);
    dlg.setVisible(true);
  }


  public final void unregister() {
    model.unregister();
  }


  public final void showSettingsDialog() {
    ObjectSettingsDialog dlg= new ObjectSettingsDialog((JFrame)getRootPane().getParent(), this);
    Point p= getLocationOnScreen();
    dlg.setLocation(p.x+100, p.y-30);
    dlg.setVisible(true);
  }
}
