package obvador;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Little Weak Xor Stream Cypher
 * 
 *
 */
public final class XorOutputStream
  extends FilterOutputStream
{
  /**
   * The key changes with every byte written, so the receiving side must see each byte exactly once
   * and in order.
   */
  private int cipherKey[] = new int[]
	                                  {0, 0, 0, 0, 0, 0, 0, 0, 0};
  private int keyIndex=0;
  
  public XorOutputStream(OutputStream out)
  {
    super(out);
  }
  
  @Override
  public final void write(int i) throws IOException
  {
    // The byte is XORed with one slot. That slot then takes the byte plus 3, masked to 0..255, and
    // the index cycles through all 9 slots.
    super.write(i ^ this.cipherKey[keyIndex]);
    
    this.cipherKey[keyIndex] ^= i+3;
    this.cipherKey[keyIndex] &= 0xff;
    keyIndex = (keyIndex+1) % cipherKey.length;
  }
  
  @Override
  public final void write(byte[] b) throws IOException
  {
    // Arrays go byte by byte so each byte advances the key.
    for(int i=0;i<b.length;i++)
        write(b[i]);
  }
  
  @Override
  public final void write(byte[] b,int offset,int len) throws IOException
  {
    for(int i=offset;i<offset+len;i++)
      write(b[i]);
  }
}
