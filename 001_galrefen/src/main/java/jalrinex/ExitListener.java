package jalrinex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//Listener für das Ereignis "Beenden"
final class ExitListener implements ActionListener {
  /**
   * Kept for the call below; exit() is static, so the frame instance is not actually used.
   */
  private MainFrame frame;
  //Referenz auf Frame wird beim Konstruktor
  //übergeben.
  ExitListener(MainFrame frame) {
    this.frame = frame;
  }
  //Diese Methode wird bei einem Ereignis
  //aufgerufen
  public final void actionPerformed(ActionEvent aev) {
    // Static call through the instance; it ends the JVM without any further cleanup.
    frame.exit();
  }
}
