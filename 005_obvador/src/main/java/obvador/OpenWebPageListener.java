/*
 * Opens a web page whose Id query is the monitor's accessKey, using the shell start command on
 * Windows and open elsewhere.
 */
package obvador;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nativefile.NativeFile;

final class OpenWebPageListener
  implements ActionListener
{
  
  OpenWebPageListener(CMainFrame frame) {}
  
  public final void actionPerformed(ActionEvent e)
  {
    try
    {
      Process p;
      if (NativeFile.isWindows()) {
        p = Runtime.getRuntime().exec("cmd /C \"start http://www.device-portal.example/VBarControl?Id=" + CMainFrame.monitor.accessKey + "\"");
      } else {
        p = Runtime.getRuntime().exec("open http://www.device-portal.example/VBarControl?Id=" + CMainFrame.monitor.accessKey);
      }
      // Blocks until the launcher process exits; launch errors are only printed.
      p.waitFor();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
}
