package obvador;

import java.util.Locale;

import javax.swing.SwingUtilities;

import gnu.getopt.Getopt;
import nativefile.NativeFile;

public class CMainClass
{
  static boolean production = false;
  static boolean skipIntegrityCheck = false;

  public static void main( String args[] )
  {
    try
    {
      // In "npl:?" only l takes an argument, because of its colon.
      Getopt op = new Getopt( "ObvaDor", args, "npl:?" );

      int option = -1;

      while( -1 != ( option = op.getopt() ) )
      {
        switch( option )
        {
          case 'l':
            Locale.setDefault( new Locale( op.getOptarg() ) );
            // The tag passed to Locale is used as given; its language then picks the strings
            // loaded below.
            break;

          case 'p':
            production = true;
            break;

          case 'n':
            skipIntegrityCheck = true;
            break;

          // Getopt also returns '?' for an unknown option or a missing argument, so those cases
          // print the usage too.
          case '?':
            System.out.println( "Usage: java -jar ObvaDor.jar <Options>" );
            System.out.println( "     -l <language> Use Language i.e. de en it etc" );
            System.out.println( "     -p  production, no messages, permanent date takeover" );
            System.out.println( "     -n  Do not do a file integrity check at each unit connect" );
            // Exits right after printing usage, so no window opens.
            System.exit( 0 );
        }
      }
    }
    catch( Exception e )
    {
      e.printStackTrace();
      System.out.println( "Cannot evaluate Command line options" );
      // Ends before Messages is loaded, so no window is built.
      System.exit( 0 );
    }

    // Messages must be loaded before any frame is built, because initGUI reads its title and
    // button texts from it.
    Messages.getInstance().load( Locale.getDefault().getLanguage() );

    NativeFile.Init();

    // The frame is built on the event dispatch thread, as Swing requires.
    SwingUtilities.invokeLater( new MainFrameLauncher() );
  }
}
