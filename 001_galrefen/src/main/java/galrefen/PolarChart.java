package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Draws up to four vectors as red lines from the center of a blue disc, each ending in a dot
 * labeled with its channel number, angle and magnitude. The constructor binds the widget under one
 * shared index to each parameter found for the eight channel codes and seeds three demo vectors.
 * handleMessage then stores each rounded value and recomputes the angle and length of the vector
 * that value belongs to. unregister drops all these bindings through the index. Only position and
 * background are saved as XML.
 */
public final class PolarChart extends JLabel implements XmlPersistable, MessageHandler {

  private boolean selected= false;
  private boolean highlighted= false;
  private int index;
  /**
   * Read in pairs: codes 2k and 2k+1 are the x and y components of vector k, and rawValues keeps
   * their latest values at the same positions.
   */
  private int[] channelCodes= new int[] { 322,323, 327,328, 332,333, 337,338 };
  private int[] angles= new int[] { 0,0,0,0 };
  private int[] magnitudes= new int[] { 0,0,0,0 };
  private int[] rawValues= new int[] { 0,0,0,0,0,0,0,0 };

  
  public PolarChart() {
    setOpaque(true);
    setBounds(10,10,100,100);
    setBackground(Color.white);    
    // Shared counter, so every widget gets its own binding index, which unregister() uses to drop all
    // bindings at once.
    index= ++WidgetParameter.idCounter;
    
    // Parameter recherche
    Parameter p;
    for(int i= 0; i < channelCodes.length; i++)
      if((p= Parameter.findById(channelCodes[i])) != null)
        p.addBinding(this, index);
    
    // Starting vectors until messages arrive: three at magnitude 100, 120 degrees apart starting
    // at 30, and a fourth hidden by magnitude 0.
    angles[0]= 30; magnitudes[0]= 100;
    angles[1]= 150; magnitudes[1]= 100;
    angles[2]= 270; magnitudes[2]= 100;
    angles[3]= 0; magnitudes[3]= 0;
    
  }

  
  public final void paintComponent(Graphics g)
  {
  	Graphics2D g2= (Graphics2D)g; 
  	int w= getBounds().width;
  	int h= getBounds().height, d;
  	int cx= w/2,cy=h/2;
  	int x,y;
  	int i;
  	
  	// The smaller side sets the scale, and a side under 2 pixels falls back to 100. f maps
  	// magnitude 130 to half that side, so the disc of radius 100*f marks magnitude 100. For 200 by
  	// 200, f is 100/130, about 0.77, and the disc radius is 76.
  	d= w < h? w : h;
  	if(d < 2) d= 100;
  	double f= (double)(d/2) / 130.0;
  
  	g2.setColor(Color.decode("#adadff"));
	g2.fillOval(cx-(int)(f*100), cy-(int)(f*100), (int)(f*200), (int)(f*200));

  	g2.setColor(Color.gray);
  	g2.drawLine(cx, 0, cx, h);
  	g2.drawLine(0, cy, w, cy);
  	
  	for(i= 0; i < 4; i++) {
  		// Only positive magnitudes are drawn. Screen y grows downward, so the sine is subtracted
  		// and angles run counterclockwise from the right. Angle 30 with magnitude 100 in the
  		// 200-pixel example lands at (167, 62).
  		if(magnitudes[i] > 0) {
  			g2.setColor(Color.red);
	  		x= (int)(cx + magnitudes[i]*f*Math.cos(Math.toRadians(angles[i])) + 0.5);
	  		y= (int)(cy - magnitudes[i]*f*Math.sin(Math.toRadians(angles[i])) + 0.5);
	  		g2.drawLine(cx, cy, x, y);
	  		g2.fillOval((int)(cx+magnitudes[i]*f*Math.cos(Math.toRadians(angles[i]))-5), (int)(cy-magnitudes[i]*f*Math.sin(Math.toRadians(angles[i]))-5), 10,10);
  
	  		// The channel label goes 10 pixels above the dot; the angle and magnitude go 15 and 27
	  		// pixels below it, shifted 20 pixels left.
	  		g2.setColor(Color.black);
	  		g2.drawString("Ch"+(i+1), (int)(cx+magnitudes[i]*f*Math.cos(Math.toRadians(angles[i]))), -10+(int)(cy-magnitudes[i]*f*Math.sin(Math.toRadians(angles[i]))));
	  		g2.drawString(angles[i]+"gr", -20+(int)(cx+magnitudes[i]*f*Math.cos(Math.toRadians(angles[i]))), 15+(int)(cy-magnitudes[i]*f*Math.sin(Math.toRadians(angles[i]))));
	  		g2.drawString(magnitudes[i]+"%", -20+(int)(cx+magnitudes[i]*f*Math.cos(Math.toRadians(angles[i]))), 27+(int)(cy-magnitudes[i]*f*Math.sin(Math.toRadians(angles[i]))));
  		}
  	}
  }  
  

  public final void paint(Graphics g) {
    super.paint(g);
    // The edit-mode frame and handle are drawn after super.paint, so they cover the chart that
    // paintComponent drew.
    if(highlighted) {
      Dimension d= getSize();
      if(selected) g.setColor(Color.blue);
      else g.setColor(Color.gray);
      g.drawRect(0,0,d.width-1,d.height-1);
      g.fillRect(d.width-30,d.height-15,30,15);
    }
  }

  
  public final void setSelected(boolean flag) {
    selected= flag;
    repaint();
  }

  
  public final void setEditable(boolean flag) {
    highlighted= flag;
    repaint();
  }


