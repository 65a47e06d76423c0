package obvador;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLWriter;

import util.xml.Message;

/**
 * Runs the VirtualBox VM headless on its own thread; instance is set while a run is active and
 * cleared when the process ends or fails.
 */
public final class HelperService extends Thread
{
    /**
     * Set by detect when the saved setting is active and cleared by run when the VM process ends;
     * the checkbox listener calls shutdown only while it is set.
     */
    public static HelperService instance;
    
    public HelperService()
    {
        super();
        // The thread starts inside the constructor, so creating an instance launches the VM at
        // once.
        start();
    }
    
    /**
     * Overwritten by detect from the Path attribute and written back by saveSettings.
     */
    private static String vboxPath = "c:\\Program Files\\Oracle\\VirtualBox";
    
    /**
     * Powers off the VM named vbc. On success the UI is reset by run on the VM thread once
     * VBoxHeadless exits, not here.
     */
    public static void shutdown()
    {
        try
        {
            // The executable path is quoted because the default install path contains spaces.
            String command = "\"" + vboxPath + "\\VBoxManage.exe\" controlvm vbc poweroff";            
             
            Process process = Runtime.getRuntime().exec(command);
            // Blocks the caller until VBoxManage exits; the exit value is only logged, so a
            // non-zero result still counts as success.
            process.waitFor();
            System.out.println("Exit Value End Command:" + process.exitValue());
            System.out.println("Done.");            
        }
        catch (Exception e)
        {
            // Any failure, including a missing executable, resets the checkbox and the running
            // state at once.
            JOptionPane.showMessageDialog(null,"The VirtualBox Software is not installed or not at the expected place " + vboxPath, "Problem with driver", JOptionPane.ERROR_MESSAGE);
            ControlFrame.setHelperRunning(false);
            ControlFrame.win10HelperBox.setSelected(false);            
            e.printStackTrace();
        }
    }
    
    /**
     * Blocks this thread for the whole life of the VM; the UI is reset only after the headless
     * process exits.
     */
    public final void run()
    {  
        try
        {            
            // The VM name vbc must match the one used in shutdown.
            String command = "\"" + vboxPath + "\\VBoxHeadless.exe\" -startvm vbc";                            
            Process process = Runtime.getRuntime().exec(command);
            process.waitFor();
            System.out.println("Exit Value:" + process.exitValue());
            System.out.println("Done.");
            // Cleared on both paths so a new run can be started after the VM stops or fails to
            // launch.
            instance = null;
            // The reset happens however the process ended, including a poweroff from shutdown.
            ControlFrame.win10HelperBox.setSelected(false);
            ControlFrame.setHelperRunning(false);
        }
        catch (Exception e)
        {
            instance = null;
            ControlFrame.win10HelperBox.setSelected(false);
            JOptionPane.showMessageDialog(null,"The VirtualBox Software is not installed or not at the expected place " + vboxPath, "Problem with driver", JOptionPane.ERROR_MESSAGE);
            ControlFrame.setHelperRunning(false);
            e.printStackTrace();
        }
    }
    
    /**
     * Writes the VirtualBox path and active flag to .vbmgr in the user's home directory, replacing
     * the whole file.
     */
    static void saveSettings(boolean active)
    {
        IXMLElement xml = new XMLElement("HELPER");
        xml.setAttribute("Path", vboxPath);
        // Written as "true" or "false"; detect compares it ignoring case.
        if (active) xml.setAttribute("Active", "true");
        else xml.setAttribute("Active", "false");
                
        try
        {
            File fileOut = new File(System.getProperty("user.home") + File.separator + ".vbmgr");
            PrintWriter out = new PrintWriter(new FileWriter(fileOut));     
            XMLWriter writer = new XMLWriter(out);
            writer.write(xml, true);
            out.close();

        } 
        catch (IOException e) 
        {
            // A write failure is only logged; the previous file content may already be truncated.
            e.printStackTrace();
        }
    }

    /**
     * Reads .vbmgr; if it is missing or unreadable the default path is kept and nothing starts.
     */
    static void detect()
    {        
        try 
        {            
            IXMLElement xml = Message.read(new File(System.getProperty("user.home") + File.separator + ".vbmgr"));
            // A missing Path attribute keeps the current vboxPath.
            vboxPath = xml.getAttribute("Path", vboxPath);
            String active = xml.getAttribute("Active", "false");
            if (!active.equalsIgnoreCase("true"))
            {
                return;
            }
            // Only an Active value of "true" (any case) starts the VM on load.
            instance = new HelperService();
        } 
        catch (Exception e) 
        {            
            e.printStackTrace();
        }
    }       
    
}
