/*
 * When an action fires, opens a fixed help page on CMainClass.serverName in the system's default
 * handler: "cmd /C start" on Windows, "open" elsewhere. A launch failure is only printed, and the
 * HelperDialog argument is not kept.
 */
package obvador;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import nativefile.NativeFile;

final class OpenHelpPageListener implements ActionListener {
	OpenHelpPageListener(HelperDialog help) {
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			if (NativeFile.isWindows())
			Runtime.getRuntime().exec(
					"cmd /C \"start http://www." + CMainClass.serverName + "/de/node/2182\"");
			else
				Runtime.getRuntime().exec(
						"open http://www." + CMainClass.serverName + "/de/node/2182");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
