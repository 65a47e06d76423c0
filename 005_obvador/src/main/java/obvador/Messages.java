package obvador;

import java.io.File;
import java.util.Hashtable;

import common.util.OptionParser;
import net.n3.nanoxml.IXMLElement;

public final class Messages
{
  private static Messages instance = new Messages();

  private IXMLElement langRoot = null;
  private Hashtable strings = new Hashtable();

  /**
   * Two passes: English is loaded first as a fallback, then the requested language overwrites the
   * names it has. Names missing from both give null from getString.
   */
  public final void loadLanguage( String language )
  {
    try
    {
      langRoot = OptionParser.loadXml( new File( "lang.xml" ) );

      for( int i = 0; i < langRoot.d(); i++ )
      {
        IXMLElement lText = langRoot.b( i );

        for( int j = 0; j < lText.d(); j++ )
        {
          IXMLElement lLanguage = lText.b( j );

          if( lLanguage.a( "Lang", "" ).equalsIgnoreCase( "en" ) )
          {
            String value = lLanguage.i();

            // The [N] marker in lang.xml becomes a real line break.
            value = value.replaceAll( "\\[N\\]", "\n" );

            strings.put( lText.a( "Name", "" ), value );
          }
        }
      }

      for( int i = 0; i < langRoot.d(); i++ )
      {
        IXMLElement lText = langRoot.b( i );

        for( int j = 0; j < lText.d(); j++ )
        {
          IXMLElement lLanguage = lText.b( j );

          if( language.equalsIgnoreCase( lLanguage.a( "Lang", "" ) ) )
          {
            String value = lLanguage.i();

            value = value.replaceAll( "\\[N\\]", "\n" );

            strings.put( lText.a( "Name", "" ), value );
          }
        }
      }
    }
    catch( Exception evt )
    {
      // An unreadable lang.xml leaves the table empty or partly filled instead of stopping
      // startup.
      evt.printStackTrace();
    }
  }

  static String getString( String name )
  {
    return (String) instance.strings.get( name );
  }
  
  static Messages getInstance()
  {
    return instance;
  }
}
