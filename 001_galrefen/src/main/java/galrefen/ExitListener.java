package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ends the program from the File menu.
 */
final class ExitListener implements ActionListener {

  /**
   * The frame is not kept; exiting goes through the static CMainFrame.exitApp.
   */
  ExitListener(CMainFrame frame) {
  }

  public final void actionPerformed(ActionEvent e) {
    CMainFrame.exitApp();
  }
}
