package galrefen;

import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Tells that the connected unit is not registered: keys.sto holds no valid record for its ID.
 * It is shown once per run and changes nothing of the check.
 */
final class RegistrationDialog extends JDialog {

  static boolean shown = false;

  RegistrationDialog() {
    super(CMainFrame.getInstance(), LocalizedText.translateKey("Registration"));
    // Set in the constructor, so building the dialog counts as shown even if it is never made
    // visible.
    shown = true;
    JLabel label = new JLabel(LocalizedText.translateKey("This unit is not registered."));
    label.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20, 20, 20));
    getContentPane().add(label);
  }
}
