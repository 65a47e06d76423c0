/*
 * Builds a nanoxml tree that describes one folder of the device. The DIR root gets a FILE child
 * per entry, and each file gets its name, size, modification time and a Pl value from
 * IntegrityChecker. A .bxx file whose base name also names a folder gets that folder's tree, built
 * recursively, as a RES child. A mapping.ena file lists its positive 32-bit values as MAPPING
 * children. Any other subfolder appears by name only.
 */
package obvador;

import java.io.File;
import java.util.Date;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public final class DirectoryTree
{
  private XMLElement root = new XMLElement( "DIR" );

  public DirectoryTree( String path )
  {
    File dir = new File( DeviceMonitor.devicePath + path );

    File files[] = dir.listFiles();

    for( int i = 0; i < files.length; i++ )
    {
      IXMLElement file = new XMLElement( "FILE" );
      file.setAttribute( "Name", files[i].getName() );

      if( !files[i].isDirectory() )
      {
        file.setAttribute( "Size", "" + files[i].length() );
        file.setAttribute( "Modify", new Date( files[i].lastModified() ).toString() );

        if( files[i].getName().endsWith( ".bxx" ) )
        {
          String basename = files[i].getName();
          // Drops the four-character extension, so game.bxx becomes game.
          basename = basename.substring( 0, basename.length() - 4 );

          file.setAttribute( "Pl", "" + IntegrityChecker.getInstance().getPl( files[i].getName() ) );

          File resDir = new File( DeviceMonitor.devicePath + path + "/" + basename );

          if( resDir.isDirectory() )
          {
            DirectoryTree resTree = new DirectoryTree( path + "/" + basename );

            XMLElement res = resTree.root;
            res.setName( "RES" );

            file.addChild( res );
          }
        }

        if( files[i].getName().startsWith( "mapping.ena" ) )
        {
          ByteList bytes = new ByteList();

          try
          {
            // Reads the mapping file listed here, in the current folder.
            bytes.readFile( files[i].getPath() );

            // Reads the bytes four at a time, big-endian: 00 00 01 02 gives 258. One to three
            // trailing bytes are ignored.
            for( int v = 0; v < bytes.bytes.size() / 4; v++ )
            {
              int b1 = ( (Integer) bytes.bytes.get( v << 2 ) );
              int b2 = ( (Integer) bytes.bytes.get( ( v << 2 ) + 1 ) );
              int b3 = ( (Integer) bytes.bytes.get( ( v << 2 ) + 2 ) );
              int b4 = ( (Integer) bytes.bytes.get( ( v << 2 ) + 3 ) );
              int value = ( ( ( b1 << 8 ) | b2 ) << 8 | b3 ) << 8 | b4;

              // Zero is left out, and so is any value with the top bit set, which is negative as
              // an int.
              if( value > 0 )
              {
                IXMLElement mapping = new XMLElement( "MAPPING" );
                mapping.setAttribute( "Value", String.valueOf( value ) );

                file.addChild( mapping );
              }
            }
          }
          catch( Exception e )
          {
            e.printStackTrace();
          }
        }
        else
        {
          // Keeps the path from its first slash and then strips that slash. For path a/b this
          // yields b/name; for /a it yields a/name. .bxx files reach this branch too, so they get
          // a second, path-based Pl lookup.
          String name = path + "/" + files[i].getName();
          name = name.substring( name.indexOf( '/' ), name.length() );

          if( name.startsWith( "/" ) )
          {
            name = name.substring( 1, name.length() );
          }

          int pl = IntegrityChecker.getInstance().getPl( name );

          if( pl > 0 )
          {
            file.setAttribute( "Pl", String.valueOf( pl ) );
          }
        }
      }

      root.addChild( file );
    }
  }

  final IXMLElement getRoot()
  {
    return root;
  }
}
