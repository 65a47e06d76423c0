/*
 * Action listener that disposes the settings dialog without calling apply on any of its entries.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SettingsCancelListener implements ActionListener
{
  private ObjectSettingsDialog dialog;

  SettingsCancelListener(ObjectSettingsDialog a)
  {
    this.dialog = a;
  }

  public final void actionPerformed(ActionEvent e)
  {
    ObjectSettingsDialog cThis=this.dialog;
    cThis.dispose();
  }
}
