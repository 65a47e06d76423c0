/*
 * Loads a 128-byte version block through NativeFile under the shared ByteList lock, and exposes
 * little-endian fields read from fixed offsets. A read of any other length prints a message and
 * keeps the earlier contents, which are zero on a new object, so every getter then returns 0.
 */
package obvador;

import nativefile.NativeFile;

public final class VersionInfo
{
  private int idBytes[] = new int[128];

  public final void loadFile( String fileName )
  {
    long handle;
    int n;

    synchronized( ByteList.lock )
    {
      handle = NativeFile.CreateFile( fileName, NativeFile.MODE_READ );

      if( handle >= 0 )
      {
        byte buffer[] = new byte[128];

        n = NativeFile.ReadFile( handle, buffer, 128 );

        if( n == 128 )
        {
          for( int i = 0; i < 128; i++ )
          {
            idBytes[i] = buffer[i] & 0xFF;
          }
        }
        else
        {
          System.out.println( "ID File defect!" );
        }

        NativeFile.CloseFile( handle );
      }
    }
  }

  /**
   * Little-endian 32-bit value from bytes 80..83. For example, bytes 01 02 00 00 give 0x0201 =
   * 513. Version, SubVersion and PatchLevel follow at offsets 84, 88 and 92.
   */
  public final int getUnitType()
  {
    return ( idBytes[80] & 0xFF ) + ( ( idBytes[81] & 0xFF ) << 8 ) + ( ( idBytes[82] & 0xFF ) << 16 )
        + ( ( idBytes[83] & 0xFF ) << 24 );
  }

  /**
   * Bit 31 comes from byte 87, so a top byte of 0x80 or more makes the result negative.
   */
  public final int getVersion()
  {
    return ( idBytes[84] & 0xFF ) + ( ( idBytes[85] & 0xFF ) << 8 ) + ( ( idBytes[86] & 0xFF ) << 16 )
        + ( ( idBytes[87] & 0xFF ) << 24 );
  }

  public final int getSubVersion()
  {
    return ( idBytes[88] & 0xFF ) + ( ( idBytes[89] & 0xFF ) << 8 ) + ( ( idBytes[90] & 0xFF ) << 16 )
        + ( ( idBytes[91] & 0xFF ) << 24 );
  }

  public final int getPatchLevel()
  {
    return ( idBytes[92] & 0xFF ) + ( ( idBytes[93] & 0xFF ) << 8 ) + ( ( idBytes[94] & 0xFF ) << 16 )
        + ( ( idBytes[95] & 0xFF ) << 24 );
  }

  public final int getBootloaderPatch()
  {
    // Only two bytes are used: 34 at offset 126 and 12 at offset 127 give 0x1234.
    return ( idBytes[126] & 0xFF ) + ( ( idBytes[127] & 0xFF ) << 8 );
  }

  public final int getBootloaderMajor()
  {
    // Major and minor are single bytes that sit just before the patch field.
    return idBytes[124] & 0xFF;
  }

  public final int getBootloaderMinor()
  {
    return idBytes[125] & 0xFF;
  }
}
