/*
 * Records up to 220 samples for each of ten channels fed by parameters 130 to 139, plots the first
 * six as scaled lines and writes each finished run to an XML file. handleMessage stores every
 * incoming value at the shared index seq, which only parameter 132 advances. A Swing Timer firing
 * every 100 ms counts ticks in elapsed; a parameter 130 that arrives after 40 quiet ticks restarts
 * at sample 0, and the 80th tick saves the run. A mouse press loads a saved run through
 * loadGraphFile, and mouse movement sets cursorPos, from which paint runs the edge search on
 * channel 2. setEditable adds or removes both mouse listeners, and getXml and setXml keep only
 * position and colours.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

import util.xml.Message;

public class TransientGraphPanel extends JLabel implements ActionListener, XmlPersistable, MessageHandler {
	private boolean selected = false;
	private boolean locked = false;
	/**
	 * Ten sample buffers of 220 entries each; every loop here uses channel1.length as the length
	 * of all of them.
	 */
	private int[] channel1 = new int[220];
	private int[] channel2 = new int[220];
	private int[] channel3 = new int[220];
	private int[] channel4 = new int[220];
	private int[] channel5 = new int[220];
	private int[] channel6 = new int[220];
	private int[] channel7 = new int[220];
	private int[] channel8 = new int[220];
	private int[] channel9 = new int[220];
	private int[] channel10 = new int[220];
	/**
	 * endPos and startPos hold the last result of detectEdges.
	 */
	private int endPos;
	private int startPos = 0;
	/**
	 * Sample index under the mouse, set by TransientMotionListener and used as the start of
	 * detectEdges.
	 */
	int cursorPos = 0;
	private MouseAdapter press;
	private MouseMotionListener drag;
	/**
	 * Next sample slot written by handleMessage.
	 */
	private int seq = 0;
	private int id;
	private Timer tim;
	/**
	 * Largest absolute value from the latest scaleSeries call, never below 100; paint prints it
	 * after each channel.
	 */
	private int max = 100;
	/**
	 * Timer ticks since the last parameter 130. It starts at 10, so if no 130 arrives, the first
	 * save comes 70 ticks, about 7 seconds, after construction.
	 */
	private int elapsed = 10;
	/**
	 * Directory that loadGraphFile offers first, relative to the working directory and updated
	 * after each approved choice; save writes into the same transient folder.
	 */
	private File lastOpenDir = new File("transient");

	public TransientGraphPanel() {
		TransientGraphPanel value = this;
		value.setOpaque(true);
		value.setBounds(10, 10, 100, 100);
		value.setBackground(Color.white);
		value.setDoubleBuffered(true);
		// The id comes from the counter shared with WidgetParameter and is used for every binding
		// below.
		value.id = ++WidgetParameter.idCounter;
		Parameter p;
		// A binding is added only for parameters that exist; missing ones are skipped.
		if ((p = Parameter.findById(130)) != null)
			p.addBinding(value, value.id);
		if ((p = Parameter.findById(131)) != null)
			p.addBinding(value, value.id);
		if ((p = Parameter.findById(132)) != null)
			p.addBinding(value, value.id);
		if ((p = Parameter.findById(133)) != null)
			p.addBinding(value, value.id);
		if ((p = Parameter.findById(134)) != null)
			p.addBinding(value, value.id);
		if ((p = Parameter.findById(135)) != null)
			p.addBinding(value, value.id);
		if ((p = Parameter.findById(136)) != null)
			p.addBinding(value, value.id);
		if ((p = Parameter.findById(137)) != null)
			p.addBinding(value, value.id);
		if ((p = Parameter.findById(138)) != null)
			p.addBinding(value, value.id);
		if ((p = Parameter.findById(139)) != null)
			p.addBinding(value, value.id);
		value.press = new TransientPressListener(value);
		value.drag = new TransientMotionListener(value);
		value.addMouseListener(value.press);
		value.addMouseMotionListener(value.drag);
		// This is a Swing Timer, so actionPerformed runs every 100 ms on the event dispatch
		// thread.
		value.tim = new Timer(100, value);
		value.tim.start();
	}

	/**
	 * Reads one ROW per sample with attributes C1 to C10. A missing attribute gives 0, rows past
	 * 220 are ignored, and samples past the last row keep their old values. A read error is
	 * printed and leaves the buffers filled up to that point.
	 */
	public final void loadGraphFile() {
		TransientGraphPanel value = this;
		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(value.lastOpenDir);
		int returnVal = fc.showOpenDialog(value);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			value.lastOpenDir = fc.getCurrentDirectory();
			try {
				IXMLElement xml = Message.read(fc.getSelectedFile());
				for (int i = 0; i < xml.getChildrenCount() && i < value.channel1.length; i++) {
					IXMLElement row = xml.getChildAtIndex(i);
					value.channel1[i] = row.getAttribute("C1", 0);
					value.channel2[i] = row.getAttribute("C2", 0);
					value.channel3[i] = row.getAttribute("C3", 0);
					value.channel4[i] = row.getAttribute("C4", 0);
					value.channel5[i] = row.getAttribute("C5", 0);
					value.channel6[i] = row.getAttribute("C6", 0);
					value.channel7[i] = row.getAttribute("C7", 0);
					value.channel8[i] = row.getAttribute("C8", 0);
					value.channel9[i] = row.getAttribute("C9", 0);
					value.channel10[i] = row.getAttribute("C10", 0);
				}
				value.repaint();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scales a channel so its largest magnitude maps to 1900, with 100 as the floor: with a peak
	 * of 500, a sample of 250 becomes 950, and with a peak below 100, a sample of 50 also becomes
	 * 950. The peak is left in max as a side effect.
	 */
	private int[] scaleSeries(int[] channel) {
		this.max = 100;
		int[] d = new int[channel.length];
		for (int i = 0; i < channel.length; i++) {
			if (Math.abs(channel[i]) > this.max)
				this.max = Math.abs(channel[i]);
		}
		for (int i = 0; i < channel.length; i++) {
			// Multiplying before dividing keeps precision in integer arithmetic.
			d[i] = 1900 * channel[i] / this.max;
		}
		return d;
	}

	/**
	 * Looks for a falling edge from the cursor position on in the smoothed
	 * series and records where it starts and where it ends.
	 */
	private void detectEdges(int[] channel) {
		TransientGraphPanel value = this;
		int[] data = channel;
		value.endPos = 0;
		int len = 0;
		// The smoothed value starts at the raw cursor sample, so cursorPos must be a valid index
		// into data.
		int last1 = data[value.cursorPos];
		int last2 = 0;
		int min = 0;
		int cnt = 0;
		value.startPos = 0;
		// Scans from the mouse cursor sample to the end. The smoothing is seeded with the cursor
		// sample.
		for (int i = value.cursorPos; i < value.channel1.length; i++) {
			// Each step moves the smoothed value one sixth of the way toward the new sample: from
			// 100 with a sample of 60, val is (500+60)/6 = 93, a drop of 7 that starts an edge at
			// this index.
			int val = last1 * 5 + data[i];
			val /= 6;
			// len is the search state: 0 waits for a drop of more than 5, 1 follows the fall, 2
			// tracks the recovery, and 3 ends the search for the rest of the loop.
			switch (len) {
			case 0:
				if (val - last1 < -5) {
					len = 1;
					value.startPos = i;
					last2 = val;
				}
				break;
			case 1:
				// The fall ends at the first rise above the lowest value seen. endPos is set six
				// samples back, and the recovery check starts after twice the fall length, so an
				// edge from 40 to 52 gives cnt 64.
				if (val > last2) {
					value.endPos = i - 6;
					len = 2;
					// min starts 20 below the bottom and follows the value upward; the first drop
					// below it ends the search.
					min = last2 - 20;
					cnt = value.startPos + 2 * (value.endPos - value.startPos);
				} else
					last2 = val;
				break;
			case 2:
				if (i > cnt) {
					if (val >= min) {
						min = val;
					} else
						len = 3;
				}
				break;
			default:
				break;
			}
			last1 = val;
		}
	}

	@Override
	public void paint(Graphics g) {
		TransientGraphPanel value = this;
		super.paint(g);
		Dimension b = value.getSize();
		for (int j = 0; j < value.channel1.length; j += 20) {
			g.setColor(Color.decode("#F8F8F8"));
			// Band x is width*j/220, so at a width of 440 the band for j = 20 spans x 40 to 59.
			g.fillRect(b.width * j / 220, 0, (b.width * 10 / 220), b.height);
		}
		int[] aktData = scaleSeries(value.channel1);
		int last = aktData[0];
		for (int i = 0; i < value.channel1.length; i++) {
			g.setColor(Color.red);
			int val1 = aktData[i];
			g.drawLine(b.width * i / 220, b.height / 2 - last * b.height / 4000,
					b.width * (i + 1) / 220, b.height / 2 - val1 * b.height
							/ 4000);
			last = val1;
		}
		// Printed after channel 1 is scaled, so max here is that channel's peak.
		g.drawString("max=" + value.max + " heck_in", 30, 100);
		aktData = scaleSeries(value.channel2);
		last = aktData[0];
		for (int i = 0; i < value.channel2.length; i++) {
			g.setColor(Color.green);
			int val2 = aktData[i];
			g.drawLine(b.width * i / 220, b.height / 2 - last * b.height / 4000,
					b.width * (i + 1) / 220, b.height / 2 - val2 * b.height
							/ 4000);
			last = val2;
		}
		g.drawString("max=" + value.max + " roll_sensor", 30, 120);
		aktData = scaleSeries(value.channel3);
		last = aktData[0];
		for (int i = 0; i < value.channel3.length; i++) {
			g.setColor(Color.blue);
			int val3 = aktData[i];
			g.drawLine(b.width * i / 220, b.height / 2 - last * b.height / 4000,
					b.width * (i + 1) / 220, b.height / 2 - val3 * b.height
							/ 4000);
			last = val3;
		}
		g.drawString("max=" + value.max + " nick_sensor", 30, 140);
		aktData = scaleSeries(value.channel4);
		last = aktData[0];
		for (int i = 0; i < value.channel4.length; i++) {
			g.setColor(Color.magenta);
			int val4 = aktData[i];
			g.drawLine(b.width * i / 220, b.height / 2 - last * b.height / 4000,
					b.width * (i + 1) / 220, b.height / 2 - val4 * b.height
							/ 4000);
			last = val4;
		}
		g.drawString("max=" + value.max + " roll_integrator", 30, 160);
		aktData = scaleSeries(value.channel5);
		last = aktData[0];
		for (int i = 0; i < value.channel5.length; i++) {
			g.setColor(Color.PINK);
			int val5 = aktData[i];
			g.drawLine(b.width * i / 220, b.height / 2 - last * b.height / 4000,
					b.width * (i + 1) / 220, b.height / 2 - val5 * b.height
							/ 4000);
			last = val5;
		}
		g.drawString("max=" + value.max + " nick_integrator", 30, 180);
		aktData = scaleSeries(value.channel6);
		last = aktData[0];
		for (int i = 0; i < value.channel6.length; i++) {
			g.setColor(Color.ORANGE);
			int val6 = aktData[i];
			g.drawLine(b.width * i / 220, b.height / 2 - last * b.height / 4000,
					b.width * (i + 1) / 220, b.height / 2 - val6 * b.height
							/ 4000);
			last = val6;
		}
		g.drawString("max=" + value.max + " Winkel", 30, 200);

		g.setColor(Color.lightGray);
		g.drawLine(0, b.height / 2, b.width - 1, b.height / 2);
		g.setColor(Color.darkGray);
		g.drawRect(0, 0, b.width - 1, b.height - 1);
		// Runs on channel 2 after drawing, so startPos and endPos follow every repaint, including
		// those caused by mouse moves.
		value.detectEdges(value.channel2);
		// In edit mode a frame and a corner tab are drawn over the plot, blue when selected and
		// gray otherwise.
		if (value.locked) {
			if (value.selected)
				g.setColor(Color.blue);
			else
				g.setColor(Color.gray);
			g.drawRect(0, 0, b.width - 1, b.height - 1);
			g.fillRect(b.width - 30, b.height - 15, 30, 15);
		}
	}

	public void setSelected(boolean selected) {
		TransientGraphPanel value = this;
		boolean selected2 = selected;
		value.selected = selected2;
		value.repaint();
	}

	/**
	 * Edit mode removes the press and motion listeners, so clicks no longer open a file and mouse
	 * moves no longer move the cursor; leaving edit mode adds them back.
	 */
	public final void setEditable(boolean flag) {
		TransientGraphPanel value = this;
		boolean locked = flag;
		if (locked) {
			value.removeMouseListener(value.press);
			value.removeMouseMotionListener(value.drag);
		} else {
			value.addMouseListener(value.press);
			value.addMouseMotionListener(value.drag);
		}
		value.locked = locked;
		value.repaint();
	}

	/**
	 * Writes COLOR with background and foreground, then an empty SETTINGS element and POSITION;
	 * setXml finds children by name, so their order does not matter.
	 */
	public final IXMLElement getXml() {
		TransientGraphPanel value = this;
		IXMLElement object = new XMLElement("UI_OBJECT");
		object.setAttribute("Type", "Transient");
		XMLElement pos = new XMLElement("POSITION");
		pos.setAttribute("x", "" + value.getBounds().x);
		pos.setAttribute("y", "" + value.getBounds().y);
		pos.setAttribute("Width", "" + value.getBounds().width);
		pos.setAttribute("Height", "" + value.getBounds().height);
		XMLElement color = new XMLElement("COLOR");
		// substring(2) drops the alpha byte of an opaque colour, leaving #RRGGBB.
		color.setAttribute("rgb", "#"
				+ Integer.toHexString(value.getBackground().getRGB())
						.substring(2));
		color.setAttribute("f_rgb", "#"
				+ Integer.toHexString(value.getForeground().getRGB())
						.substring(2));
		object.addChild(color);
		XMLElement config = new XMLElement("SETTINGS");
		object.addChild(config);
		object.addChild(pos);
		return object;
	}

	/**
	 * einlesen von XML
	 */
	public final void setXml(IXMLElement xmlElement) {
		// Position values are used unscaled. Each colour is applied only if its attribute is
		// present, and a failure in one section does not affect the other.
		TransientGraphPanel value = this;
		IXMLElement object = xmlElement;
		try {
			IXMLElement pos = object.getFirstChildNamed("POSITION");
			value.setBounds(pos.getAttribute("x", 0), pos.getAttribute("y", 0), pos.getAttribute("Width", 100),
					pos.getAttribute("Height", 100));
		} catch (Exception e2) {
		}
		try {
			IXMLElement color = object.getFirstChildNamed("COLOR");
			if (color.hasAttribute("rgb"))
				value.setBackground(Color.decode(color.getAttribute("rgb", "#000000")));
			if (color.hasAttribute("f_rgb"))
				value.setForeground(Color.decode(color.getAttribute("f_rgb", "#000000")));
		} catch (Exception e1) {
		}
	}

	/**
	 * These three calls have no effect on this panel.
	 */
	public final void setScale(float factor) {
	}

	public final void showConfigDialog() {
	}

	public final void unregister() {
	}

	public final void showSettingsDialog() {
		ObjectSettingsDialog dialog = new ObjectSettingsDialog((JFrame) this
				.getRootPane().getParent(), this);
		Point pos = this.getLocationOnScreen();
		dialog.setLocation(pos.x + 100, pos.y - 30);
		dialog.setVisible(true);
	}

	/**
	 * Only parameter 132 advances seq, so one sample is made of the values of 130, 131 and 132
	 * arriving in that order; values for 133 to 139 land in the slot after 132's write. A 130 that
	 * comes after at least 40 ticks, about 4 seconds, without one restarts at slot 0.
	 */
	public final void handleMessage(AdjustmentParameter message) {
		TransientGraphPanel value = this;
		AdjustmentParameter m = message;
		int id = m.getParameter();
		switch (id) {
		case 130:
			if (value.elapsed >= 40)
				value.seq = 0; // rücksetzen
			value.elapsed = 0;
			value.channel1[value.seq] = m.getValueRounded();
			break;
		case 131:
			value.channel2[value.seq] = m.getValueRounded();
			break;
		case 132:
			value.channel3[value.seq] = m.getValueRounded();
			value.seq++;
			break;
		case 133:
			value.channel4[value.seq] = m.getValueRounded();
			break;
		case 134:
			value.channel5[value.seq] = m.getValueRounded();
			break;
		case 135:
			value.channel6[value.seq] = m.getValueRounded();
			break;
		case 136:
			value.channel7[value.seq] = m.getValueRounded();
			break;
		case 137:
			value.channel8[value.seq] = m.getValueRounded();
			break;
		case 138:
			value.channel9[value.seq] = m.getValueRounded();
			break;
		case 139:
			value.channel10[value.seq] = m.getValueRounded();
			break;
		}
		value.repaint();
		// Wraps seq after 132 has moved it to 220, so the next write goes to slot 0 instead of
		// past the end.
		value.seq = value.seq % value.channel1.length;
	}

	/**
	 * The save fires on exactly the 80th tick since the last 130, about 8 seconds, so each quiet
	 * period saves once; seq is reset so the next run starts at slot 0.
	 */
	public void actionPerformed(ActionEvent e) {
		TransientGraphPanel value = this;
		value.elapsed++;
		if (value.elapsed == 80) {
			value.seq = 0;
			System.out.println("Save Graph");
			value.save();
		}
	}

	/**
	 * Writes all 220 rows, including slots not filled in this run, to transient/tr_ followed by
	 * the current milliseconds and .xml; an IOException is shown in an error dialog with its
	 * message.
	 */
	private void save() {
		TransientGraphPanel value = this;
		IXMLElement xml = new XMLElement("DATA");
		for (int i = 0; i < value.channel1.length; i++) {
			IXMLElement row = new XMLElement("ROW");
			row.setAttribute("C1", "" + value.channel1[i]);
			row.setAttribute("C2", "" + value.channel2[i]);
			row.setAttribute("C3", "" + value.channel3[i]);
			row.setAttribute("C4", "" + value.channel4[i]);
			row.setAttribute("C5", "" + value.channel5[i]);
			row.setAttribute("C6", "" + value.channel6[i]);
			row.setAttribute("C7", "" + value.channel7[i]);
			row.setAttribute("C8", "" + value.channel8[i]);
			row.setAttribute("C9", "" + value.channel9[i]);
			row.setAttribute("C10", "" + value.channel10[i]);
			xml.addChild(row);
		}
		try {
			Message.saveXml(new File("transient/tr_" + (new Date()).getTime()
					+ ".xml"), xml);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(value, "File " + e.getMessage() + " "
					+ LocalizedText.translateKey("cannot be saved!"), LocalizedText.translateKey("Error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
