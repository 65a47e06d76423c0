/*
 * A Swing label that gathers a stream of parameter samples, runs a 256-point fixed-point FFT on
 * them when a trigger parameter arrives, and draws the 128-bin magnitude spectrum over a held-peak
 * envelope, with grids, headspeed and sensor markers and a mouse cursor readout. Samples and
 * triggers arrive through handleMessage, which fills transientTest at writeIndex and, on a
 * vibSetting message, turns the buffer into spectrum and peaks. paint derives one vertical factor
 * from peaks, stores it in maxScale, and scale reuses it for spectrum, so paint must set it first.
 * The two mouse listeners move cursorX and clear peaks, and edit mode detaches them. Position and
 * colours round-trip through getXml and setXml.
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

public final class SpectrumView extends JLabel
	implements ActionListener, XmlPersistable, MessageHandler
{

	/**
	 * Parameters looked up by name and bound to this view: fftSetting supplies samples and
	 * vibSetting triggers the transform, while headspeed and ratio values are picked up in
	 * handleMessage by the fixed ids in its switch.
	 */
	private Parameter fftSetting;
	private Parameter headspeedSetting;
	private Parameter gvRatioHSetting;
	private Parameter gvRatioLSetting;
	private Parameter vibSetting;

	private boolean selected = false;
	private boolean editMode = false;

	/**
	 * spectrum holds the 128 bins of the latest transform; peaks holds each bin's maximum since
	 * the last clearPeaks, so peaks[i] >= spectrum[i] after every transform.
	 */
	private int spectrum[] = new int[128];
	private int peaks[] = new int[128];
	/**
	 * The 256 time-domain samples (each times 4) and their imaginary parts, which are always set
	 * to zero; both are written at writeIndex.
	 */
	private int transientTest[] = new int[256];
	private int transientTestImg[] = new int[256];

	private int headspeedRpm = 0;
	private int freqCompFactorLow = 0;
	private int freqCompFactorHigh = 0;
	/**
	 * Package-visible so CursorMotionListener can write it; paint reads it as a bin number at 3.9
	 * Hz per bin.
	 */
	int cursorX = 0;

	private MouseAdapter pressListener;
	private MouseMotionListener motionListener;

	/**
	 * Shared by handleMessage (sample slot 0 to 255), setScale (spectrum slot), the progress bar
	 * width and the timer reset in actionPerformed.
	 */
	private int writeIndex = 0;

	private int instanceId;
	private Timer repaintTimer;

	public SpectrumView() {
		File test = new File("transient");

		this.setOpaque(true);
		this.setBounds(10, 10, 100,100);
		this.setBackground(Color.white);
		this.setDoubleBuffered(true);

		instanceId = ++WidgetParameter.idCounter;
		fftSetting = Parameter.findByName("ST_FFT_OUT");
		// A parameter that is not found is left null and gets no binding; handleMessage then skips
		// its samples.
		if( fftSetting != null ) {
			fftSetting.addBinding(this, instanceId);
		}
		headspeedSetting = Parameter.findByName("ST_HEADSPEED");
		if( headspeedSetting != null ) {
			headspeedSetting.addBinding(this, instanceId);
		}
		gvRatioHSetting = Parameter.findByName("SP_GV_RATIO_H");
		if( gvRatioHSetting != null ) {
			gvRatioHSetting.addBinding(this, instanceId);
		}
		gvRatioLSetting = Parameter.findByName("SP_GV_RATIO_L");
		if( gvRatioLSetting != null ) {
			gvRatioLSetting.addBinding(this, instanceId);
		}
		vibSetting = Parameter.findByName("ST_VIB_VALUE");
		if( vibSetting != null ) {
			vibSetting.addBinding(this, instanceId);
		}

		pressListener = new ResetOnPressListener(this);
		motionListener = new CursorMotionListener(this);
		addMouseListener(pressListener);
		addMouseMotionListener(motionListener);

		// Fires every 10 ms on the Swing event thread; actionPerformed only counts ticks.
		repaintTimer = new Timer(10, this);
		repaintTimer.start();
	}

	/**
	 * Multiplies two fixed-point values and rounds the result to (a*b)/2^15: the first shift
	 * leaves one extra bit, and adding that bit rounds the final halving. E.g. a=16383, b=1000:
	 * 16,383,000>>14 = 999, then 499 + 1 = 500.
	 */
	private static int fixedMul(int a, int b) {
    	long productLong = ((long)a * (long)b) >> 14;
    	int product = (int)productLong;
    	int bit = product & 0x1;
    	product = (product >> 1) + bit;
    	return product;
	}


	public final void clearPeaks() {
		for (int i = 0; i < peaks.length; i++)
			peaks[i] = 0;
	}

	/**
	 * Reads maxScale, which paint sets from peaks just before calling this, so spectrum is drawn
	 * on the same scale as the peak envelope; with factor 350, 175 maps to 950.
	 */
	private int[] scale(int data[]) {// convert data to make it fit max amplitude window
	    int factor = maxScale;
	    int scale[] = new int[data.length];
	    for (int i = 0; i < data.length; i++) {

	        scale[i] = data[i] * 1900 / factor;
	    }

	    return scale;
	}

	@Override
	public final void paint(Graphics g) {

		super.paint(g);
		Dimension d = getSize();

		int peaksData[] = peaks;

	    // Because of the floor of 350, weak spectra are not stretched to full height: a peak of
	    // 100 scales to 100*1900/350 = 542.
	    int factor = 350; // largest peak amplitude, at least 350
	    int scale[] = new int[peaksData.length];
	    for (int i = 0; i < peaksData.length; i++) {
	    	if(Math.abs(peaksData[i])>factor) factor = Math.abs(peaksData[i]);
	    }
	    maxScale = factor;
	    for (int i = 0; i < peaksData.length; i++) {
	        // The largest value scales to 1900, which the /2000 below turns into 95% of the
	        // height.
	        scale[i] = peaksData[i] * 1900/factor;
	    }

	    peaksData = scale;



		int oldY = peaksData[0];

		g.setColor(Color.decode("#C0FFC0"));

		// Each bin becomes a trapezoid that runs from the previous bin's height to its own and
		// down to the bottom edge, which gives a filled area chart; oldY starts at bin 0, so the
		// first slope is flat.
		for (int i = 0; i < peaksData.length; i++) {
			int y = peaksData[i];
			Polygon poly = new Polygon();
			// Example with height 200: a scaled value of 1900 gives y = 200 - 190 - 2 = 8, and 0
			// gives 198.
			poly.addPoint(d.width * (i) / (128), d.height - oldY * d.height / 2000 - 2);
			poly.addPoint(d.width * (i+1) / (128), d.height - y * d.height / 2000 - 2);
			poly.addPoint(d.width * (i+1) / (128), d.height - 1);
			poly.addPoint(d.width * (i) / (128), d.height - 1);
			g.fillPolygon(poly);
			oldY = y;
		}

		// Drawn over the peak envelope in darker green, using the factor that paint just stored in
		// maxScale.
		int data[] = scale(spectrum);
		oldY = data[0];

		g.setColor(Color.green.darker());


		for (int i = 0; i < data.length; i++) {
			int y = data[i];
			Polygon poly = new Polygon();
			poly.addPoint(d.width * (i) / (128), d.height - oldY * d.height / 2000 - 2);
			poly.addPoint(d.width * (i+1) / (128), d.height - y * d.height / 2000 - 2);
			poly.addPoint(d.width * (i+1) / (128), d.height - 1);
			poly.addPoint(d.width * (i) / (128), d.height - 1);
			g.fillPolygon(poly);
			oldY = y;
		}

		g.setColor(Color.black);

		g.drawString("max="+factor,10,12);

		// draw horizontal grid
		for (int i=0; i <3; i++){
		g.setColor(Color.decode("#C0FFC0"));
		g.drawLine(0,
                   d.height - i*200000/factor * d.height / 2000,
                   d.width, d.height - i*200000/factor * d.height / 2000
                   );
		}
		// The fourth line, three steps up, is drawn yellow instead of light green.
		for (int i=3; i <4; i++){ // highlighted line
		g.setColor(Color.yellow.brighter());
		g.drawLine(0,
                   d.height - 600000/factor * d.height / 2000,
                   d.width, d.height - 600000/factor * d.height / 2000
                   );
		}
		for (int i=4; i <200; i++){
		g.setColor(Color.decode("#FFE0E0"));
		g.drawLine(0,
                   d.height - i*200000/factor * d.height / 2000,
                   d.width, d.height - i*200000/factor * d.height / 2000
                   );
		}


		// draw vertical grid
		g.setColor(Color.decode("#C0FFC0"));
		// i reads as hertz, since 128 bins at 3.9 Hz span about 500 Hz; i=50 lands on bin
		// 50*128/500 = 12.
		for (int i = 0; i < 500; i += 50) {
			int x = d.width * ((i << 7) / 500) / 128;
			g.drawLine(x, 0, x, d.height);
		}


		// draw progress bar
		for (int i =0; i<peaks.length; i++){
		g.setColor(Color.gray);
		g.drawRect(100, 3,
				256, 10);
		g.setColor(Color.decode("#C0C0FF"));
		g.fillRect(101, 4,
				writeIndex, 9);
		}

		// draw headspeed and sensor reading
		if (headspeedRpm > 0) {
			DecimalFormat hsFormat = new DecimalFormat();

			// draw headspeed line
			int lx = (int) (d.width * (headspeedRpm / 60 / 3.9) / 128);
			g.setColor(Color.red);
			g.drawLine(lx, 0, lx, d.height);
			hsFormat.setMaximumFractionDigits(0);
			hsFormat.setMinimumFractionDigits(0);
			g.drawString(hsFormat.format((float) headspeedRpm) + " RPM",
						 lx + 5,
						 57);
			String text = "Headspeed";
			g.drawString(LocalizedText.translateKey(text),
						 lx + 5,
						 69);

			// draw sensor frequency line
			double  ratio = (freqCompFactorLow + ((double)freqCompFactorHigh) * 100 ) / 1000;
			lx = (int) (d.width * ((headspeedRpm * ratio / 60 / 3.9)) / 128);
			g.setColor(Color.orange);
			g.drawLine(lx, 0, lx, d.height);
			g.drawString(hsFormat.format((float) headspeedRpm * ratio) + " RPM",
						 lx + 5,
						 57);
			text = "Sensor";
			g.drawString(LocalizedText.translateKey(text),
						 lx + 5,
						 69);
		}

		// draw manual selection cursor
		g.setColor(Color.gray);
		// The labels convert the bin to Hz and RPM; cursorX 10 reads 39.00Hz and 2340 RPM.
		int x = d.width * (cursorX) / 128;
		g.drawLine(x, 0, x, d.height);
		DecimalFormat hzFormat = new DecimalFormat();
		hzFormat.setMaximumFractionDigits(2);
		hzFormat.setMinimumFractionDigits(2);
		g.drawString(hzFormat.format((float) cursorX * 3.9) + "Hz",
					 x + 5,
					 25);
		hzFormat.setMaximumFractionDigits(0);
		hzFormat.setMinimumFractionDigits(0);
		g.drawString(hzFormat.format((float) cursorX * 3.9 * 60) + " RPM",
					 x + 5,
					 37);
		// draw Y for cursor
		try {
		g.setColor(Color.gray);
		// Uses the same 1900/2000 scaling, written as 19/20, but without the 2-px offset that the
		// bins use.
		int ly = (d.height - peaks[cursorX - 1] * 19 * d.height /factor /20);
		g.drawLine(0, ly, d.width, ly);
		g.drawString(hzFormat.format((float)(peaks[cursorX - 1])), d.width - 40,
					 ly - 3);
		} catch (Exception e) {}

		g.setColor(Color.darkGray);
		g.drawRect(0, 0, d.width - 1, d.height - 1);

		// In edit mode a blue (selected) or gray border and a corner tab are drawn over the normal
		// frame.
		if (editMode) {
			if (selected)
				g.setColor(Color.blue);
			else
				g.setColor(Color.gray);
			g.drawRect(0, 0, d.width - 1, d.height - 1);
			g.fillRect(d.width - 30, d.height - 15, 30, 15);
		}
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
		this.repaint();
	}

	/**
	 * Enabling edit mode detaches the cursor and reset listeners, so clicks and moves made while
	 * arranging the layout neither clear peaks nor move the cursor.
	 */
	public final void setEditable(boolean enable) {
		if(enable) {
			this.removeMouseListener(pressListener);
			this.removeMouseMotionListener(motionListener);
		} else {
			this.addMouseListener(pressListener);
			this.addMouseMotionListener(motionListener);
		}
		editMode = enable;
		this.repaint();
	}

	/**
	 * Writes the type, colours, an empty SETTINGS element and the raw bounds; setXml multiplies
	 * positions by CMainClass.scaleFactor on load.
	 */
	public final IXMLElement getXml() {
		IXMLElement xml = new XMLElement("UI_OBJECT");
		xml.setAttribute("Type", "FftLocal");

		IXMLElement pos = new XMLElement("POSITION");
		pos.setAttribute("x", "" + getBounds().x);
		pos.setAttribute("y", "" + getBounds().y);
		pos.setAttribute("Width", "" + getBounds().width);
		pos.setAttribute("Height", "" + getBounds().height);

		IXMLElement col = new XMLElement("COLOR");

		// For an opaque colour toHexString gives eight digits starting with the alpha byte ff, so
		// substring(2) leaves rrggbb; white becomes #ffffff.
		String r1 = Integer.toHexString(this.getBackground().getRGB());
		r1 = r1.substring(2);
		r1 = "#" + r1;
		col.setAttribute("rgb", r1);

		r1 = Integer.toHexString(this.getForeground().getRGB());
		r1 = r1.substring(2);
		r1 = "#" + r1;
		col.setAttribute("f_rgb", r1);

		xml.addChild(col);
		xml.addChild(new XMLElement("SETTINGS"));
		xml.addChild(pos);
		return xml;
	}

	/**
	 * Any exception while reading POSITION, such as a missing element or a bad number, leaves the
	 * current bounds unchanged; missing attributes fall back to 0, 0, 100, 100 before scaling.
	 */
	public final void setXml(IXMLElement x) {
		try {
			IXMLElement pos = x.getFirstChildNamed("POSITION");
			this.setBounds(
					(int)(pos.getAttribute("x", 0) * CMainClass.scaleFactor),
					(int)(pos.getAttribute("y", 0) * CMainClass.scaleFactor),
					(int)(pos.getAttribute("Width", 100) * CMainClass.scaleFactor),
					(int)(pos.getAttribute("Height", 100) * CMainClass.scaleFactor)
					);
		} catch (Exception e) {
		}
		// Colours are read in a separate try, so a bad POSITION does not stop them from loading,
		// and a bad colour keeps the current one.
		try {
			IXMLElement col = x.getFirstChildNamed("COLOR");

			if( col.hasAttribute("rgb") ) {
				String r = col.getAttribute("rgb", "#000000");
				this.setBackground(Color.decode(r));
			}
			if( col.hasAttribute("f_rgb") ) {
				String r = col.getAttribute("f_rgb", "#000000");
				this.setForeground(Color.decode(r));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the rounded value into spectrum as a ring buffer: writeIndex wraps at 128.
	 */
	public final void setScale(float newStepSize) {
		int newstep = Math.round(newStepSize);
		spectrum[writeIndex] = newstep;
		this.repaint();
		writeIndex++;
		writeIndex %= spectrum.length;
	}

	public final void showConfigDialog() {
	}

	public final void unregister() {
	}

	public final void showSettingsDialog() {
			ObjectSettingsDialog settings = new ObjectSettingsDialog((JFrame)this.getRootPane().getParent(), this);
			Point pos = this.getLocationOnScreen();
			settings.setLocation(pos.x + 100, pos.y - 30);
			settings.setVisible(true);
	}



	 /**
	  * Sine samples with a peak of 32767 at index 64 and a return to 0 at index 128; the transform
	  * reads cosine 64 entries after sine.
	  */
	 private int[] sineTable = {
		0,
		804,
		1607,
		2410,
		3211,
		4011,
		4807,
		5601,
		6392,
		7179,
		7961,
		8739,
		9511,
		10278,
		11038,
		11792,
		12539,
		13278,
		14009,
		14732,
		15446,
		16150,
		16845,
		17530,
		18204,
		18867,
		19519,
		20159,
		20787,
		21402,
		22004,
		22594,
		23169,
		23731,
		24278,
		24811,
		25329,
		25831,
		26318,
		26789,
		27244,
		27683,
		28105,
		28510,
		28897,
		29268,
		29621,
		29955,
		30272,
		30571,
		30851,
		31113,
		31356,
		31580,
		31785,
		31970,
		32137,
		32284,
		32412,
		32520,
		32609,
		32678,
		32727,
		32757,
		32767,
		32757,
		32727,
		32678,
		32609,
		32520,
		32412,
		32284,
		32137,
		31970,
		31785,
		31580,
		31356,
		31113,
		30851,
		30571,
		30272,
		29955,
		29621,
		29268,
		28897,
		28510,
		28105,
		27683,
		27244,
		26789,
		26318,
		25831,
		25329,
		24811,
		24278,
		23731,
		23169,
		22594,
		22004,
		21402,
		20787,
		20159,
		19519,
		18867,
		18204,
		17530,
		16845,
		16150,
		15446,
		14732,
		14009,
		13278,
		12539,
		11792,
		11038,
		10278,
		9511,
		8739,
		7961,
		7179,
		6392,
		5601,
		4807,
		4011,
		3211,
		2410,
		1607,
		804,
		0,
		-804,
		-1607,
		-2410,
		-3211,
		-4011,
		-4807,
		-5601,
		-6392,
		-7179,
		-7961,
		-8739,
		-9511,
		-10278,
		-11038,
		-11792,
		-12539,
		-13278,
		-14009,
		-14732,
		-15446,
		-16150,
		-16845,
		-17530,
		-18204,
		-18867,
		-19519,
		-20159,
		-20787,
		-21402,
		-22004,
		-22594,
		-23169,
		-23731,
		-24278,
		-24811,
		-25329,
		-25831,
		-26318,
		-26789,
		-27244,
		-27683,
		-28105,
		-28510,
		-28897,
		-29268,
		-29621,
		-29955,
		-30272,
		-30571,
		-30851,
		-31113,
		-31356,
		-31580,
		-31785,
		-31970,
		-32137,
		-32284,
		-32412,
		-32520,
		-32609,
		-32678,
		-32727,
		-32757
	};

	/**
	 * maxScale is written by paint and read by scale. frameCount starts at 10, so the reset in
	 * actionPerformed comes on the tenth timer tick.
	 */
	private int maxScale = 350;
	private int frameCount = 10;

	public final void handleMessage(AdjustmentParameter param) {
		int paramId = param.getParameter();
		if(fftSetting != null && paramId == fftSetting.id) {
			// The shift multiplies each sample by 4 before the transform halves values at every
			// stage.
			transientTest[writeIndex] = param.getValueRounded() << 2;
			transientTestImg[writeIndex] = 0;
			writeIndex++;
			// After the increment, this repaints after samples 31, 63, 95 and so on, not on every
			// sample.
			if (writeIndex%32==31) this.repaint();

		}
		if(vibSetting != null && paramId == vibSetting.id) {
			writeIndex = 0;
			// Samples 0 and 1 are overwritten with sample 2 before the transform.
			transientTest[0] = transientTest[2];
			transientTest[1] = transientTest[2];
			// Copies are used because the FFT works in place; the stored samples stay as they
			// were.
			int[] real = new int[transientTest.length];
			for (int i =0; i<transientTest.length; i++){
				real[i] = transientTest[i];
			}
			int[] imag = new int[transientTestImg.length];
			for (int i =0; i<transientTestImg.length; i++){
				imag[i] = transientTestImg[i];
			}

			int n = real.length;
			int bits = 0;
			int temp = n;

			// bits ends as log2(n), which is 8 for 256 samples; n must be a power of two.
			while (temp > 1) {
				bits++;
				temp >>= 1;
			}

			int i, j, k, reverse;
			int tempReal, tempImag;

			// bit-reversal reordering
			for (i = 1; i <= n - 1; i++) {
				reverse = 0;
				for (j = 0; j < bits; j++) {
					reverse <<= 1;
					reverse |= (i >> j) & 1;
				}
				if (reverse > i) {
					tempReal = real[i];
					real[i] = real[reverse];
					real[reverse] = tempReal;
					tempImag = imag[i];
					imag[i] = imag[reverse];
					imag[reverse] = tempImag;
				}
			}

			// bits restarts at 9 and drops by one per stage, so angle/4 = k*256/N1 indexes the
			// 256-per-period table; at the last stage k=127 gives a cosine index of (508+256)/4 =
			// 191, the table's last entry.
			bits = 9;
			int N1, N2;

			// fixed-point butterflies, halving values at each stage
			for (N2 = 1; N2 < n; N2 <<= 1) {
				N1 = N2 << 1;

				for (k = 0; k < N2; k++) {
					int angle = (k << bits);
					int cosWf = sineTable[(angle+ 256)/ 4];
					int sinWf = -sineTable[angle/ 4];

					// Halving the twiddle together with fixedMul's /2^15 makes each product about
					// half of the true product, matching the halved rS and iS.
					cosWf >>= 1;
					sinWf >>= 1;


					for (i = k; i < n; i += N1) {
						j = i + N2;

						// Complex multiply of x[j] by cos + i*sinWf; sinWf is the negated sine,
						// which gives the forward transform.
						tempReal = fixedMul(cosWf, real[j]) - fixedMul(sinWf, imag[j]);
						tempImag = fixedMul(cosWf, imag[j]) + fixedMul(sinWf, real[j]);

						int rS = real[i];
						int iS = imag[i];
						// Halving at each of the 8 stages divides the result by 256, which keeps
						// sums inside int range: a constant 1000 gives about 1000 in bin 0, not
						// 256000.
						rS >>= 1;
						iS >>= 1;

						real[j] = rS - tempReal;
						imag[j] = iS - tempImag;
						real[i] = rS + tempReal;
						imag[i] = iS + tempImag;
					}
				}
				bits--;
			}

			// For real input the upper 128 bins mirror the lower ones, so only bins 0 to 127 are
			// kept; |re|+|im| stands in for the magnitude without a square root.
			for (i = 0; i <128; i++) {
				spectrum[i] = Math.abs(imag[i]) + Math.abs(real[i]);
				// Bin 0 (the DC level) is zeroed before it can reach peaks.
				spectrum[0] = 0;
				if(spectrum[i]>peaks[i])peaks[i]=spectrum[i];
			}

		this.repaint();
		}

		// This switch runs for every message, whether or not a parameter matched above.
		switch(paramId) {
		case 122:
			headspeedRpm = param.getValueRounded();
			break;
		case 233:
			freqCompFactorHigh = param.getValueRounded();
			break;
		case 235:
			freqCompFactorLow = param.getValueRounded();
			break;
		}
		// Wraps the sample slot after slot 255 so the next sample writes to slot 0.
		writeIndex %= transientTest.length;

	}


	public final void actionPerformed(ActionEvent event) {
		frameCount++;
		// frameCount only increments, so this reset happens once, 10 ticks after construction.
		if(frameCount==20) writeIndex = 0;
	}

}
