/*
 * Reads the command-line options into static settings, passes the chosen language to Messages, and
 * sets up native file access and drive finding. It then queues StartupTask on the Swing event
 * thread. The static fields are read by other classes, for example ServerConnection and
 * OpenHelpPageListener.
 */
package obvador;

import java.util.Locale;

import javax.swing.SwingUtilities;

import nativefile.NativeFile;

/** Die Eigentliche MainKlasse */
public class CMainClass {
    /**
     * Set by -p. ServerConnection then suppresses server message dialogs and also forwards
     * INFO_ISCURRENT elements to MessageRouter.
     */
    static boolean production=false;
    static boolean skipIntegrityCheck=false;
    /**
     * Host used to build help page addresses; the -s argument replaces it.
     */
    static String serverName = "updates.example";

    public static void main(String[] args) {

        try {
            // In the option string, -n, -r and -p take no argument while -l and -s take one.
            // getopt also returns '?' for an unknown option or a missing argument, so those cases
            // print the usage too.
            gnu.getopt.Getopt args_parser=new gnu.getopt.Getopt("ObvaDor",args,"nrpl:s:?");
            int ch;
            while ((ch=args_parser.getopt())!= -1)
            {
                switch (ch)
                {
                    case '?':
                        System.out.println("Usage: java -jar ObvaDor.jar <Options>");
                        System.out.println("     -l <language> Use Language i.e. de en it etc");
                        System.out.println("     -p  production, no messages, permanent date takeover");
                        System.out.println("     -r  Use the remote file driver to access everything");
                        System.out.println("     -n  Do not do a file integrity check at each unit connect");
                        System.out.println("     -s  <name> Name of Server, if not given use updates.example");
                        System.exit(0); // Beende das Programm
                        break;
                    case 'p':
                        production=true;
                        break;
                    case 's':
                        serverName=args_parser.getOptarg();
                        break;
                    case 'n':
                        skipIntegrityCheck=true;
                        break;
                    case 'l':
                        Locale.setDefault(new Locale(args_parser.getOptarg()));
                        break;

                    default:
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Cannot evaluate Command line options");
            System.exit(0);
        }

    	System.out.println("OS:"+System.getProperty("os.name"));
    	Locale active=Locale.getDefault();
    	// The language is read after option parsing, so a default locale set by -l is the one
    	// Messages receives.
    	Messages.getInstance().setLanguage(active.getLanguage());

    	NativeFile.Init();
    	
    	DriveFinder.init();

    	if (production)
    	{
    		MessageRouter.getInstance();
    	}
		
    	// Matches any os.name that contains both "windows" and "10", ignoring case.
    	if (System.getProperty("os.name").toLowerCase().contains("windows")
    			&& System.getProperty("os.name").toLowerCase().contains("10"))
    	{
    		ConnectionListener.applyWindows10Settings();
    	}
		// StartupTask runs later on the event dispatch thread, and main returns right after
		// queuing it.
		SwingUtilities.invokeLater(new StartupTask());
    }
}
