package obvador;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Little Weak Xor Stream Cypher
 * 
 *
 */
public final class WrappedInputStream
  extends FilterInputStream
{
  private int cipherKey[] = new int[]
	                                  {0, 0, 0, 0, 0, 0, 0, 0, 0};
  private int keyIndex=0;
  
  protected WrappedInputStream(InputStream in)
  {
    super(in);
  }
  @Override
  public final int read() throws IOException
  {
    // At end of stream, -1 XOR a key byte of 0..255 stays negative, which the < 0 test below
    // relies on.
    int c = super.read() ^ this.cipherKey[keyIndex];
    // The key advances with the decoded byte, the same value the writer feeds its key, so both
    // sides stay in step only if every byte is read in order.
    this.cipherKey[keyIndex] ^= c+3;
    this.cipherKey[keyIndex] &= 0xff;
    
    keyIndex = (keyIndex+1) % cipherKey.length;
    return c;
  } 

  @Override
  public final int read(byte[] b) throws IOException
  {
    return read(b,0,b.length);
  }
  
  @Override
  public final int read(byte[] b,int offset,int len) throws IOException
  {
    int rtn = 0;
    int v;
    // Also stops after CR or LF, so one call returns at most one line, terminator included.
    for(int i=offset;(i<offset+len) && (i<b.length);i++) {
      if((v = read()) < 0) 
        return rtn == 0 ? -1 : rtn;
      
      b[i] = (byte)v;
      rtn++;
      if(v == 13 || v == 10)
        break;
    }
    return rtn;
  }
}
