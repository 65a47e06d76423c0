package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the dialog that changes the edit password.
 */
final class PasswordListener implements ActionListener {

  private CMainFrame frame;

  PasswordListener(CMainFrame frame) {
    this.frame = frame;
  }

  public final void actionPerformed(ActionEvent e) {
    // The frame owns the dialog; this listener only forwards the menu action.
    frame.showPasswordDialog();
  }
}
