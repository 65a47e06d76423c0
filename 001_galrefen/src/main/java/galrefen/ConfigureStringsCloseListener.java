/*
 * Closes the strings dialog when its Close button fires, disposing it rather than just hiding it.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfigureStringsCloseListener implements ActionListener {
  private ConfigureStringsDialog dialog;

  ConfigureStringsCloseListener(ConfigureStringsDialog owner) {
    dialog = owner;
  }

  public final void actionPerformed(ActionEvent event) {
    dialog.dispose();
  }
}
