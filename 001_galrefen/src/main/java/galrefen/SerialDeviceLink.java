package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public final class SerialDeviceLink extends Thread
  implements MessageListener
{
  /**
   * Set by the constructor, so getInstance returns null until a link is built and the newest link
   * after that.
   */
  private static SerialDeviceLink instance;
  /**
   * Id taken from WidgetParameter.idCounter; messages that carry it as their source came from this
   * link and are not sent back.
   */
  private int deviceNumber;
  private static boolean initialized = false;
  /**
   * Queue of outgoing AdjustmentParameters. onMessage appends, run sends from the head, and every
   * state-0 pass clears it.
   */
  private Vector pending = new Vector();
  /**
   * True when the next ordinary value may be sent; each send clears it, and a B reply or the
   * timeout sets it again.
   */
  private boolean ready = true;
  /**
   * Counts loop passes since the last send while ready is false.
   */
  private int waitCount = 0;
  private Vector listeners = new Vector();
  private long lastActivity = System.currentTimeMillis();
  /**
   * Text assembled from U, V, W and X lines before it is passed to checkLicense.
   */
  private String receivedText = "";

  private FileInputStream input;

  private FileOutputStream output;
  /**
   * Last state sent to listeners, starting at -1 before the first loop pass.
   */
  private int lastState = -1;
  /**
   * Key bytes for encoding and decoding, filled by checkLicense; the array is static, so all links
   * share it.
   */
  private static int[] keys = new int[32];

  /**
   * Read cursor for readDecodedByte, set by decodeMessage; static like keys.
   */
  private static String keySource;

  private static int keyPosition;

  // placeholder key bytes
  private static final int[] XOR_KEYS = { 0, 0, 0, 0, 0 };
  /**
   * Each encoded byte takes two characters, so after the four seed characters this buffer holds at
   * most 48 text bytes.
   */
  private static byte[] encodeBuffer = new byte[100];

  private static int encodePosition;

  /**
   * Collects the current incoming line; bytes beyond its 1000-byte capacity are dropped until the
   * line ends.
   */
  private byte[] lineBytes = new byte[1000];
  private int lineLength = 0;

  public static SerialDeviceLink getInstance()
  {
    return instance;
  }

  // Two characters carry one byte: high nibble offset from 'C', low nibble offset from 'H'.
  private static int readDecodedByte() {
    int high = keySource.charAt(keyPosition++) - 'C';
    int low = keySource.charAt(keyPosition++) - 'H';
    // For example, 'D' and 'J' give high 1 and low 2, so the byte is 0x12.
    return high << 4 | low;
  }

  // Looks up the device id in keys.sto and loads the matching key bytes;
  // shows the registration dialog if no valid entry was found.
  private static void checkLicense(String s) {
    boolean valid = false;
    try {
      String expected = "";
      int[] crcs = new int[9];
      int index = 0;
      for (int i = 0; i < 9; i++) {
        // The running check bytes start at 19, 22, 25 and so on up to 43, and each raw table byte
        // is XORed into the next one in turn.
        crcs[i] = (19 + i * 3);
      }
      // Builds from the first 128 characters of s the 128-character uppercase hex prefix that a
      // keys.sto line must match; shorter input throws and leaves valid false.
      for (int i = 0; i < 64; i++) {
        String hex = "0x" + s.substring(i << 1, (i << 1) + 2);
        int val = Integer.decode(hex).intValue() ^ XOR_KEYS[(i % 16 % 5)] ^ 0x61;
        expected = expected + String.format("%02X", new Object[] { Integer.valueOf(val) });
      }
      // The first 871 bytes form a repeating XOR pad for the table that follows; reads past the
      // end of the file give 255, because -1 & 0xFF is 255.
      FileInputStream in = new FileInputStream("keys.sto");
      int[] xor = new int[888];
      for (int i = 0; i < 871; i++) {
        xor[i] = (in.read() & 0xFF);
      }

      String line = "";
      // Reads exactly 29120 table bytes, unmasks each one with the pad, and splits the plain text
      // into lines at each newline.
      for (int i = 0; i < 29120; i++) {
        int c = in.read() & 0xFF;
        crcs[index] ^= c;
        index = (index + 1) % 9;
        int plain = c ^ xor[(i % 871)];
        if (plain == '\n') {
          try {
            // Lines shorter than 192 characters throw and are skipped; on a match, the 32 hex
            // pairs after the 128-character prefix go into keys.
            String key = line.substring(0, 128);
            if (key.equals(expected)) {
              for (int j = 0; j < 32; j++) {
                String t = "0x" + line.substring((j << 1) + 128, (j << 1) + 2 + 128);
                int h = Integer.decode(t).intValue();
                keys[j] = h;
              }
              valid = true;
            }
          }
          catch (Exception ignored) {
          }
          line = "";
        }
        else {
          line = line + new Character((char)plain);
        }
      }

      // The nine trailing bytes must equal the running check bytes; any mismatch makes the result
      // invalid and overwrites keys[i] with 18, even after a matching line.
      for (int i = 0; i < 9; i++) {
        int crc = in.read() & 0xFF;
        if (crc != crcs[i]) {
          keys[i] = 18;
          valid = false;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    if ((!valid) && (!RegistrationDialog.shown))
    {
      CMainFrame.getInstance();
      RegistrationDialog d = new RegistrationDialog();
      Dimension pref = d.getPreferredSize();
      Dimension cur = CMainFrame.getInstance().getSize();
      Point cen = new Point((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 2.0D), (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 2.0D));
      if (CMainFrame.getInstance().isVisible()) {
        cen = CMainFrame.getInstance().getLocation();
      }
      // Centres a frame-sized area anchored at the frame's location if the frame is visible,
      // otherwise at the screen centre; for example, an 800-wide frame at x 100 and a 400-wide
      // dialog give x 300.
      d.setLocation((cur.width - pref.width) / 2 + cen.x, (cur.height - pref.height) / 2 + cen.y);
      d.pack();
      d.setVisible(true);
    }
  }

  /**
   * The first pair seeds the chain value, bits 3 to 7 of the second pair choose the starting key
   * index, and each later pair is XORed with the chain value and keys[keyIndex].
   */
  private static String decodeMessage(String text) {
    // More than 100 decoded bytes, or an odd number of characters, throws; processBytes catches
    // the exception.
    byte[] buf = new byte[100];
    int pos = 0;
    keySource = text;
    keyPosition = 0;
    int crc = readDecodedByte();
    int lastByte = readDecodedByte();
    // For example, a second byte of 167 gives 167 >> 3 = 20, so decoding starts at keys[20].
    int keyIndex = lastByte >> 3 & 0x1F;
    while (keyPosition < keySource.length()) {
      int b = readDecodedByte();
      int x = crc ^ (b ^ keys[keyIndex]);
      buf[(pos++)] = (byte)x;
      // The next chain value is the received byte rotated left by one bit, and only its low 8 bits
      // survive the byte cast; the key index steps by one and wraps at 32.
      crc = b << 1 | b >> 7 & 0x1;
      keyIndex = (keyIndex + 1) % 32;
    }
    return new String(buf, 0, pos);
  }

  private static void writeEncodedByte(int b) {
    // For example, 0x12 becomes 'D' (67 + 1) and 'J' (72 + 2).
    encodeBuffer[(encodePosition++)] = (byte)((b >> 4 & 0xF) + 67);
    encodeBuffer[(encodePosition++)] = (byte)((b & 0xF) + 72);
  }

  // Encodes a command with two random seed bytes and a newline terminator.
  private static String encodeMessage(String text) {
    // Both seeds lie between 0 and 255 and are written in the order decodeMessage reads them:
    // chain value first, then index seed.
    int indexSeed = (int)(Math.random() * 123456.0D) % 256;
    int lastByte = (int)(Math.random() * 123456.0D) % 256;
    byte[] bytes = text.getBytes();
    int pos = 0;
    encodePosition = 0;
    writeEncodedByte(lastByte);
    writeEncodedByte(indexSeed);
    int keyIndex = indexSeed >> 3 & 0x1F;
    int x = lastByte;
    for (pos = 0; pos < bytes.length; pos++) {
      // Each output byte is the rotated previous output XORed with the text byte and the current
      // key, and only its low 8 bits are written.
      x ^= bytes[pos] ^ keys[keyIndex];
      writeEncodedByte(x);
      x = x << 1 | x >> 7 & 0x1;
      // Addition binds tighter than &, so the new index is (keyIndex + 1 + byte) & 0x1F; for
      // example, index 5 and 'S' (83) give 89 & 31 = 25.
      keyIndex = keyIndex + 1 + bytes[pos] & 0x1F;
    }
    return new String(encodeBuffer, 0, encodePosition) + "\n";
  }

  /**
   * Publishes itself as the static instance, subscribes through Parameter.addListener, takes a
   * fresh id and starts run itself; a second call to start() would throw
   * IllegalThreadStateException.
   */
  public SerialDeviceLink()
  {
    instance = this;
    Parameter.addListener(this);
    this.deviceNumber = (++WidgetParameter.idCounter);
    start();
  }

  // State 0: (re)open the device, state 1: exchange data with it.
  public final void run()
  {
    int state = 0;
    // A keep-alive goes out once more than 1000 ms have passed since this time.
    Date lastKeepAlive = new Date();
    while (true) {
      byte[] buffer;
      int read;
      String msg;
      AdjustmentParameter mp;
      switch (state) {
      case 0:
        try {
          // Every state-0 pass closes any open streams and waits a second before it tries again,
          // so a missing device is retried about once per second.
          if (this.input != null)
            this.input.close();
          this.input = null;
          if (this.output != null)
            this.output.close();
          this.output = null;
        }
        catch (IOException e) {
          e.printStackTrace();
        }
        try {
          Thread.sleep(1000L);
        }
        catch (InterruptedException ignored)
        {
        }
        try {
          // Both streams open the same device path; on failure the state stays 0 and the next pass
          // tries again.
          this.input = new FileInputStream("/dev/cu.SLAB_USBtoUART");
          this.output = new FileOutputStream("/dev/cu.SLAB_USBtoUART");
          CMainFrame.usbLabel.setBackground(Color.green);
          CMainFrame.usbLabel.setOpaque(true);
          System.out.println("Open USB Device sucessful");
          state = 1;
        }
        catch (Exception e) {
          // Only input needs closing here, because output is still null after a failed open.
          try {
            if (this.input != null)
              this.input.close();
          } catch (IOException ignored) {
          }
          this.input = null;
          System.out.println("Trying to open Open USB Device");
        }

        // This runs on every state-0 pass, including a successful open, so changes queued while
        // disconnected are dropped.
        this.pending.clear();
        break;
      case 1:
        buffer = new byte[256];
        try {
          read = this.input.read(buffer);
        }
        catch (IOException e) {
          // The switch to state 0 takes effect on the next pass; the rest of this pass still runs
          // with read set to -1.
          read = -1;
          state = 0;
          CMainFrame.usbLabel.setBackground(Color.gray);
          CMainFrame.usbLabel.setOpaque(false);
          System.out.println("USB Device Connection lost");
        }
        if (read > 0)
        {
          processBytes(buffer, read);
        }

        // Sends an encoded "C" keep-alive, then pauses 50 ms before the clock restarts.
        if (new Date().getTime() > lastKeepAlive.getTime() + 1000L) {
          msg = encodeMessage("C");
          try {
            this.output.write(msg.getBytes(), 0, msg.length());
          } catch (IOException ignored) {
          }
          try {
            Thread.sleep(50L);
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
          lastKeepAlive = new Date();
        }

        if (this.pending.size() > 0) {
          mp = (AdjustmentParameter)this.pending.get(0);
          Parameter p = Parameter.findById(mp.getParameter());
          // Parameter 999 is a command, not a value. Value 1 sends "A"; other values are dropped.
          if (mp.getParameter() == 999) {
            switch (mp.getValueRounded()) {
            case 1:
              try {
                msg = encodeMessage("A");
                try {
                  this.output.write(msg.getBytes(), 0, msg.length());
                } catch (IOException e) {
                  e.printStackTrace();
                }
                Thread.sleep(1L);
              } catch (Exception ignored) {
              }
            }
            // Command entries are removed even while a value is waiting for its reply, because
            // they do not touch ready.
            this.pending.remove(0);
          }
          else if (this.ready) {
            this.ready = false;
            this.waitCount = 0;
            // With optimizing on, all queued entries for this parameter collapse into the newest
            // one, as removeMatching shows.
            if (p.sendSerialOptimize)
              mp = removeMatching(mp);
            else {
              this.pending.remove(0);
            }
            String cmd = buildStatusCommand(mp.getParameter(), mp.getValueRounded());
            try
            {
              msg = encodeMessage(cmd);
              try {
                this.output.write(msg.getBytes(), 0, msg.length());
              } catch (IOException e) {
                e.printStackTrace();
              }
              Thread.sleep(1L);
            } catch (Exception ignored) {
            }
            // Flag 0 tells listeners that a value went out and is waiting for its reply.
            fireFlagChanged(0);
          }
        }

        // On the pass where waitCount was already 201, the link reports flag 2 and shows a modal
        // error that blocks this thread until it is dismissed. It then allows the next send
        // without resending the value that got no reply.
        if ((!this.ready) && (this.waitCount++ > 200)) {
          fireFlagChanged(2);
          String description = LocalizedText.translateKey("transmission error. Please check Connection!");
          String title = LocalizedText.translateKey("Error");
          JOptionPane.showMessageDialog(null, description, title, JOptionPane.ERROR_MESSAGE);
          System.out.println("Timeout!");
          this.ready = true;
        }
        break;
      }

      if (System.currentTimeMillis() > this.lastActivity + 2000L) {
        if (this.lastState != 1)
          fireStateChanged(1);
        this.lastState = 1;
      }
      else {
        if (this.lastState != 2)
          fireStateChanged(2);
        this.lastState = 2;
      }
    }
  }

  /**
   * Splits raw bytes into lines at CR or LF and ignores zero bytes; a CR LF pair gives an empty
   * second line, which the length check discards.
   */
  private void processBytes(byte[] buffer, int count) {
    for (int i = 0; i < count; i++) {
      int b = buffer[i];
      if (b != 0)
        if ((b == 13) || (b == 10)) {
          String msg = new String(this.lineBytes, 0, this.lineLength);
          if (msg.length() >= 2) {
            // U starts a new text, V and W append to it, and X appends the last part and passes
            // the whole text to checkLicense; any other line is an encoded message.
            if (msg.startsWith("U")) {
              this.receivedText = msg.substring(1);
            }
            else if (msg.startsWith("V")) {
              this.receivedText += msg.substring(1);
            }
            else if (msg.startsWith("W")) {
              this.receivedText += msg.substring(1);
            }
            else if (msg.startsWith("X")) {
              this.receivedText += msg.substring(1);
              checkLicense(this.receivedText);
            }
            else
            {
              try
              {
                msg = decodeMessage(msg);
                handleMessage(msg);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
          this.lineLength = 0;
        }
        else if (this.lineLength < this.lineBytes.length) {
          this.lineBytes[(this.lineLength++)] = (byte)b;
        }
    }
  }

  /**
   * Appends the low 8 bits of the character-code sum; for example, num 5 and val 12 give "S5:12;"
   * summing to 352, and 352 & 255 = 96, so the result is "S5:12;96".
   */
  private static String buildStatusCommand(int num, int val)
  {
    String cmd = "S" + num + ":" + val + ";";
    int sum = 0;
    for (int i = 0; i < cmd.length(); i++) {
      sum += cmd.charAt(i);
    }
    sum &= 255;
    cmd = cmd + sum;
    return cmd;
  }

  private void handleMessage(String msg) {
    int rec = -1;
    // Messages without ';' skip the check; a checksum that cannot be parsed leaves rec at -1,
    // which no masked sum can equal.
    if (msg.indexOf(";") >= 0) {
      String st = msg.substring(msg.indexOf(";") + 1);
      try {
        rec = Integer.parseInt(st);
      }
      catch (NumberFormatException ignored)
      {
      }
      st = msg.substring(0, msg.indexOf(";") + 1);
      int sum = 0;
      for (int i = 0; i < st.length(); i++) {
        sum += st.charAt(i);
      }
      sum &= 255;
      msg = st.substring(0, st.indexOf(";"));
      if (sum != rec) {
        System.out.println("Checksumerror bei empfangenen Daten!");
        return;
      }
    }

    int flag;
    // A B reply other than BOO or B: frees the queue for the next value and always ends with flag
    // 1.
    if ((msg.startsWith("B")) && (!msg.startsWith("BOO")) && (!msg.startsWith("B:"))) {
      this.ready = true;
      fireFlagChanged(1);
      flag = 0;
      try {
        // The colon index comes from the unshortened text, so after dropping the B, substring(p)
        // starts just past the colon; "B7:3" gives flag 3, and no colon throws and leaves the flag
        // at 0.
        int p = msg.indexOf(":");
        msg = msg.substring(1);
        String rest = msg.substring(p);
        flag = Integer.parseInt(rest);
      }
      catch (Exception ignored) {
      }
      switch (flag) {
      case 1:
        fireFlagChanged(1);
        break;
      case 2:
        fireFlagChanged(1);
        break;
      case 3:
        fireFlagChanged(3);
        break;
      }
      fireFlagChanged(1);
    }

    // For example, "I12:40" gives p = 3, nu "12" and value "40", so parameter 12 receives 40.
    if (msg.startsWith("I")) {
      try {
        int p = msg.indexOf(":");
        msg = msg.substring(1);
        String nu = msg.substring(0, p - 1);
        msg = msg.substring(p);
        // Space-separated values such as "40 41 42" each dispatch a separate update for the same
        // parameter.
        if (msg.indexOf(' ') >= 0) {
          int num = Integer.parseInt(nu);
          StringTokenizer st = new StringTokenizer(msg);
          while (st.hasMoreElements()) {
            int val = Integer.parseInt(st.nextToken());
            Parameter.dispatch(new AdjustmentParameter(this.deviceNumber, num, val));
          }
        }
        else {
          int num = Integer.parseInt(nu);
          int val = Integer.parseInt(msg);
          Parameter.dispatch(new AdjustmentParameter(this.deviceNumber, num, val));
        }

        this.lastActivity = System.currentTimeMillis();
      }
      catch (Exception ignored) {
      }
    }
  }

  /**
   * Offline mode ignores every change. Otherwise changes that carry this link's own id are
   * skipped, and only parameters with sendSerial are queued, under the owner's id with the rounded
   * value.
   */
  public final void onMessage(Parameter owner, AdjustmentParameter msg) {
    if (CMainClass.offlineMode) return;
    if ((msg.getSource() != this.deviceNumber) && (owner.sendSerial)) {
      AdjustmentParameter bundle = new AdjustmentParameter(this.deviceNumber, owner.id, msg.getValueRounded());
      enqueue(bundle);
    }
  }

  /**
   * Removes every queued entry for the same parameter, including the head, and returns the last
   * one found; for example, [p5=10, p7=3, p5=12] sends p5=12 and leaves [p7=3].
   */
  private synchronized AdjustmentParameter removeMatching(AdjustmentParameter ap) {
    AdjustmentParameter first = ap;
    for (int i = 0; i < this.pending.size(); i++) {
      AdjustmentParameter temp = (AdjustmentParameter)this.pending.get(i);
      if (temp.getParameter() == ap.getParameter()) {
        first = temp;
        this.pending.removeElementAt(i);
        i--;
      }
    }
    return first;
  }

  private synchronized void enqueue(AdjustmentParameter ap) {
    this.pending.add(ap);
  }

  private void fireStateChanged(int state) {
    for (int i = 0; i < this.listeners.size(); i++) {
      StateListener listener = (StateListener)this.listeners.get(i);
      listener.onStateChanged(state);
    }
  }

  private void fireFlagChanged(int flag) {
    for (int i = 0; i < this.listeners.size(); i++) {
      StateListener listener = (StateListener)this.listeners.get(i);
      listener.onFlagChanged(flag);
    }
  }

  /**
   * The new listener hears the current state at once, which is -1 before the first loop pass.
   */
  public final void addListener(StateListener l) {
    this.listeners.add(l);

    l.onStateChanged(this.lastState);
  }
}
