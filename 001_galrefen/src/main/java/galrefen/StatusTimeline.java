/*
 * Draws event log entries as coloured blocks along a time axis, for the window of time steps from
 * rangeStart to rangeEnd. The entries and xmlDocument fields are set from outside, and each entry
 * at a step is coloured by the Type attribute of the xmlDocument child whose Code matches the
 * entry's code.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.UIManager;

import net.n3.nanoxml.IXMLElement;

public final class StatusTimeline extends JLabel
{
	public Vector entries = new Vector();
	public IXMLElement xmlDocument;
	/**
	 * Shown time steps, end exclusive; paint divides by their difference.
	 */
	int rangeStart = 0, rangeEnd = 300;
    
	public StatusTimeline()
	{
		new Hashtable();
		try
		{
			this.setBackground(UIManager.getColor("window"));
			this.setOpaque(true);
			this.setSize(400, 50);
			this.setToolTipText("Flight Status Overview");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Overrides paint() in JComponent
	@Override
	public final void paint(Graphics g)
	{
		g.setColor(Color.white);
		g.fillRect(0, 0, 10000, 10000);
		  
		g.setColor(Color.lightGray);
		g.drawLine(0, 40, 5000, 40);

		Dimension dim = this.getSize();
		int newLog = 30;
		for (int st = rangeStart; st < rangeEnd; st++)
		{
			// Scales a step to pixels: range 0 to 300 on a 600-pixel width gives each step 2
			// pixels, so step 10 spans x 20 to 22.
			int bx1 = (st-rangeStart)*dim.width/(rangeEnd-rangeStart);
			int bx2 = (st+1-rangeStart)*dim.width/(rangeEnd-rangeStart);
			
		    //VOR ERSTEN ZEILE DIE HIMMELSZEILE
			if (newLog < 20)
			{
				g.setColor(Color.getHSBColor(0, 0, (float)0.75+(float)newLog/80));
				g.fillRect(bx1, 0, bx2-bx1, 40);			
				newLog++;
			}	

			int pos = 0;

			for (int it = 0; it < entries.size(); it++)
			{
				EventLogEntry entry = (EventLogEntry) entries.get(it);
				
				if (st == entry.position)
				{				
					IXMLElement xmlDocument2 = null;
					if (xmlDocument != null)
					{
						for (int ix = 0; ix < xmlDocument.getChildrenCount(); ix++)
						{
							IXMLElement eEntries = xmlDocument.getChildAtIndex(ix);
							int ecode = eEntries.getAttribute("Code", -1);
							if (ecode == entry.code)
							{
								xmlDocument2 = eEntries;
								break;
							}
						}
					}
					
					// With no matching Code, the colour left from the previous drawing is reused.
					if (xmlDocument2 != null)
					{
						if (xmlDocument2.getAttribute("Type", "").equalsIgnoreCase("Good"))
						{
							g.setColor(Color.green);
						}
						if (xmlDocument2.getAttribute("Type", "").equalsIgnoreCase("Critical"))
						{
							g.setColor(Color.red);		  
						}
						if (xmlDocument2.getAttribute("Type", "").equalsIgnoreCase("Warning"))
						{
							g.setColor(Color.yellow.darker());
						}
						if (xmlDocument2.getAttribute("Type", "").equalsIgnoreCase("Info"))
						{
							g.setColor(Color.gray);
						}
					}
					
					if (entry.code == 14)
					{
						newLog = 0;
					}
					
					int width = bx2 - bx1;
					if (width < 2)
					{
						width = 2;
					}
					// Entries sharing a step stack upward 6 pixels each from y 35, and each block
					// is at least 2 pixels wide.
					g.fillRect(bx1, 35-pos*6, width, 6);  		      
					pos++;
				}
			}

			if ((st)%5 == 0)
			{
				g.setColor(Color.lightGray);
				g.drawLine(bx1, 40, bx1, 46);			
			}
			else
			{
				g.setColor(Color.lightGray);
				g.drawLine(bx1, 40, bx1, 42);					  
			}
		}
		
		g.setColor(Color.darkGray);
		g.drawString("0:00", 10, 10);
		String sec = new String((rangeEnd - rangeStart)%60 + "");
		if (sec.length() == 1)
		{
			sec = "0" + sec;
		}
		// The right label shows the span in minutes and seconds, so 75 steps appear as 1:15.
		g.drawString((rangeEnd - rangeStart)/60 + ":" + sec + " ", dim.width - 30, 10);
	}
}
