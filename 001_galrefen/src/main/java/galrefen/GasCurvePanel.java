/*
 * Shows five curve points that the user edits with mouse presses and drags, and keeps them in step
 * with five consecutive parameters starting at startParam; a minimum parameter and a pitch
 * parameter are read and only drawn. The press and drag listeners write selectedPoint and values.
 * A 500 ms timer compares values with previousValues, and once a tick sees no change it dispatches
 * every point that differs from lastSentValues. handleMessage writes incoming values into all
 * three arrays, so the timer does not send them back. setXml reads the parameter ids and binds
 * this panel to them under instanceNumber, and unregister removes those bindings.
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

public final class GasCurvePanel extends JLabel implements ActionListener, CellGrid, XmlPersistable, MessageHandler {
	private boolean selected = false;
	private boolean locked = false;
	/**
	 * Taken from the counter shared with WidgetParameter. It is the source of every message this
	 * panel dispatches, which handleMessage compares with getSource to skip its own messages, and
	 * it is the key under which its bindings are added and removed.
	 */
	private int instanceNumber;
	
	/**
	 * Index i holds the value of parameter startParam + i; mouse edits clamp it to -127..127.
	 */
	int values [] = new int [5];
	/**
	 * previousValues is the snapshot from the last timer tick, and lastSentValues holds what was
	 * last dispatched or received per point.
	 */
	private int previousValues [] = new int [5];
	private int lastSentValues [] = new int [5];
	
	private MouseAdapter ma;
	private MouseMotionListener mad;
	
	/**
	 * -1 means no point is selected; otherwise it is an index 0..4 into values.
	 */
	int selectedPoint = -1;
	private int startParam = 83;

	private int minimumParam = 0;
	private int pitchParam = 0;
	
	private int minimumValue = 0;
	private int pitchValue = 0;

	private Timer t;
	
	
	public GasCurvePanel() {
		super();
		
		setOpaque(true);
		setBounds(10, 10, 100, 100);
		setBackground(Color.white);
		
		instanceNumber = ++WidgetParameter.idCounter;
		
		ma = new CurvePressListener(this);
		mad = new CurveDragListener(this);
		
		t = new Timer(500, this);
		
		startListening();
	}


	/**
	 * sh is pixels per 100 units, so value e is drawn at y = hmid - e*sh/100. At height 271 the
	 * plot area is 256 high, hmid is 128, sh is 100, and value 100 lands at y 28. The lines at ±96
	 * units carry the 100 and -100 labels.
	 */
	public final void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		int w = this.getBounds().width;
		int h = this.getBounds().height;

		int hmid = (h-15) / 2;
		int wmid = (w-30) / 2 + 30;
		
		int sp = (w-30) / 5;
		int sh = (h-15) * 100 / 256;
	
		g2.setColor(Color.white);
		g2.fillRect(0, 0, w, h);	
	
		g2.setColor(Color.decode("#E0E0FF"));
		// Shades everything below hmid + 2*minimumValue*sh/100; with sh 100 and minimumValue 20
		// the shading starts 40 px below the centre line.
		g2.fillRect(30, hmid + 2 * minimumValue * sh / 100, w, h);
			
		g2.setColor(Color.decode("#F0F0F0"));
		g2.drawLine(30, hmid + 96 * sh / 100, w, hmid + sh * 96 / 100);
		g2.drawLine(30, hmid - 96 * sh / 100, w, hmid - sh * 96 / 100);
		g2.drawLine(wmid + 2 * sp, 0, wmid + 2 * sp, h-15);
		g2.drawLine(wmid - 2 * sp, 0, wmid - 2 * sp, h-15);
	
		int oh = 0, ow = 0;
		// i = -1 and i = 5 are extra points mirrored through the end points, so values[0] 10 and
		// values[1] 30 give -10 at i = -1. The pass for i = -1 draws no line and only sets the
		// start of the first segment.
		for(int i=-1; i<6; i++) {
			int e = 0;
			if(i < 0) e = values[0] - (values[1] - values[0]);
			else if(i == 5) e = values[4] - (values[3] - values[4]);
			else e = values[i];
			
			if(i == selectedPoint) g2.setColor(Color.RED);
			else g2.setColor(Color.BLUE);
			
			g2.fillRect(wmid + sp * (i-2) - 4, hmid - e * sh / 100 - 4, 8, 8);
			g2.setColor(Color.BLUE);
			if(i >= 0) g2.drawLine(ow, oh, wmid + sp * (i-2), hmid - e * sh / 100);
			oh = hmid - e * sh / 100;
			ow = wmid + sp * (i-2);
		}
			
		// The margins are filled after the curve, so they cover any of it drawn into the label
		// areas.
		g2.setColor(Color.lightGray);
		g2.fillRect(0, 0, 30, h);
		g2.fillRect(0, h-15, w, 15);
			
		g.setColor(Color.darkGray);
		g2.drawString("-100", 5, hmid + 5 + sh * 96 / 100);
		g2.drawString("0", 5, hmid + 5);
		g2.drawString("100", 5, hmid + 5 - sh * 96 / 100);
		
		g2.drawString("100", wmid - 10 + 2 * sp, h-5);
		g2.drawString("0", wmid - 5, h-5);
		g2.drawString("-100", wmid - 10 - 2 * sp, h-5);
		
		g2.drawLine(30, hmid, w, hmid);
		g2.drawLine(wmid, 0, wmid, h-15);
			
		g2.drawImage(new ImageIcon(CMainClass.class.getResource("openFile.png")).getImage(), 2, h-20, this);

		g2.setColor(Color.green.darker());
		// Uses 800 pitch units per point spacing, the same spacing actionPerformed uses, so a
		// pitchValue of 1600 lands on the outermost point; two adjacent lines make the marker two
		// pixels wide.
		g2.drawLine(wmid + pitchValue * sp / 800, 0, wmid + pitchValue * sp / 800, h-15);
		g2.drawLine(wmid + pitchValue * sp / 800+1, 0, wmid + pitchValue * sp / 800+1, h-15);
	}
	
	/**
	 * Reverses the mapping used in paintComponent and stores the result only while a point is
	 * selected.
	 */
	public final void setValueFromMouse(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
	
		int w = this.getBounds().width;
		int h = this.getBounds().height;

		int hmid = (h-15) / 2;
		
		int sh = (h-15) * 100 / 256;
		// At height 271, y 28 gives (128 - 28) * 100 / 100 = 100. The height must be at least 18,
		// otherwise sh is 0 and this division throws.
		int v = (hmid - y) * 100 / sh;
		
		if(v < -127) v = -127;
		if(v > 127) v = 127;
		
		if(selectedPoint >= 0 && selectedPoint < 5) {
			values[selectedPoint] = v;
			
			repaint();
		}
	}

	private void startListening() {
		this.addMouseListener(ma);
		this.addMouseMotionListener(mad);
		
		t.start();
	}

	/**
	 * When locked, draws a frame and a small block in the lower-right corner over the normal
	 * painting, blue if selected and gray otherwise.
	 */
	final public void paint(Graphics g) {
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
	
	public final void setSelected(boolean s) {
		selected = s;
		repaint();
	}
	
	/**
	 * true detaches both mouse listeners and stops the timer, so the panel neither edits nor
	 * dispatches; false reattaches them through startListening.
	 */
	public final void setEditable(boolean l) {
		
		if(l) {
			removeMouseListener(ma);
			removeMouseMotionListener(mad);
			
			t.stop();
		} else {
			startListening();
		}
		
		
		locked = l;
		repaint();
	}

	
	/**
	 * Received values are written into all three arrays, so the next tick finds no change and
	 * nothing differing from lastSentValues. Ids outside the five-point range update only the
	 * minimum or the pitch.
	 */
	public final void handleMessage(AdjustmentParameter ap) {
		if(ap.getSource() != instanceNumber) {
			int id = ap.getParameter();
			
			if(id >= startParam && id < startParam + 5) {
				values[id-startParam] = ap.getValueRounded();
				previousValues[id-startParam] = ap.getValueRounded();
				lastSentValues[id-startParam] = ap.getValueRounded();
			}
			
			if(id == minimumParam)
				minimumValue = ap.getValueRounded();
			
			if(id == pitchParam)
				pitchValue = ap.getValueRounded();
			
			repaint();
		}
	}


	final public IXMLElement getXml() {
		IXMLElement xml = new XMLElement("UI_OBJECT");
		xml.setAttribute("Type", "Gaskurve");
		
		IXMLElement p = new XMLElement("POSITION");
		p.setAttribute("x", ""+getBounds().x);
		p.setAttribute("y", ""+getBounds().y);
		p.setAttribute("Width", ""+getBounds().width);
		p.setAttribute("Height", ""+getBounds().height);
		
		XMLElement xml_color = new XMLElement("COLOR");
		// toHexString of an opaque color gives eight digits including alpha, and substring(2)
		// drops the alpha: white ffffffff becomes ffffff.
		xml_color.setAttribute("rgb", "#"+Integer.toHexString(getBackground().getRGB()).substring(2));
		xml.addChild(xml_color);
		
		IXMLElement xml_settings = new XMLElement("SETTINGS");
		xml_settings.setAttribute("StartParam", ""+startParam);
		xml_settings.setAttribute("MinimumParam", ""+minimumParam);
		xml_settings.setAttribute("PitchParam", ""+pitchParam);

		xml.addChild(xml_settings);
		xml.addChild(p);
					
		return xml;
	}

	/**
	 * Each section is in its own try block, so a missing or malformed section leaves only its own
	 * fields unchanged. The defaults are 83, 240 and 240 when the settings attributes are absent.
	 */
	final public void setXml(IXMLElement xml) {
		try {
			IXMLElement p = xml.getFirstChildNamed("POSITION");
			this.setBounds((int)(CMainClass.scaleFactor*p.getAttribute("x", 0)), (int)(CMainClass.scaleFactor*p.getAttribute("y", 0)), 
							(int)(CMainClass.scaleFactor*p.getAttribute("Width", 100)), (int)(CMainClass.scaleFactor*p.getAttribute("Height", 100)));
		} catch (Exception e) {}
		
		try {
			IXMLElement xml_color = xml.getFirstChildNamed("COLOR");
			setBackground(Color.decode(xml_color.getAttribute("rgb")));
		} catch(Exception e) {}

		try {
			IXMLElement xml_settings = xml.getFirstChildNamed("SETTINGS");
			startParam = xml_settings.getAttribute("StartParam", 83);
			minimumParam = xml_settings.getAttribute("MinimumParam", 240);
			pitchParam = xml_settings.getAttribute("PitchParam", 240);
			
			// Each parameter that is found is bound and its value copied into all three arrays, so
			// loading does not trigger a send. An id with no Parameter leaves that point at its
			// current value.
			for(int i=0; i<5; i++) {
				Parameter p = Parameter.findById(startParam + i);
				if(p != null) {
					p.addBinding(this, instanceNumber);
					values[i] = p.value;
					previousValues[i] = p.value;
					lastSentValues[i] = p.value;
				}
			}
			
			Parameter p = Parameter.findById(minimumParam);
			if(p != null) {
				p.addBinding(this, instanceNumber);
				minimumValue = p.value;
			}

			p = Parameter.findById(pitchParam);
			if(p != null) {
				p.addBinding(this, instanceNumber);
				pitchValue = p.value;
			}
		} catch (Exception e) {}	
	}
	
	/**
	 * Only prints the value; the curve is not rescaled.
	 */
	public final void setScale(float x) {
		System.out.println("xxxxxx="+x);
	}
	
	public final void showConfigDialog() {};

	final public void unregister() {
		Parameter.removeBindings(instanceNumber);
	}

	/**
	 * The panel must be showing inside a JFrame: the root pane's parent is cast to JFrame, and
	 * getLocationOnScreen throws when the component is not on screen. The dialog opens 100 px
	 * right of and 30 px above the panel.
	 */
	final public void showSettingsDialog() {
		ObjectSettingsDialog boi = new ObjectSettingsDialog((JFrame)this.getRootPane().getParent(),  this);
		Point p = this.getLocationOnScreen();
		
		boi.setLocation(p.x + 100, p.y - 30);
		boi.show();
	}


	// while points are still being dragged, print the interpolated curve;
	// once they have settled, send the changed points
	public final void actionPerformed(ActionEvent e) {	
		// The first loop both detects a change and refreshes the snapshot. A drag is therefore
		// sent on the first tick after a tick that saw it change, 500 to 1000 ms after the last
		// movement.
		boolean different = false;
		
		for(int i=0; i<5; i++) {
			if(previousValues[i] != values[i])
				different = true;
			
			previousValues[i] = values[i];
		}
		
		if(different) {
			
			

			// Samples 41 positions, with point i at (i-2)*800, and prints 16 times the linear
			// interpolation. For values 0, 10, 20, 30, 40 and j = -1200: realindex is 400/800 = 0,
			// so val = 0 + 10*400/50 = 80 = 5*16. Beyond ±1600 the clamp extends the end segments.
			for(int j = -2000; j <= 2000; j += 100) {    
				int realindex = (j + 1600) / 800;
				
				if(realindex < 0) realindex = 0;
				if(realindex > 3) realindex = 3;
				
				int val = (values[realindex] << 4) + 
						(values[realindex+1] - values[realindex]) * (j - (realindex-2)*800) / 50;
				System.out.print(" "+val);
			}
			
			System.out.println();

		} else {
			for(int i=0; i<5; i++) {
				if(previousValues[i] != lastSentValues[i]) {
					System.out.println("Werte ausgeben index="+i+" Wert="+previousValues[i]);
					
					// A point whose parameter is not found is not dispatched, but it is still
					// recorded as sent below.
					Parameter p = Parameter.findById(startParam + i);
					     	if(p != null)
					     		Parameter.dispatch(new AdjustmentParameter(instanceNumber, p.id, previousValues[i]));
				}
				lastSentValues[i] = previousValues[i];
			}
		}	
	}


	/**
	 * CellGrid rows 0, 1 and 2 are startParam, minimumParam and pitchParam. Other rows are ignored
	 * when written, read as 0 and have an empty name.
	 */
	public final void setCellValue(int row, int value) {
		switch(row) {
		case 0:
			startParam = value;
			break;
		case 1:
			minimumParam = value;
			break;
		case 2:
			pitchParam = value;
			break;
		}
	}
	
	public final int getCellValue(int row) {
		switch(row) {
		case 0:
			return startParam;
		case 1:
			return minimumParam;
		case 2:
			return pitchParam;
		default:
			return 0;
		}
	}
	
	public final int getRowCount() {
		return 3;
	}
	
	public final String getRowName(int i) {
		switch(i) {
		case 0:
			return "Start Parameter";
		case 1:
			return "Minimum Parameter";
		case 2:
			return "Pitch Parameter";
		default:
			return "";
		}
	}
}
