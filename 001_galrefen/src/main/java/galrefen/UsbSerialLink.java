/*
 * Runs a background thread that finds a USB serial device by product string, opens it, sends a
 * status request about once a second and turns incoming lines into parameter updates. Parameter
 * changes from other code arrive through onMessage, wait in a queue and go out one at a time as
 * checksummed "S" commands, each held until a "B" acknowledgement or a timeout. Outgoing and
 * incoming frames are scrambled with the shared static key table, which checkRegCode fills from
 * the file "keys.sto" once a U/V/W/X sequence of lines has arrived.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import jalrinex.UsbNative;

public final class UsbSerialLink extends Thread implements MessageListener {



	/**
	 * Set by the constructor, so getInstance returns null until a link has been constructed.
	 */
	private static UsbSerialLink instance;
	private int threadId;
	private static boolean available = false;

	public static UsbSerialLink getInstance() {
		return instance;
	}

	/**
	 * Queue of AdjustmentParameter entries: enqueue adds to it on the caller's thread, and run
	 * takes entries from the front.
	 */
	private Vector pending = new Vector();
	private static int activeDeviceId = 0;
	/**
	 * False while a sent command waits for a "B" acknowledgement; timeout counts loop passes spent
	 * waiting.
	 */
	private boolean ready = true;
	private int timeout = 0;
	private Vector listeners = new Vector();
	/**
	 * Refreshed on each fully parsed "I" line; run compares it against 2000 ms.
	 */
	private long lastReceiveTime = System.currentTimeMillis();
	private String rawBuffer = "";
	/**
	 * Stays -1 until the first pass of the run loop, then holds 1 (no data for 2 s) or 2.
	 */
	private int lastFlag = -1;
	/**
	 * 32-entry table read by both encodeUsbData and decodeUsbData; indexes are always masked or
	 * taken mod 32.
	 */
	private static int[] key = new int[32];
	private static String decodeDataHex;
	private static int decodeDataPtr;
	// XOR key for the registration data
	private static final int[] KEY_PERMUTE = new int[] { 0, 0, 0, 0, 0 };

	/**
	 * Inverse of encodeData: the first char minus 67 gives the high nibble and the second minus 72
	 * the low nibble, so "CH" gives 0 and "DI" gives 0x11; it advances the shared pointer by two.
	 */
	private static int decodeDataByte() {
		return ((decodeDataHex.charAt(decodeDataPtr++) - 67) << 4)
				| (decodeDataHex.charAt(decodeDataPtr++) - 72);
	}

	/**
	 * Rebuilds the first 128 hex chars of dataHex as an uppercase string, then scans the masked
	 * file lines for one starting with it; the 64 hex chars that follow become key. Any exception,
	 * such as a missing file or a short dataHex, is printed and leaves isReg false.
	 */
	private static void checkRegCode(String dataHex) {
		boolean isReg = false;
		try {

			String keyPartDecoded = "";

			int[] checksumReg = new int[9];
			int checksumRegPtr = 0;

			for (int i = 0; i < 9; i++)
				checksumReg[i] = 0x13 + i * 3;

			for (int i = 0; i < 64; i++) {
				String s = "0x";
				s += dataHex.substring(i << 1, (i << 1) + 2);
				int a = java.lang.Integer.decode(s).intValue()
						^ KEY_PERMUTE[(i % 16) % 5] ^ 0x61;
				keyPartDecoded += String.format("%02X", a);
			}

			FileInputStream fis = new FileInputStream("keys.sto");

			int wsh = 0x367;

			int[] mask = new int[0x378];

			for (int i = 0; i < 0x367; i++)
				mask[i] = fis.read() & 0xFF;

			int data;

			String line = "";
			for (int rdpos = 0; rdpos < 0x71C0; rdpos++) {
				data = fis.read() & 0xFF;
				// The running nine-slot XOR checksum covers the bytes as read, before unmasking.
				checksumReg[checksumRegPtr] ^= data;
				checksumRegPtr = (checksumRegPtr + 1) % 9;

				data ^= mask[rdpos % wsh];
				if (data == 10) {
					try {
						// Lines shorter than 128 chars throw here; the exception is swallowed, so
						// such lines are just discarded.
						if (line.substring(0, 128).equals(keyPartDecoded)) {
							for (int i = 0; i < 0x20; i++) {
								String s = "0x";
								s += line.substring((i << 1) + 128,
										(i << 1) + 2 + 128);

								int a = java.lang.Integer.decode(s)
										.intValue();
								key[i] = a;
							}
							isReg = true;
						}
					} catch (Exception e) {
					}
					line = "";

				} else {
					line += new Character((char) data);

				}
			}

			for (int i = 0; i < 9; i++) {
				data = fis.read() & 0xFF;
				// A trailer byte that differs from the checksum overwrites a key entry and revokes
				// the match.
				if (data != checksumReg[i]) {
					key[i] = 0x12;
					isReg = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The dialog is only shown when the file check failed and it was not shown before.
		if ((isReg == false) && (!RegistrationDialog.shown)) {
			CMainFrame.getInstance();
			RegistrationDialog dlg = new RegistrationDialog();
			Dimension dlgSize = dlg.getPreferredSize();
			Dimension frmSize = CMainFrame.getInstance().getSize();
			// The screen centre is the fallback; when the frame is visible its location is used,
			// and the dialog is centred over the frame's size.
			Point loc = new Point(
					(int) (Toolkit.getDefaultToolkit().getScreenSize()
							.getWidth() / 2),
					(int) (Toolkit.getDefaultToolkit().getScreenSize()
							.getHeight() / 2));
			if (CMainFrame.getInstance().isVisible()) {
				loc = CMainFrame.getInstance().getLocation();
			}
			dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
					(frmSize.height - dlgSize.height) / 2 + loc.y);
			dlg.pack();
			dlg.setVisible(true);

		}

	}

	/*
	 * decode data received using serial link
	 */
	private static String decodeUsbData(String dataHex) {

		// Holds at most 100 decoded bytes; longer input throws, and processBytes catches and
		// prints that.
		byte[] decoded = new byte[100];
		int decodedLen = 0;

		int data;
		int c;
		int mask;
		int i;

		decodeDataHex = dataHex;
		decodeDataPtr = 0;

		// A two-byte header carries the starting chain value and a mask whose bits 3 to 7 choose
		// the first key index, e.g. mask 0x2A gives index 5.
		c = decodeDataByte();
		mask = decodeDataByte();
		i = (mask >> 3) & 0x1F;

		while (decodeDataPtr < decodeDataHex.length()) {
			data = decodeDataByte();
			int out = c ^ (data ^ key[i]);
			decoded[decodedLen++] = (byte) out;
			// The next chain value is the received byte rotated left; for 0x81 this gives 0x103,
			// and the extra ninth bit is dropped by the byte cast on output.
			c = ((data << 1) | ((data >> 7) & 1));
			i = (i + 1) % 32;
		}
		String res = new String(decoded, 0, decodedLen);
		return res;
	}

	/**
	 * A shared static buffer that encodeUsbData resets on each call; 100 bytes hold the 4-char
	 * header plus 48 data bytes.
	 */
	private static byte[] encoded = new byte[100];
	private static int encodedPos = 0;

	private static void encodeData(int data) {
		encoded[encodedPos++] = (byte) (((data >> 4) & 0xF) + 67);
		encoded[encodedPos++] = (byte) ((data & 0xF) + 72);
	}

	private static String encodeUsbData(String data) {

		// Chain value and mask are random on each call, so the same text encodes differently each
		// time; both go in the header.
		int mask = ((int) (Math.random() * 123456)) % 256;
		int c = ((int) (Math.random() * 123456)) % 256;

		byte[] dataBytes = data.getBytes();
		int i = 0;

		encodedPos = 0;

		encodeData(c);
		encodeData(mask);

		int pos = (mask >> 3) & 0x1F;
		int out;

		for (i = 0; i < dataBytes.length; i++) {
			out = c ^ (dataBytes[i] ^ key[pos]);
			encodeData(out);
			c = ((out << 1) | ((out >> 7) & 1));
			// The next key index also adds the plaintext byte, e.g. pos 5 and 'C' (67) give
			// (5+1+67)&31 = 9; decodeUsbData steps its index by one instead.
			pos = ((pos + 1 + dataBytes[i]) & 0x1F);
		}

		String res = new String(encoded, 0, encodedPos);
		// The newline ends the frame, just as processBytes splits received data on CR or LF.
		res = res + "\n";

		return res;
	}

	/**
	 * Publishes itself as instance, subscribes to parameter messages and starts the thread at
	 * once.
	 */
	public UsbSerialLink() {

		instance = this;
		Parameter.addListener(this);
		// Unique id from a shared counter, stamped on dispatched adjustments so onMessage can skip
		// echoes of device data.
		this.threadId = (++WidgetParameter.idCounter);
		start();

	}

	@Override
	public final void run() {

		// State 0 searches for and opens the device; state 1 exchanges data with it.
		int state = 0;
		byte[] buffer = new byte[256];

		String rxData;
		String txData;

		Date pingTimer = new Date();

		while (true) {

			switch (state) {

			case 0: {
				try {
					Thread.sleep(300);

				} catch (InterruptedException e) {

				}

				int deviceNumber = UsbNative.SI_GetNumDevices();
				// Scans from the highest index down; the break only leaves the loop when open
				// succeeds, so a failed open lets lower indexes be tried.
				for (int d = deviceNumber - 1; d >= 0; d--) {
					String pi = UsbNative.SI_GetProductString(d, 4);
					if ((pi.equalsIgnoreCase("0f91"))
							|| pi.equalsIgnoreCase("85B5")) {
						System.out.println("Opened ID: " + pi);
						state = 1;

						UsbNative.SI_SetTimeouts(100, 1000);
						activeDeviceId = d;

						boolean Open = UsbNative.SI_Open(d);
						System.out.println("Open=" + Open);
						if (Open) {
							UsbNative.SI_SetBaudRate(activeDeviceId, 9600);

							CMainFrame.usbLabel.setBackground(Color.green);
							CMainFrame.usbLabel.setOpaque(true);
							break;
						}

					}

				}
				// Runs after every search pass, dropping changes queued while no device was open.
				pending.clear();
			}
				break;

			case 1: {
				int count = UsbNative.SI_Read(activeDeviceId, buffer, 256);

				if (count > 0) {
					processBytes(buffer, count);

				}

				Date now = new Date();

				if (now.getTime() > pingTimer.getTime() + 1000) {
					// nur den Status abfragen
					txData = encodeUsbData("C");
					UsbNative.SI_Write(activeDeviceId, txData.getBytes(), txData.length());

					try {

						sleep(50);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}

					// A nonzero error after the status request sends the loop back to searching
					// and greys the indicator.
					if (UsbNative.SI_GetError() != 0) {
						System.out.println("Error = " + UsbNative.SI_GetError());
						state = 0; // error, USB lost

						notifyConnection(1);

						CMainFrame.usbLabel.setBackground(Color.gray);
						CMainFrame.usbLabel.setOpaque(false);

					}

					pingTimer = new Date();
				}

				UsbSerialLink serial = this;

				if (serial.pending.size() > 0) {

					AdjustmentParameter entry = (AdjustmentParameter) serial.pending
							.get(0);

					Parameter param = Parameter.findById(entry.getParameter());
					// Parameter 999 is a control entry; value 1 sends "A" without waiting for an
					// acknowledgement, and any other value is dropped.
					if (entry.getParameter() == 999) {
						switch (entry.getValueRounded()) {

						case 1: {
							try {

								txData = encodeUsbData("A");
								UsbNative.SI_Write(activeDeviceId, txData.getBytes(),
										txData.length());

								sleep(1);
							} catch (Exception e) {
							}

						}
							break;
						}
						serial.pending.remove(0);
					} else {

						// Only one command is in flight: a new entry is taken only while ready is
						// true, and handleLine sets ready again on a "B" line.
						if (serial.ready == true) {
							serial.ready = false;
							serial.timeout = 0;
							// removeMatching drops every queued entry for this parameter and sends
							// the last one it found, so only the latest value goes out.
							if (param.sendSerialOptimize) {
								entry = serial.removeMatching(entry);

							} else {
								serial.pending.remove(0);
							}

							txData = buildCommand(entry.getParameter(),
									entry.getValueRounded());

							try {
								txData = encodeUsbData(txData);

								UsbNative.SI_Write(activeDeviceId, txData.getBytes(),
										txData.length());

								sleep(1);

							} catch (Exception e) {
							}
							notifyActivity(0);
						}
					}
				}
				if (serial.ready == false) {
					// After more than 200 unacknowledged passes a modal error dialog is shown on
					// this thread, then ready is reset so the queue moves on.
					if (serial.timeout++ > 200) {
						notifyActivity(2);
						rxData = "transmission error. Please check Connection!";
						rxData = LocalizedText.translateKey(rxData);
						String title = "Error";
						title = LocalizedText.translateKey(title);

						JOptionPane.showMessageDialog(null, rxData, title,
								JOptionPane.ERROR_MESSAGE);

						System.out.println("Timeout!");
						serial.ready = true;
					}
				}

			}
				break;

			}

			// Listeners hear of a change only: 1 after more than 2000 ms without an "I" line, 2
			// otherwise; this runs in both states.
			if ((System.currentTimeMillis() > lastReceiveTime + 2000)) {
				if (lastFlag != 1)
					notifyConnection(1);

				lastFlag = 1;

			} else {
				if (lastFlag != 2)
					notifyConnection(2);
				lastFlag = 2;
			}

		}
	}

	/**
	 * Bytes beyond 1000 in one line are dropped until the next CR or LF.
	 */
	private byte[] incoming = new byte[1000];
	private int incomingLength = 0;

	private void processBytes(byte[] buf, int len) {
		for (int i = 0; i < len; i++) {
			byte c = buf[i];
			if (c == 0)
				continue;
			if ((c == 13) || (c == 10)) { // CR or LF
				String message = new String(incoming, 0, incomingLength);

				// Lines under two chars, including the empty line between CR and LF, are ignored.
				if (message.length() >= 2) {

					// "U" starts the registration buffer, "V" and "W" append, "X" appends and runs
					// checkRegCode; every other line is decoded and parsed.
					if (message.startsWith("U")) {
						rawBuffer = message.substring(1);

					} else if (message.startsWith("V")) {
						rawBuffer += message.substring(1);
					} else if (message.startsWith("W")) {
						rawBuffer += message.substring(1);
					} else if (message.startsWith("X")) {
						rawBuffer += message.substring(1);
						checkRegCode(rawBuffer);
					} else {

						try {
							handleLine(decodeUsbData(message));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				incomingLength = 0;
			} else if (incomingLength < incoming.length) {
				incoming[incomingLength++] = c;
			}
		}
	}

	/**
	 * Builds "S<param>:<value>;" followed by the decimal low byte of its char sum, e.g. "S1:5;"
	 * sums to 302, giving "S1:5;46".
	 */
	private static String buildCommand(int param, int value) {
		String c = "S" + param + ":" + value + ";";
		int cs = 0;
		for (int i = 0; i < c.length(); i++) {
			cs += c.charAt(i);
		}
		c += (cs & 0xff);
		return c;
	}

	private void handleLine(String message) {

		// The checksum is checked the same way buildCommand makes it; a non-numeric checksum
		// becomes -1 and fails. Lines without ';' go on unchecked.
		if (message.indexOf(";") >= 0) {

			String cs = message.substring(message.indexOf(";") + 1);
			int incomingChecksum;
			try {
				incomingChecksum = Integer.parseInt(cs);
			} catch (NumberFormatException e) {
				incomingChecksum = -1;
			}
			String msg = message.substring(0, message.indexOf(";") + 1);
			int expectedChecksum = 0;
			for (int i = 0; i < msg.length(); i++) {
				expectedChecksum += msg.charAt(i);
			}
			expectedChecksum = (expectedChecksum & 0xFF);

			message = msg.substring(0, msg.indexOf(";"));
			if (expectedChecksum != incomingChecksum) {

				System.out.println("Checksumerror bei empfangenen Daten!");
				return;
			}
		}
		if (message.startsWith("B") && !message.startsWith("BOO")
				&& !message.startsWith("B:")) {
			int b = 0;

			ready = true;

			notifyActivity(1);
			try {
				// endOfNumber is taken before the first char is stripped, so
				// substring(endOfNumber) starts just after the colon: "B7:3" yields "3". A parse
				// failure leaves b at 0.
				int endOfNumber = message.indexOf(":");
				message = message.substring(1);
				String s = message.substring(endOfNumber);
				b = Integer.parseInt(s);
			} catch (Exception e) {
			}

			switch (b) {
			case 1:
				notifyActivity(1);
				break;
			case 2:
				notifyActivity(1);
				break;

			case 3:
				notifyActivity(3);
				break;

			}
			notifyActivity(1);

		}

		// "I12:4 5" gives procpar "12" and s "4 5", dispatching values 4 and 5 for parameter 12;
		// lastReceiveTime changes only if all parsing succeeds.
		if (message.startsWith("I")) {

			try {
				int endOfNumber = message.indexOf(":");
				message = message.substring(1);
				String procpar = message.substring(0, endOfNumber - 1);
				String s = message.substring(endOfNumber);

				if (s.indexOf(' ') >= 0) {// tuple
					int paramID = Integer.parseInt(procpar);
					StringTokenizer st = new StringTokenizer(s);
					while (st.hasMoreElements()) {
						int value = Integer.parseInt(st.nextToken());
						Parameter.dispatch(new AdjustmentParameter(threadId,
								paramID, value));
					}

				} else {
					int paramID = Integer.parseInt(procpar);
					int value;
					value = Integer.parseInt(s);
					Parameter.dispatch(new AdjustmentParameter(threadId,
							paramID, value));
				}

				lastReceiveTime = System.currentTimeMillis();
			} catch (Exception e) {
			}
		}
	}

/**
 * Ignored in offline mode and for adjustments from this link; only parameters flagged sendSerial
 * are queued, with their rounded value.
 */
public final void onMessage(Parameter param, AdjustmentParameter adjustment)
	{
		if (CMainClass.offlineMode) {
			return;
		}

		if (adjustment.getSource() != threadId) {
			if (param.sendSerial)
				enqueue(new AdjustmentParameter(threadId, param.id, adjustment
						.getValueRounded()));
		}

	}

	/**
	 * Returns the last queued entry with the same parameter id, or the argument if none; i-- keeps
	 * the scan in place after each removal.
	 */
	private synchronized AdjustmentParameter removeMatching(
			AdjustmentParameter adjustment) {
		AdjustmentParameter entry = adjustment;
		for (int i = 0; i < pending.size(); i++) {

			AdjustmentParameter param = (AdjustmentParameter) pending.get(i);
			if (param.getParameter() == adjustment.getParameter()) {
				entry = param;

				pending.removeElementAt(i);
				i--;
			}
		}
		return entry;
	}

	private synchronized void enqueue(AdjustmentParameter adjustment) {
		pending.add(adjustment);
	}

	private void notifyConnection(int notification) {
		for (int i = 0; i < listeners.size(); i++) {
			StateListener listener = (StateListener) listeners.get(i);

			listener.onStateChanged(notification);
		}
	}

	private void notifyActivity(int notification) {
		for (int i = 0; i < listeners.size(); i++) {
			StateListener listener = (StateListener) listeners.get(i);
			listener.onFlagChanged(notification);

		}
	}

	/**
	 * The new listener gets the current flag at once, which is -1 before the run loop's first
	 * pass.
	 */
	public final void addListener(StateListener listener) {

		listeners.add(listener);

		listener.onStateChanged(lastFlag);

	}

}
