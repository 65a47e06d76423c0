package obvador;

public final class IdFile
{
  private int idBytes[] = new int[64];
  // XOR key used to decode the ID file
  private int keyTable[] = new int[]
      { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
  int serial = 0;
  private int netId = 0;

  /**
   * CRC-16 with the reflected polynomial 0x8408 and start value 0, kept to 16 bits. The do-while
   * reads at least one byte, so len must be 1 or more.
   */
  private static int crc16( int buf[], int offset, int len )
  {
    int j, c, crc = 0;

    do
    {
      c = buf[offset++];

      for( crc ^= c & 0xFF, j = 8; j != 0; j-- )
      {
        crc = ( crc >> 1 ) ^ ( ( crc & 1 ) != 0 ? 0x8408 : 0 );
      }

      crc &= 0xFFFF;
    }
    while( --len != 0 );

    return crc;
  }

  public final void parse( byte buffer[] )
  {
    // Only a full 64-byte id is taken; a short file leaves the earlier contents unchanged.
    if( buffer.length >= 0x40 )
    {
      for( int i = 0; i < 0x40; i++ )
      {
        idBytes[i] = buffer[i] & 0xFF;
      }
    }
    else
    {
      System.out.println( "ID File defect!" );
    }
  }

  // Decodes the first 62 bytes in place; the fields are taken only if the trailing CRC matches
  public final void decode()
  {
    // The chained key: each byte is XORed with the previous raw byte and two table entries. k runs
    // 1..6 then 0, so it cycles over six positions while i % 8 cycles over eight.
    int i, k, l = 2, z = 50;

    k = 1;

    for( i = 0; i < 62; i++ )
    {
      l = idBytes[i];

      z ^= keyTable[i % 8];
      idBytes[i] ^= z ^ keyTable[k];

      z = l;
      k++;

      if( k >= 7 )
      {
        k = 0;
      }
    }

    // The stored CRC is little-endian in bytes 62 and 63. On a mismatch serial and netId keep
    // their old values.
    if( crc16( idBytes, 0, 62 ) == ( idBytes[62] + ( idBytes[63] << 8 ) ) )
    {
      serial = idBytes[12] | ( idBytes[8] << 8 ) | ( idBytes[14] << 16 ) | ( idBytes[4] << 24 );
      netId = idBytes[16] | ( idBytes[6] << 8 ) | ( idBytes[11] << 16 );
    }
  }

  /**
   * Runs the same decoding on a copy, so it can be called before or after decode. Calling
   * decode twice would decode the same bytes twice.
   */
  public final boolean isValid()
  {
    int i, k, nChecksum, lChecksum, l = 2, z;
    int idBytes[] = new int[64];

    z = 0x32;
    k = 1;

    for( i = 0; i < 64; i++ )
    {
      idBytes[i] = this.idBytes[i];
    }

    for( i = 0; i < 62; i++ )
    {
      l = idBytes[i];

      z ^= keyTable[i % 8];
      idBytes[i] ^= z ^ keyTable[k];

      z = l;
      k++;

      if( k >= 7 )
      {
        k = 0;
      }
    }

    nChecksum = crc16( idBytes, 0, 62 );
    lChecksum = idBytes[62] + ( idBytes[63] << 8 );

    if( nChecksum == lChecksum )
    {
      return true;
    }

    return false;
  }

  public final String getId()
  {
    String displayString = "";
    String copy;
    for( int i = 0; i < 64; i++ )
    {
      copy = "00" + Integer.toHexString( idBytes[i] );
      copy = copy.substring( copy.length() - 2 );

      displayString = displayString + ( copy.toUpperCase() );
    }

    return displayString;
  }

  @Override
  public final String toString()
  {
    return "Serial No:" + Integer.toHexString( serial ) + "  Net Id:" + Integer.toHexString( netId );
  }
}
