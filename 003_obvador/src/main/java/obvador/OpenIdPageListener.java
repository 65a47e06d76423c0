/*
 * Action listener that passes the page address, with the controller's access key URL-encoded in
 * UTF-8, to the platform's launcher and blocks until that launcher process ends; any failure is
 * only printed.
 */
package obvador;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URLEncoder;

import nativefile.NativeFile;

/**
 * Opens the device page in the system browser. The access key is URL-encoded as the Id.
 */
final class OpenIdPageListener implements ActionListener {
    OpenIdPageListener (MainWindow mainWindow) {}
    
    @Override
	public final void actionPerformed(ActionEvent evt) {
		try {
			Process p;
			String id = URLEncoder.encode(String.valueOf(MainWindow.controller.accessKey), "UTF-8");
	        // Windows goes through cmd start with the address quoted; other systems use open.
	        if (NativeFile.isWindows ()) {
	        	p = Runtime.getRuntime().exec("cmd /C \"start http://www.controlhub.example/VBarControl?Id="+
	            id+"\"");
	        }
	        else {
	        	p = Runtime.getRuntime().exec(new String[] {"open", "http://www.controlhub.example/VBarControl?Id="+
	            id});
	        }
	        p.waitFor();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
}
