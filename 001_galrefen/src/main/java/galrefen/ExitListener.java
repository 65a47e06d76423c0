package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ends the program from the File menu.
 */
final class ExitListener implements ActionListener {

  private CMainFrame frame;

  ExitListener(CMainFrame frame) {
    this.frame = frame;
  }

  public final void actionPerformed(ActionEvent e) {
    CMainFrame.exitApp();
  }
}
