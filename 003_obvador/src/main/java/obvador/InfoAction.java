/*
 * Opens a fixed help web page in the system browser, through cmd's start command on Windows and
 * the open command elsewhere.
 */
package obvador;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import nativefile.NativeFile;

final class InfoAction implements ActionListener 
{
	InfoAction(HelperDialog dialog) {}
	
    public final void actionPerformed(ActionEvent event) 
    {
        try 
        {   
        	if (NativeFile.isWindows())
        	{
        		Runtime.getRuntime().exec("cmd /C \"start http://www.helper-docs.example/de/node/2182\"");
        	}
        	else
        	{
        		Runtime.getRuntime().exec("open http://www.helper-docs.example/de/node/2182");
        	}
        } 
        catch (IOException e) 
        {            
            // A failed launch is only printed.
            e.printStackTrace();
        }   
    }    

}
