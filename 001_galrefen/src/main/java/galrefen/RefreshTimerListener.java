package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each tick of the event log timer to the dialog.
 */
final class RefreshTimerListener implements ActionListener {

  private EventLogDialog dialog;

  RefreshTimerListener(EventLogDialog dialog) {
    this.dialog = dialog;
  }

  public final void actionPerformed(ActionEvent e) {
    // Each tick calls onTick once; the dialog decides what to refresh.
    dialog.onTick();
  }
}
