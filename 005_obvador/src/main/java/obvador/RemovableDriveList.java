package obvador;

import java.io.File;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;

import util.xml.Message;

/**
 * The extra places searched for a unit: the text of each PATH child of ./config.xml, read once
 * when the class loads. Each path must end in a separator.
 */
public final class RemovableDriveList
{
  /**
   * Created when the class loads, so config.xml is read exactly once.
   */
  private static RemovableDriveList instance = new RemovableDriveList();

  private IXMLElement config = null;

  private RemovableDriveList()
  {
    // A missing or broken config.xml gives an empty list.
    config = Message.read( new File( "config.xml" ) );
  }

  static void init()
  {
    // Forces the class to load, and config.xml to be read, at this point.
    getInstance();
  }

  final Vector getDrives()
  {
    Vector drives = new Vector();
    if( config == null ) return drives;

    for( int idx = 0; idx < config.getChildrenCount(); idx++ )
    {
      IXMLElement xml = config.getChildAtIndex( idx );
      // The name is matched ignoring case. Other children are skipped.
      if( xml.getName().equalsIgnoreCase( "PATH" ) )
      {
        // The content is added as is, without trimming. Its order follows config.xml.
        drives.add( xml.getContent() );
      }
    }
    return drives;
  }

  static RemovableDriveList getInstance()
  {
    return instance;
  }
}
