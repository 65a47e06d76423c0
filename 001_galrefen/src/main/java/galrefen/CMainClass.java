package galrefen;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.SwingUtilities;

/**
 * Start of the setup program and the values all its parts share. main takes an optional
 * parameter file, loads the language, shows the splash and then, on the event thread, starts the
 * serial link and builds the main window.
 */
public class CMainClass {
  // ============ Attribute ========================
  /** Factor on all stored positions and on the frame size. */
  public static float scaleFactor = 1.0f;
  /** Folder of the configuration, the clipboard file, the plugins and the images. */
  public static String dataDir = System.getProperty("user.dir");
  /**
   * Name of the plain configuration file; secFileName is its encrypted fallback.
   */
  public static String configFileName = "config.xml";
  /** The encrypted configuration, read when the plain one fails. */
  public static String secFileName = "config.sec";
  /** Parameter file given on the command line, or null. */
  public static String configPath = null;
  /**
   * Set inside the runnable on the event thread; null until that runnable has run.
   */
  public static CMainFrame mainFrame;
  /** CRC32 of the loaded language file; 0 for English. */
  public static int languageCsum = 0;
  /** Language checksums of the configuration (LCSUM), by language. */
  public static Hashtable languageSums = new Hashtable();
  /** Passwords and the .sec configuration go through it. */
  public static XorCodec codec = new XorCodec();
  /** Set when the serial links should ignore parameter messages. */
  public static boolean offlineMode = false;
  /** Command that runs a button's @cmd label; null means "cmd /C start". */
  public static String commandTemplate = null;
  /** True hides the tab strip. */
  public static boolean hideTabs = false;
  /** False: UsbSerialLink over the USB bridge library; true: SerialDeviceLink over the serial device file. */
  public static boolean useAltSerial = false;

  // ============ Methoden =========================
    //Hauptprogramm; args[0] ist eine Parameterdatei (optional)
    public static void main(String[] args) {
      // Only the first argument is used; any further ones are ignored.
      if (args.length > 0)
        configPath = args[0];
      // The language must be loaded before the frame, whose configuration checks its checksum.
      LocalizedText.loadLanguage(Locale.getDefault().getLanguage());
      // The splash is shown before the frame is queued and disposed only once the frame is
      // visible.
      final SplashFrame splash = new SplashFrame();
      splash.pack();
      center(splash);
      splash.setVisible(true);
      //Hauptfenster im Event-Dispatch-Thread erzeugen
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // The frame registers with the link's instance, so the link must exist first.
          if (useAltSerial)
            new SerialDeviceLink();
          else
            new UsbSerialLink();
          mainFrame = new CMainFrame();
          //Validate prüft das Layout der Komponenten
          mainFrame.validate();
          center(mainFrame);
          mainFrame.setVisible(true);
          splash.dispose();
        }
      });
    }

    //Fenster auf dem Bildschirm zentrieren, höchstens bildschirmgross gerechnet
    private static void center(java.awt.Window window) {
      // The window is not resized here; the clamped size only computes the offset.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension frameSize = window.getSize();
      // Clamping keeps the offsets at zero or more; a frame 1200 wide on a screen 1024 wide gets x
      // = 0 rather than -88.
      if (frameSize.height > screenSize.height)
        frameSize.height = screenSize.height;
      if (frameSize.width > screenSize.width)
        frameSize.width = screenSize.width;
      window.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }
}
