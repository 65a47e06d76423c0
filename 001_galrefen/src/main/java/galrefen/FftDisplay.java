/*
 * Draws a 128-bin spectrum as filled bars: the latest value of each bin in dark green over the
 * highest value held per bin in light green, with level and frequency grid lines. It also draws a
 * mouse-driven cursor that shows Hz, RPM and the peak value at that position. Values for parameter
 * 130 or 523 arrive through handleMessage and fill the bins one after another. A 10 ms Swing timer
 * counts idle ticks in actionPerformed, so a gap of 20 ticks makes the next sweep restart at bin
 * 0. Pressing the mouse clears the peaks, and getXml/setXml save and restore bounds and colours.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public final class FftDisplay extends JLabel implements ActionListener, XmlPersistable, MessageHandler
{
  /**
   * active is true in edit mode, set by setEditable; the blue or gray selection frame is drawn
   * only while active.
   */
  private boolean selected = false; 
  private boolean active = false;
  /**
   * recent holds the last value per bin, and peaks holds the highest value per bin since the last
   * clearPeaks. Both have 128 bins, matching the divisor 128 in paint and the shift by 7 in
   * MouseMoveListener.
   */
  private int[] recent = new int[128];
  private int[] peaks = new int[128];
  /**
   * A bin index derived from the mouse x by MouseMoveListener; it is package-visible for that
   * listener.
   */
  int cursor = 0;
  private MouseAdapter pressListener;
  private MouseMotionListener motionListener; 
  private int writeIndex = 0;
  private int instanceId;
  private Timer timer;
  /**
   * Recomputed on every paint as the largest absolute peak, never below 350.
   */
  private int scale = 350;
  /**
   * Counts timer firings since the last message. Starting at 10 means about 10 more firings,
   * roughly 100 ms, pass before a sweep restart is due.
   */
  private int ticks = 10;

  public FftDisplay()
    {
      new File("transient");

      setOpaque(true);
      setBounds(10, 10, 100, 100);
      setBackground(Color.white);
      setDoubleBuffered(true);

      // Each instance takes the next value of the shared counter as its binding id.
      instanceId = ++WidgetParameter.idCounter;

      Parameter parameter;
      // A binding is registered only when parameter 130 is found.
      if ((parameter = Parameter.findById(130)) != null)
        parameter.addBinding(this, instanceId);

      pressListener = new PressResetListener(this);
      motionListener = new MouseMoveListener(this);
      addMouseListener(pressListener); 
      addMouseMotionListener(motionListener); 

      // The Swing timer calls actionPerformed on the event thread every 10 ms.
      timer = new Timer(10, this);
      timer.start();
    }
    
  public final void clearPeaks()							/* reset peak array */
    {
      for (int i = 0; i < peaks.length; i++)
        {
          peaks[i] = 0;
        }
    }


  /**
   * Maps raw values so the current scale becomes 1900 on the 0..2000 plot range. For example, with
   * scale 350 a value of 175 becomes 175*1900/350 = 950, just under half height. The
   * multiplication comes first, so inputs above about 1.1 million overflow int.
   */
  private int[] scaleValues(int[] vals)
    {
      int[] scaleVals = new int[vals.length];
      		
      for (int i = 0; i < vals.length; i++)
        {
          scaleVals[i] = vals[i] * 1900 / scale;
        }

      return scaleVals;
    }

  public final void paint(Graphics g)
    {
      super.paint(g);

      Dimension dim = getSize();

      /** Find the largest peak for vertical scaling **/
      scale = 350;
      // recent is not included, so after clearPeaks the recent bars can run past the top until new
      // peaks arrive.
      for (int i = 0; i < this.peaks.length; i++)
        {
          if (Math.abs(this.peaks[i]) > scale)
            scale = Math.abs(this.peaks[i]);
        }

      /** Calculate peak array **/
      int[] peaks = scaleValues(this.peaks);

      int lastvalue0 = peaks[0];
      g.setColor(Color.decode("#C0FFC0"));						
			
      // Bin i is a quadrilateral from x = width*i/128 to width*(i+1)/128 that slopes from the
      // previous bin's height to its own. A scaled value v sits v*height/2000 above the bottom,
      // less 2 px, so 1900 reaches 95 % of the height.
      for (int i = 0; i < peaks.length; i++)
        {
          int currentValue0 = peaks[i];

          Polygon poly0 = new Polygon();
          poly0.addPoint(dim.width * i / 128, dim.height - lastvalue0 * dim.height / 2000 - 2);
          poly0.addPoint(dim.width * (i + 1) / 128, dim.height - currentValue0 * dim.height / 2000 - 2);
          poly0.addPoint(dim.width * (i + 1) / 128, dim.height - 1);
          poly0.addPoint(dim.width * i / 128, dim.height - 1);
          g.fillPolygon(poly0);

          lastvalue0 = currentValue0;
        }					

      /** Calculate recent array **/
      int[] visualRecent = scaleValues(recent);
			
      // Drawn after the peaks, so the recent bars cover the peak area.
      int lastvalue = visualRecent[0];
      g.setColor(Color.green.darker());						
			
      for (int i = 0; i < visualRecent.length; i++)
        {
          int currentValue = visualRecent[i];

          Polygon poly = new Polygon();
          poly.addPoint(dim.width * i / 128, dim.height - lastvalue * dim.height / 2000 - 2);
          poly.addPoint(dim.width * (i + 1) / 128, dim.height - currentValue * dim.height / 2000 - 2);
          poly.addPoint(dim.width * (i + 1) / 128, dim.height - 1);
          poly.addPoint(dim.width * i / 128, dim.height - 1);
          g.fillPolygon(poly);

          lastvalue = currentValue;
        }
	
      g.setColor(Color.black);		
      // The raw peak maximum, at least 350, not the scaled 1900.
      g.drawString("max=" + scale, 10, 12);

      /** Draw horizontal level lines **/
      for(int i = 0; i < 3; i++)
        {
          g.setColor(Color.decode("#C0FFC0"));
          // Each step equals a raw value of 200000/1900, about 105. With scale 350 and height 200,
          // i = 1 gives 200000/350 = 571, and 571*200/2000 = 57 px above the bottom.
          g.drawLine(0, dim.height - i * 200000 / scale * dim.height / 2000, dim.width, dim.height - i * 200000 / scale * dim.height / 2000);
        }
				
      for(int i = 3; i < 4; i++)
        {
          g.setColor(Color.yellow.brighter());
          g.drawLine(0, dim.height - (600000 / scale) * dim.height / 2000, dim.width, dim.height - (600000 / scale) * dim.height / 2000);
        }
				
      // The pale red lines continue above the yellow one; those past the top get a negative y and
      // fall outside the drawn area.
      for(int i = 4; i < 200; i++)
        {
          g.setColor(Color.decode("#FFE0E0"));
          g.drawLine(0, dim.height - i * 200000 / scale * dim.height / 2000, dim.width, dim.height - i * 200000 / scale * dim.height / 2000);
        }
				

      g.setColor(Color.decode("#C0FFC0"));
			
      /** Draw horizontal scale **/
      int k = 0;
      // Spreading 500 over the 128 bins gives 3.906 per bin, the factor the cursor label rounds to
      // 3.9. The lines land on bins 0, 12, 25, 38, 51, 64, 76, 89, 102 and 115.
      for (int i = 0; i < 500; i+=50)
        {
          k = (i << 7) / 500;

          g.drawLine(dim.width * k / 128, 0, dim.width * k / 128, dim.height);
        }
            		
      g.setColor(Color.gray);
			
      /** Draw interactive vertical line **/
      g.drawLine(dim.width * cursor / 128, 0, dim.width * cursor / 128, dim.height);
			
      /** Draw frequency number **/
      DecimalFormat df = new DecimalFormat();
      df.setMaximumFractionDigits(2);
      df.setMinimumFractionDigits(2);
			
      // For example, cursor 10 shows 39.00Hz and, below it, 2340 RPM (39 × 60).
      g.drawString(df.format((float) cursor * 3.9) + "Hz", dim.width * cursor / 128 + 5, 25);

      /** Calculate RPM correlated to frequency **/
      df.setMaximumFractionDigits(0);
      df.setMinimumFractionDigits(0);
			
      g.drawString(df.format((float) cursor * 3.9 * 60.0) + " RPM", dim.width * cursor / 128 + 5, 37);
			
			/** Draw number in Hz / RPM / waveform height **/
      try											/* draw wave height value on the right side of the screen */
        {
          g.setColor(Color.gray);
	
          // this.peaks is the raw array, while the local peaks is the scaled copy. The factor
          // 19/20 equals the bars' 1900/2000, and the bar whose right edge meets the cursor line
          // is bin cursor - 1. With cursor 0, index -1 throws, and the catch skips both line and
          // label.
          g.drawLine(0, dim.height - (this.peaks[cursor - 1] * 19 * dim.height / scale / 20), dim.width, dim.height - (this.peaks[cursor - 1] * 19 * dim.height / scale / 20));
	
          // The format now has no fraction digits. The label sits 40 px from the right edge and 3
          // px above the line.
          g.drawString(df.format((float) this.peaks[cursor - 1]), dim.width - 40, dim.height - this.peaks[cursor - 1] * dim.height * 19 / scale / 20 - 3);
        }		
      catch (Exception e)
        {
        }

			/** Draw border **/
      g.setColor(Color.darkGray);    
      g.drawRect(0, 0, dim.width - 1, dim.height - 1);
			        
      // In edit mode a frame and a 30×15 tab in the lower right corner are drawn, blue when
      // selected and gray otherwise.
      if (active)
        {
          if (selected) g.setColor(Color.blue);
          else g.setColor(Color.gray);
          g.drawRect(0, 0, dim.width - 1, dim.height - 1);
          g.fillRect(dim.width - 30, dim.height - 15, 30, 15);
        }
    }

  public final void setSelected(boolean b)
    {
      selected = b;
      repaint();
    }

  /**
   * Calls should alternate true and false. Each false call adds the listeners again, and the
   * constructor has already added them once.
   */
  public final void setEditable(boolean b)
    {
      if (b)
        {
          removeMouseListener(pressListener);
          removeMouseMotionListener(motionListener); 
        }
      else
        {
          addMouseListener(pressListener); 
          addMouseMotionListener(motionListener); 
        }
      active = b;
      repaint();
    }

  /**
   * Bounds are written unscaled, although setXml multiplies them by CMainClass.scaleFactor. The
   * SETTINGS element stays empty.
   */
  public final IXMLElement getXml()
    {
      IXMLElement xml = new XMLElement("UI_OBJECT");
      xml.setAttribute("Type", "Fft");

      IXMLElement position = new XMLElement("POSITION");
      position.setAttribute("x", getBounds().x + "");
      position.setAttribute("y", getBounds().y + "");
      position.setAttribute("Width", getBounds().width + "");
      position.setAttribute("Height", getBounds().height + "");


      IXMLElement color = new XMLElement("COLOR");
      // substring(2) drops the alpha byte of an opaque colour; for example, white 0xFFFFFFFF
      // becomes "ffffffff", then "#ffffff".
      color.setAttribute("rgb", "#" + Integer.toHexString(getBackground().getRGB()).substring(2));
      color.setAttribute("f_rgb", "#" + Integer.toHexString(getForeground().getRGB()).substring(2));
      xml.addChild(color);

      IXMLElement settings = new XMLElement("SETTINGS");
      xml.addChild(settings);

      xml.addChild(position);
      return xml;
    }

  /**
   * Each block has its own try, so a failure reading POSITION does not stop COLOR from loading.
   * Missing position attributes default to 0, 0, 100, 100 before scaling.
   */
  public final void setXml(IXMLElement e)
    {
      try
        {
          IXMLElement position = e.getFirstChildNamed("POSITION");
          setBounds((int)(position.getAttribute("x", 0) * CMainClass.scaleFactor), 
            (int)(position.getAttribute("y", 0) * CMainClass.scaleFactor),
            (int)(position.getAttribute("Width", 100) * CMainClass.scaleFactor), 
            (int)(position.getAttribute("Height", 100) * CMainClass.scaleFactor));
        }
      catch(Exception ee) {}

      try
        {
          IXMLElement color = e.getFirstChildNamed("COLOR");
          if (color.hasAttribute("rgb"))
            setBackground(Color.decode(color.getAttribute("rgb", "#000000")));

          if (color.hasAttribute("f_rgb"))
            setForeground(Color.decode(color.getAttribute("f_rgb", "#000000")));
        }
      catch(Exception ee) {}
    }

  /**
   * Stores the rounded value in recent at writeIndex, then advances and wraps after 127. The
   * parameter hides the field, so peaks and the scale field stay untouched.
   */
  public final void setScale(float scale)
    {
      int intvalue = Math.round(scale);

      recent[writeIndex] = intvalue;
      repaint();

      writeIndex++;  
      writeIndex %= recent.length;
    }

  public final void showConfigDialog()
    {
    }

  public final void unregister()
    { 
    }

  /**
   * The root pane's parent must be a JFrame. The dialog opens 100 px right of and 30 px above the
   * display's screen position.
   */
  public final void showSettingsDialog()
    {
      ObjectSettingsDialog osd = new ObjectSettingsDialog((JFrame)getRootPane().getParent(), this);
      Point origin = getLocationOnScreen();
      osd.setLocation(origin.x + 100, origin.y - 30);
      osd.setVisible(true);
    }

  /**
   * Each message for 130 or 523 fills the next bin, so 128 messages draw a full sweep; other
   * parameters only trigger a repaint.
   */
  public final void handleMessage(AdjustmentParameter param)
    {
      switch(param.getParameter())
        {
        case 130:
        case 523:
          // Advances before writing, wrapping after bin 127; a gap of 20 or more ticks restarts the
          // sweep at bin 0.
          writeIndex = (writeIndex + 1) % recent.length;
          if (ticks >= 20) writeIndex = 0;
          // Resetting ticks on every message means only a gap without messages restarts the sweep.
          ticks = 0; 

          recent[writeIndex] = param.getValueRounded();

          if (recent[writeIndex] > peaks[writeIndex])
            peaks[writeIndex] = recent[writeIndex];

          break;
        default:
          break;
        }

      repaint();

      // writeIndex is wrapped before the write above, so it is already within 0..127 here.
      writeIndex %= recent.length;
    }


  /**
   * The equality check resets writeIndex once per idle gap, while ticks keeps counting;
   * handleMessage's ticks >= 20 check also covers a gap longer than 20 ticks.
   */
  public final void actionPerformed(ActionEvent t)
    {
      ticks++;

      if (ticks == 20) 
        { 
          writeIndex = 0;
        }
    }
}
