/*
 * Keeps the UI strings in a name-to-text table filled from lang.xml in the working directory, read
 * through util.xml.Message. loadLanguage first stores every English text, then overwrites entries
 * with the requested language, so any untranslated name falls back to English. getString reads the
 * single, eagerly created instance and returns null for an unknown name.
 */
package obvador;

import java.io.File;
import java.util.Hashtable;

import util.xml.Message;
import net.n3.nanoxml.IXMLElement;

public final class Messages
{
  private static Messages instance = new Messages();

  private IXMLElement langRoot = null;
  private Hashtable strings = new Hashtable();

  public final void loadLanguage( String language )
  {
    try
    {
      langRoot = Message.read( new File( "lang.xml" ) );

      for( int i = 0; i < langRoot.getChildrenCount(); i++ )
      {
        IXMLElement lText = langRoot.getChildAtIndex( i );

        for( int j = 0; j < lText.getChildrenCount(); j++ )
        {
          IXMLElement lLanguage = lText.getChildAtIndex( j );

          if( lLanguage.getAttribute( "Lang", "" ).equalsIgnoreCase( "en" ) )
          {
            String value = lLanguage.getContent();

            // The [N] marker in the file stands for a line break.
            value = value.replaceAll( "\\[N\\]", "\n" );

            strings.put( lText.getAttribute( "Name", "" ), value );
          }
        }
      }

      // This pass runs after the English one, so its entries win; for en it simply rewrites the
      // same values.
      for( int i = 0; i < langRoot.getChildrenCount(); i++ )
      {
        IXMLElement lText = langRoot.getChildAtIndex( i );

        for( int j = 0; j < lText.getChildrenCount(); j++ )
        {
          IXMLElement lLanguage = lText.getChildAtIndex( j );

          if( language.equalsIgnoreCase( lLanguage.getAttribute( "Lang", "" ) ) )
          {
            String value = lLanguage.getContent();

            value = value.replaceAll( "\\[N\\]", "\n" );

            strings.put( lText.getAttribute( "Name", "" ), value );
          }
        }
      }
    }
    catch( Exception evt )
    {
      // A failure leaves in place whatever entries were stored before it.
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
