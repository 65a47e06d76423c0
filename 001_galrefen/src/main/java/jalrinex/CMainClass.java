package jalrinex;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Builds and centres the main window; main creates it on the event thread and runs the USB poll
 * loop on a thread of its own.
 */
public class CMainClass {
  // ============ Attribute ========================
  private boolean started = false;
  // ============ Methoden =========================
    //Konstruktor der Hauptklasse, erzeugt das Hauptfenster
    public CMainClass() {
      MainFrame frame;
      //Hauptfenster erzeugen
      frame = new MainFrame();
      //Validate prüft das Layout der Komponenten
      frame.validate();
      //Fenstergrösse bestimmen
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // getSize returns a copy, so clamping frameSize below changes only the centring math, never
      // the frame's real size.
      Dimension frameSize = frame.getSize();
      //Falls das Fenster zu gross ist, an den Bildschirm anpassen
      if (frameSize.height > screenSize.height) {
        // Clamped to the screen so the centring offset cannot go negative and push the frame off
        // the top edge.
        frameSize.height = screenSize.height;
      }
      // Same clamp for width; e.g. a 400 wide frame on a 1280 wide screen lands at x = 440.
      if (frameSize.width > screenSize.width) {
        frameSize.width = screenSize.width;
      }
      //Position des Hauptfensters berechnen (zentriert)
      frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
      //Hauptfenster anzeigen
      frame.setVisible(true);
    }
    //Hauptprogramm
    public static void main(String[] args) {
      try {
        //Looandfeel setzen
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
      //Hauptfenster im Event-Dispatch-Thread erzeugen
      SwingUtilities.invokeLater(new Runnable() { public void run() { new CMainClass(); } });
      //USB-Abfrage in eigenem Thread starten
      new Thread(new UsbPollTask()).start();
    }
}
