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
 * Draws a needle whose angle comes from setScale, and keeps its parameter binding in a Parameter2
 * model.
 */
public class NeedleGauge extends JLabel implements XmlPersistable {

  private boolean selected= false;
  private boolean highlighted= false;
  private Parameter2 model;

  /**
   * Constructor
   */
  public NeedleGauge() {
    setOpaque(true);
    setBounds(10,10,100,100);
    setBackground(Color.white);    
    setDoubleBuffered(true);
    model= new Parameter2(this);
  }

  /**
   * Angle in tenths of a degree, as the paint conversion divides by 1800.
   */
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

    // The quarter turn means an angle of 0 draws the needle vertically; 900 turns it a further 90
    // degrees.
    double a= angle*Math.PI/1800.0+Math.PI/2;
    int l= d.width/3;
    g.drawLine((int)(d.width/2-l*Math.cos(a)), (int)(d.height/2-l*Math.sin(a)), (int)(d.width/2+l*Math.cos(a)), (int)(d.height/2+l*Math.sin(a)) );
    // The dot marks the end drawn at minus the direction, to show which way the needle points.
    g.fillArc((int)(d.width/2-l*Math.cos(a))-5, (int)(d.height/2-l*Math.sin(a))-5, 10,10, 0,360);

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
    uiObj.b("Type", "Winkel");
    pos= new XMLElement("POSITION");
    pos.b("x", ""+getBounds().x);
    pos.b("y", ""+getBounds().y);
    pos.b("Width", ""+getBounds().width);
    pos.b("Height", ""+getBounds().height);
    color= new XMLElement("COLOR");
    color.b("rgb", "#"+Integer.toHexString(getBackground().getRGB()).substring(2));
    color.b("f_rgb", "#"+Integer.toHexString(getForeground().getRGB()).substring(2));
    uiObj.a(color);
	// The parameter binding is saved so setXml can rebuild the model.
	uiObj.a(model.toXml());
    settings= new XMLElement("SETTINGS");
    uiObj.a(settings);
    uiObj.a(pos);
    return uiObj;
  }


  public final void setXml(IXMLElement elem) 
  {
    IXMLElement pos, params;
    try {
      pos= elem.a("POSITION");
      setBounds((int)(pos.a("x", 0)*CMainClass.l), (int)(pos.a("y", 0)*CMainClass.l),
   (int)(pos.a("Width", 100)*CMainClass.l), (int)(pos.a("Height", 100)*CMainClass.l));
    } catch(Exception e) {}
    try {
    	IXMLElement color;
    	if((color= elem.a("COLOR")).d("rgb"))
    		setBackground(Color.decode( color.a("rgb", "#000000")));
    	if(color.d("f_rgb"))
        	setForeground(Color.decode( color.a("f_rgb", "#000000")));
    } catch(Exception e) {} 
    try {
    	params= elem.a("PARAMETER");
    	// The old model is unregistered before being replaced so its binding does not remain
    	// active.
    	model.unregister();
    	model= new Parameter2(this, params);
    } catch(Exception e) {}
  }


  public final void setScale(float f)
  {
  	// Rounded to whole tenths of a degree.
  	angle= Math.round(f);
  	repaint();
  }

  
  public final void start() {
    ConfigDialog dlg= new ConfigDialog((JFrame)getRootPane().getParent(), model);
    Point p= getLocationOnScreen();
    dlg.setLocation(p.x+100, p.y-30);
    dlg.setVisible(true);
  }


  public final void clear() {
    model.unregister();
  }


  public final void stop() {
    ObjectSettingsDialog dlg= new ObjectSettingsDialog((JFrame)getRootPane().getParent(), this);
    Point p= getLocationOnScreen();
    dlg.setLocation(p.x+100, p.y-30);
    dlg.setVisible(true);
  }
}
