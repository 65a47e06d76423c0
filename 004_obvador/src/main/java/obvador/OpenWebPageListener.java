package obvador;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nativefile.NativeFile;

/**
 * Opens the vendor page for the server's access key through the system shell; the frame argument is not
 * kept.
 */
final class OpenWebPageListener implements ActionListener {
	OpenWebPageListener(MainFrame frame) {
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			Process p;
			if (NativeFile.isWindows()) {
				
				// On Windows the URL goes through "cmd /C start"; other systems use "open".
				p = Runtime.getRuntime().exec("cmd /C \"start http://www."+CMainClass.serverName+"/VBarControl?Id="+MainFrame.context.accessKey+"\"");
			} 
			else {
				p = Runtime.getRuntime().exec("open http://www."+CMainClass.serverName+"/VBarControl?Id="+MainFrame.context.accessKey);

			}
			// Blocks the event thread until the launcher command returns.
			p.waitFor();
		} catch (Exception e1) {
			// Launch failures and interruption during waitFor are only logged.
			e1.printStackTrace();
		}
	}
}
