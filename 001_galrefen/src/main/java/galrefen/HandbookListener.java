package galrefen;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;

/**
 * Opens the handbook of the default language (HelpSet_<lang>/HelpSet.hs, the path buildUi names)
 * with the desktop's viewer.
 */
final class HandbookListener implements ActionListener {

  HandbookListener(CMainFrame frame) {
  }

  public final void actionPerformed(ActionEvent e) {
    try {
      // The path is relative to the working directory. Any failure, such as a missing file or no
      // desktop support, is only printed.
      Desktop.getDesktop().open(new File("HelpSet_" + Locale.getDefault().getLanguage(), "HelpSet.hs"));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
