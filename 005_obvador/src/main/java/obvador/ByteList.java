/*
 * Holds file contents as a list of Integer values 0..255. readFile and appendString fill it, and
 * writeFile and toText read it back out. Disk access goes through NativeFile in 1024-byte chunks.
 * checksum and verifyChecksum run a reflected CRC-16 (polynomial 0x8408) through crc and crcStep.
 * All file access holds the static lock, which SerialNumber and VersionInfo also take, so their
 * native reads do not overlap.
 */
package obvador;

import java.util.Vector;

import nativefile.NativeFile;

public final class ByteList
{
  public static Object lock = new Object();

  public Vector bytes = new Vector( 10000, 1000 );

  public final void readFile( String fileName ) throws Exception
  {
    long handle;
    int n;

    synchronized( lock )
    {
      handle = NativeFile.CreateFile( fileName, NativeFile.MODE_READ );

      // A negative handle skips the read, and the exception is thrown only after the lock is
      // released.
      if( handle >= 0 )
      {
        byte buffer[] = new byte[1024];

        do
        {
          n = NativeFile.ReadFile( handle, buffer, 1024 );

          if( n > 0 )
          {
            for( int i = 0; i < n; i++ )
            {
              // Masking keeps values in 0..255; without it a raw byte 0xFF would be stored as -1.
              bytes.add( new Integer( buffer[i] & 0xFF ) );
            }
          }

        }
        while( n > 0 );

        NativeFile.CloseFile( handle );
      }
    }

    if( handle < 0 )
    {
      throw new Exception( "Native Fiel not Found: " + fileName );
    }
  }

  public final void writeFile( String fileName )
  {
    long handle;

    synchronized( lock )
    {
      handle = NativeFile.CreateFile( fileName, NativeFile.MODE_WRITE );

      if( handle >= 0 )
      {
        byte buffer[] = new byte[1024];
        int p = 0;

        for( int i = 0; i < bytes.size(); i++ )
        {
          buffer[p] = (byte) ( ( (Integer) bytes.get( i ) ).intValue() );
          p++;

          // Each full 1024-byte block is flushed here, so 2500 bytes are written as 1024, 1024 and
          // then 452 below. A failed open writes nothing and raises no error.
          if( p >= 1024 )
          {
            NativeFile.WriteFile( handle, buffer, 1024 );
            p = 0;
          }
        }

        if( p > 0 )
        {
          NativeFile.WriteFile( handle, buffer, p );
        }

        NativeFile.CloseFile( handle );
      }
    }
  }

  public final String toText()
  {
    StringBuilder sBuffer = new StringBuilder( 10 );

    for( int i = 0; i < bytes.size(); i++ )
    {
      sBuffer.append( new Character( (char) ( ( (Integer) bytes.get( i ) ).intValue() ) ) );
    }

    return sBuffer.toString();
  }

  public final void appendString( String what )
  {
    byte buffer[] = what.getBytes();

    for( int i = 0; i < buffer.length; i++ )
    {
      bytes.add( new Integer( buffer[i] & 0xFF ) );
    }
  }

  public static int crcStep( int crc, int newValue )
  {
    crc ^= newValue & 0xFF;

    for( int j = 8; j != 0; j-- )
    {
      crc = ( crc >> 1 ) ^ ( ( crc & 1 ) != 0 ? 0x8408 : 0 );
      crc &= 0xFFFF;
    }

    return crc;
  }

  private static int crc( int buf[], int offset, int len )
  {
    int i;
    int crc = 0;

    if( len != 0 )
    {
      i = offset;

      do
      {
        // The byte cast may make the value negative, but crcStep masks it with 0xFF first; a len
        // of 0 returns 0.
        crc = ByteList.crcStep( crc, (byte) buf[i++] );
      }
      while( --len != 0 );
    }

    return crc;
  }

  final int checksum()
  {
    int buffer[] = new int[this.bytes.size()];

    for( int i = 0; i < this.bytes.size(); i++ )
    {
      buffer[i] = (Integer) this.bytes.get( i );
    }

    return crc( buffer, 0, buffer.length );

  }

  final boolean verifyChecksum( int crc )
  {
    int buffer[] = new int[this.bytes.size()];

    for( int i = 0; i < this.bytes.size(); i++ )
    {
      buffer[i] = (Integer) this.bytes.get( i );
    }

    // Needs at least 64 bytes. The CRC of bytes 2..61 must equal the value stored low byte at 0
    // and high byte at 63. The CRC of everything after byte 63 must equal the caller's crc.
    int nCrc = crc( buffer, 64, buffer.length - 64 );
    int lCrc = crc( buffer, 2, 60 );
    int ldCrc = buffer[0] + ( buffer[63] << 8 );

    if( ldCrc == lCrc )
    {
      if( nCrc == crc )
      {
        return true;
      }
    }

    return false;
  }
}
