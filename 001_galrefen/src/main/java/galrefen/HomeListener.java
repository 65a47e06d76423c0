package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Selects the first tab from the Plugins menu.
 */
final class HomeListener implements ActionListener {

  private CMainFrame frame;

  HomeListener(CMainFrame frame) {
    this.frame = frame;
  }

  public final void actionPerformed(ActionEvent e) {
    // Index 0 must exist; on an empty tabbed pane this call throws.
    frame.tabbedPane.setSelectedIndex(0);
  }
}
