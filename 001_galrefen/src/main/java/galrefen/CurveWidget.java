/*
 * Swing label that draws and edits a 17-point curve whose points are bound to parameters
 * startParam through startParam + 16. CurvePopupHandler selects a point and offers menu
 * transforms, and a drag listener is registered beside it. A 500 ms timer sends a point through
 * Parameter.dispatch only once the curve has stayed unchanged for a whole tick. Adjustment
 * messages from other sources write into all three value arrays, so they are not sent back out.
 * getXml and setXml store position, colour and start parameter; setXml also binds the parameters
 * and loads their values.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CurveWidget extends JLabel implements ActionListener, CellGrid, XmlPersistable, MessageHandler
{
  private boolean selected = false;
  private boolean editing = false;
  
	private int id;
	/**
	 * Point 8 is drawn at the horizontal centre. Mouse edits clamp points to -127..127, while the
	 * menu listeners, messages and loading write here without clamping.
	 */
	int values [] = new int [17];
	/**
	 * Snapshot from the previous timer tick; any difference from values means the curve is still
	 * being changed.
	 */
	private int previousValues [] = new int [17];
	/**
	 * Last values sent or received per point; the timer dispatches only points that differ from
	 * these.
	 */
	private int sentValues [] = new int [17];
	private MouseAdapter mouseHandler;
	private MouseMotionListener mouseMotionHandler;
	int selectedIndex = -1;
	
	/**
	 * Parameter id of point 0, so the default binds ids 240..256.
	 */
	private int startParam = 240;
	private Timer timer;

	
	public CurveWidget() 
	{
		super();
		setOpaque(true);
		setBounds(10, 10, 100, 100);
		setBackground(Color.white);
		// Unique source id for outgoing adjustments; handleMessage uses it to skip this widget's
		// own messages.
		id = ++WidgetParameter.idCounter;
		
		mouseHandler = new CurvePopupHandler(this);
		mouseMotionHandler = new CurveEditDragListener(this);
		timer = new Timer(500, this);
		addListeners();
	}


	public void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;
		int w = getBounds().width;
		int h = getBounds().height;
		g2.setColor(Color.white);
		g2.fillRect(0, 0, w, h);
		g2.setColor(Color.lightGray);
		g2.fillRect(0, 0, 30, h);
		g2.fillRect(0, h - 15, w, 15);
		int y0 = (h - 15) / 2;
		int x0 = (w - 30) / 2 + 30;
		int xrange = (w - 30) / 17;
		// Value v sits v * yrange / 100 px from y0, so ±128 fills the plot height. For height 271:
		// the plot is 256 px, yrange is 100 and y0 is 128, so value 100 is drawn at y 28.
		int yrange = ((h - 15) * 100) / 256;
		g2.setColor(Color.decode("#F0F0F0"));
		// Guide lines at value ±96 carry the ±100 labels; the vertical guides sit six points from
		// the centre.
		g2.drawLine(30, y0 + (yrange * 96) / 100, w, y0 + (yrange * 96) / 100);
		g2.drawLine(30, y0 - (yrange * 96) / 100, w, y0 - (yrange * 96) / 100);
		g2.drawLine(x0 + (xrange * 6), 0, x0 + (xrange * 6), h - 15);
		g2.drawLine(x0 - (xrange * 6), 0, x0 - (xrange * 6), h - 15);
		g.setColor(Color.darkGray);
		g2.drawString("-100", 5, y0 + 5 + (yrange * 96) / 100);
		g2.drawString("0", 5, y0 + 5);
		g2.drawString("100", 5, y0 + 5 - (yrange * 96) / 100);
		
		g2.drawString("100",  x0 - 10 + (xrange * 6), h - 5);
		g2.drawString("0", x0 - 5, h - 5);
		g2.drawString("-100",  x0 - 10 - (xrange * 6), h - 5);
		g2.drawLine(30, y0, w, y0);
		g2.drawLine(x0, 0, x0, h - 15);
		g2.drawImage((new javax.swing.ImageIcon(CMainClass.class.getResource("openFile.png"))).getImage(), 2, h - 20, this);
		int xpold = 0;
		int ypold = 0;
		int xdisplay = 0;
		int ydisplay = 0;
		for (int i = 0; i < 17; i++)
		{
			if (i == selectedIndex)
				g2.setColor(Color.RED);
			else
				g2.setColor(Color.BLUE);
			xdisplay = x0 + (xrange * (i - 8));
			ydisplay = y0 - (values[i] * yrange) / 100;
			g2.fillRect(xdisplay - 3, ydisplay - 3, 6, 6);
			g2.setColor(Color.BLUE);
			if (i > 0)
				g2.drawLine(xpold, ypold, xdisplay, ydisplay);
			xpold = xdisplay;
			ypold = ydisplay;
		}
	}


	public final void setValueFromMouse(MouseEvent e)
	{
		int xpos = e.getX();
		int ypos = e.getY();
		int w = getBounds().width;
		int h = getBounds().height;
		int y0 = (h - 15) / 2;
		int yrange = ((h - 15) * 100) / 256;
		// Inverse of the paint mapping. With height 271, y 28 gives (128 - 28) * 100 / 100 = 100,
		// and y 0 gives 128, which is clamped to 127.
		int val = ((y0 - ypos) * 100) / yrange;
		if (val < -127)
			val = -127;
		if (val > 127)
			val = 127;
		if (selectedIndex >=0 && selectedIndex < 17)
		{
			values[selectedIndex] = val;
			repaint();
		}
	}

	
	/**
	 * Fills the whole curve symmetrically around point 8. A strength of 0 gives a straight line i
	 * * 16 (127 at the ends), a strength of 100 gives the preset values, and negative strengths
	 * bend the curve the other way.
	 */
	public final void applyExponential(int exStrength)
	{
		byte expoPreset [] =  {0, 64, 96, 112, 120, 124, 126, 127, 127};
		for (int i = 0; i < expoPreset.length; i++)
		{
			int centerPreset = expoPreset[i];
			int centerPresetNeg = centerPreset;
			int expoVal = Math.min(i * 16, 127);
			// This mixes the straight line with the preset. Strength 50 at i = 1 gives 16 + (64 -
			// 16) * 50 / 100 = 40, so values[9] = 40 and values[7] = -40. Point 8 stays 0 and
			// nothing is clamped.
			expoVal = expoVal + (centerPresetNeg - expoVal) * exStrength / 100;
			values[i + 8] = expoVal;
			values[8 - i] = -expoVal;
		}
	}


	private void addListeners()
	{
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseMotionHandler);
		// The timer runs only while the listeners are attached.
		timer.start();
	}
	
	public void paint(Graphics g)
	{
    super.paint(g);
    if(editing)
    {
      Dimension d = getSize();
      if(selected)
        g.setColor(Color.blue);
      else
        g.setColor(Color.gray);
      g.drawRect(0, 0, d.width - 1, d.height - 1);
      g.fillRect(d.width - 30, d.height - 15, 30, 15);
    }
	}


  public void setSelected(boolean selected)
  {
    this.selected = selected;
    repaint();
  }
	
  /**
   * Editable means layout editing. Curve mouse input and the send timer are switched off, and
   * paint draws a frame with a resize corner instead.
   */
  public final void setEditable(boolean editable)
  {
    if(editable)
    {
      removeMouseListener(mouseHandler);
      removeMouseMotionListener(mouseMotionHandler);
      timer.stop();
    }
    else
    {
      addListeners();
    }
    this.editing = editable;
    repaint();
  }

  
	public final void handleMessage(AdjustmentParameter ap) 
	{
    // Messages carrying this widget's own id are ignored, which stops its own dispatches from
    // coming back.
    if(ap.getSource() != id)
    {
      int index = ap.getParameter();
      if((index >= startParam) && (index < (startParam + 17)))
      {
        // Writing all three arrays makes the next timer tick see no change, so a received value is
        // never re-sent.
        values[index - startParam] = ap.getValueRounded();
        previousValues[index - startParam] = ap.getValueRounded();
        sentValues[index - startParam] = ap.getValueRounded();
      }
      repaint();
    }
	}

	public final IXMLElement getXml()
	{
    IXMLElement top = new XMLElement("UI_OBJECT");
    top.setAttribute("Type", "Kurve");
		IXMLElement e = new XMLElement("POSITION");
		e.setAttribute("x", ""+this.getBounds().x);
		e.setAttribute("y", ""+this.getBounds().y);
		e.setAttribute("Width", ""+this.getBounds().width);
		e.setAttribute("Height", ""+this.getBounds().height);
    XMLElement co = new XMLElement("COLOR");
    // getRGB packs alpha into the top byte. For an opaque colour toHexString gives eight digits,
    // and substring(2) drops the alpha pair: white ffffffff becomes #ffffff.
    co.setAttribute("rgb", "#" + Integer.toHexString(this.getBackground().getRGB()).substring(2));
    top.addChild(co);
    
		XMLElement s = new XMLElement("SETTINGS");
		s.setAttribute("StartParam", ""+startParam);
		top.addChild(s);
    top.addChild(e);
    return top;
	}
	
	public final void setXml(IXMLElement top)
	{
    // Each section sits in its own try, so a missing or malformed element skips only that part and
    // keeps the defaults.
    try
    {
      IXMLElement p = top.getFirstChildNamed("POSITION");
  		this.setBounds((int)(p.getAttribute("x", 0) * CMainClass.scaleFactor) , 
  										(int)(p.getAttribute("y", 0)* CMainClass.scaleFactor), 
  										(int)(p.getAttribute("Width", 100) * CMainClass.scaleFactor), 
  										(int)(p.getAttribute("Height", 100) * CMainClass.scaleFactor)); 
    }
    catch(Exception e){}
    
    try
    {
      this.setBackground(Color.decode(top.getFirstChildNamed("COLOR").getAttribute("rgb")));
    }
    catch(Exception e) {}
    
    try
    {
      IXMLElement s = top.getFirstChildNamed("SETTINGS");
  		startParam = s.getAttribute("StartParam", 240);
  		for (int i = 0; i < 17; i++)
  		{
  			Parameter pa = Parameter.findById(startParam + i);
  			if (pa != null)
  			{
  				// Loaded values go into all three arrays, so the timer does not dispatch them
  				// straight back after loading.
  				pa.addBinding(this, this.id);
  				values[i] = pa.value;
  				previousValues[i] = pa.value;
  				sentValues[i] = pa.value;
  			}
  		}
    }
    catch(Exception e){}
	}

	
	public final void setScale(float l)
	{
		System.out.println("xxxxxx="+l);
	}
	public final void showConfigDialog() {}
	public final void unregister()
	{
		Parameter.removeBindings(id);
	}
	/**
	 * Opens this widget's settings dialog next to it; it expects the root pane's parent to be
	 * a JFrame.
	 */
	public final void showSettingsDialog() 
	{
    ObjectSettingsDialog d = new ObjectSettingsDialog((JFrame)(getRootPane()).getParent(), this);
    Point p = getLocationOnScreen();
    p.x += 100;
    p.y -= 30;
    d.setLocation(p);
    d.show();
	}


  /** Geänderte Werte werden erst gesendet, wenn sie sich einen Timer-Takt lang nicht mehr geändert haben. */
  public void actionPerformed(ActionEvent evt)
  {
    // A point is sent after two ticks: the tick that records the change, then a tick without
    // change. A drag sets values[3] before tick 1, tick 1 sees a change and sends nothing, and
    // tick 2 dispatches values[3].
    boolean changed = false;
    for(int i = 0; i < 17; i++)
    {
      if(previousValues[i] != values[i])
        changed = true;
      previousValues[i] = values[i];
    }
    if(!changed)
    {
      for(int i = 0; i < 17; i++)
      {
        if(previousValues[i] != sentValues[i])
        {
          System.out.println("Werte ausgeben index=" + i + " Wert=" + previousValues[i]);
          Parameter p  = Parameter.findById(startParam + i);
          if(p != null)
           Parameter.dispatch(new AdjustmentParameter(this.id, p.id, previousValues[i]));
        }
        // sentValues is updated even when no parameter exists for that id, so such a point is not
        // tried again.
        sentValues[i] = previousValues[i];
      }
    }
  }

  
	public final void setCellValue(int r, int value)
  {
    // This only stores the number; parameter bindings and values are set up in setXml.
    startParam = value;
  }

	public final int getCellValue(int r)
  {
    return startParam;
  }

	public final int getRowCount()
  {
    return 1;
  }
	
  public final String getRowName(int r)
  {
    return "Start Parameter";
  }

}