  // Moves a non-zero value half a unit away from zero
  private static double roundAway(int value) {
  	if(value > 0)
		return (double)value + 0.5;
	else if(value < 0)
		return (double)value - 0.5;
	else
		return 0.0;
  }
  
  public final void handleMessage(AdjustmentParameter p)
  {
  	// This local index hides the binding index field. A parameter id missing from channelCodes
  	// leaves it at 0, so its value goes to rawValues[0] and vector 0 is recomputed.
  	int i, index= 0;
    for(i=0;i<channelCodes.length; i++)
      if(channelCodes[i] == p.getParameter())
        index=i;

    rawValues[index]= p.getValueRounded();

  	switch(index)
  	{
  		case 0:
  		case 1:
  			// Each case pair rebuilds one vector from its x and y raw values, each first moved
  			// half a unit away from zero. Adding 360 before the modulo keeps the angle in 0..359,
  			// so -90 becomes 270. For x 3 and y 4 the inputs are 3.5 and 4.5: the angle rounds to
  			// 52, and the length sqrt(32.5) = 5.70 plus 0.2 truncates to 5. Two zero components
  			// give magnitude 0, which hides the vector.
  			angles[0]= (int)Math.round(Math.toDegrees(Math.atan2(roundAway(rawValues[1]), roundAway(rawValues[0])))+360.0)%360;
  			magnitudes[0]= (int)(0.2 + Math.sqrt(Math.pow(roundAway(rawValues[0]), 2) + Math.pow(roundAway(rawValues[1]), 2)));
  			break;
			
  		case 2:
  		case 3:
  			angles[1]= (int)Math.round(Math.toDegrees(Math.atan2(roundAway(rawValues[3]), roundAway(rawValues[2])))+360.0)%360;
  			magnitudes[1]= (int)(0.2 + Math.sqrt(Math.pow(roundAway(rawValues[2]), 2) + Math.pow(roundAway(rawValues[3]), 2)));
  			break;
			
  		case 4:
  		case 5:
  			angles[2]= (int)Math.round(Math.toDegrees(Math.atan2(roundAway(rawValues[5]), roundAway(rawValues[4])))+360.0)%360;
  			magnitudes[2]= (int)(0.2 + Math.sqrt(Math.pow(roundAway(rawValues[4]), 2) + Math.pow(roundAway(rawValues[5]), 2)));
  			break;

  		case 6:
  		case 7:
  			angles[3]= (int)Math.round(Math.toDegrees(Math.atan2(roundAway(rawValues[7]), roundAway(rawValues[6])))+360.0)%360;
  			magnitudes[3]= (int)(0.2 + Math.sqrt(Math.pow(roundAway(rawValues[6]), 2) + Math.pow(roundAway(rawValues[7]), 2)));
  			break;
  	}
	
  	// The parent container and this widget are both repainted after every message.
  	super.getParent().repaint();
  	repaint();
  }
  
  /**
   * Writes type TsView with only COLOR and POSITION, so the vectors and channel codes are not
   * saved.
   */
  public final IXMLElement getXml() {
    IXMLElement uiObj, pos, color;
    uiObj= new XMLElement("UI_OBJECT");
    uiObj.setAttribute("Type", "TsView");
    pos= new XMLElement("POSITION");
    pos.setAttribute("x", ""+getBounds().x);
    pos.setAttribute("y", ""+getBounds().y);
    pos.setAttribute("Width", ""+getBounds().width);
    pos.setAttribute("Height", ""+getBounds().height);
    color= new XMLElement("COLOR");
    color.setAttribute("rgb", "#"+Integer.toHexString(getBackground().getRGB()).substring(2));
    uiObj.addChild(color);
    uiObj.addChild(pos);
    return uiObj;
  }


  public final void setXml(IXMLElement elem) {
    IXMLElement pos;
    try {
      pos= elem.getFirstChildNamed("POSITION");
      // Stored coordinates are multiplied by CMainClass.scaleFactor; a missing POSITION leaves the current
      // bounds.
      setBounds((int)(pos.getAttribute("x", 0)*CMainClass.scaleFactor), (int)(pos.getAttribute("y", 0)*CMainClass.scaleFactor),
   (int)(pos.getAttribute("Width", 100)*CMainClass.scaleFactor), (int)(pos.getAttribute("Height", 100)*CMainClass.scaleFactor));
    } catch(Exception e) {}
    try {
      // A missing COLOR child leaves the background unchanged. A missing rgb attribute falls back
      // to "000000", which decodes to black.
      setBackground( Color.decode( elem.getFirstChildNamed("COLOR").getAttribute("rgb", "000000")));
    } catch(Exception e) {}
  }


  public final void setScale(float f)
  {
  	// Only prints the value; the chart is drawn from handleMessage data and never from this value.
  	System.out.println("xxxxxx="+f);
  }
  
  /**
   * The chart has no configuration or settings dialog, so both methods do nothing.
   */
  public final void showConfigDialog() {}


  public final void unregister() {
    // Removes every binding made in the constructor, since all of them share this widget's index.
    Parameter.removeBindings(index);
  }


  public final void showSettingsDialog() {}
  
}
