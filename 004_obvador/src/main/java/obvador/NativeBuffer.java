/*
 * Holds file content as a Vector of Integer values from 0 to 255, one per byte, loaded from and
 * saved to disk through FileHandle and NativeFile under a shared static lock. toText and
 * appendString convert between this byte list and strings. computeCrc16 and verifyChecksum run a
 * reflected CRC-16 with polynomial 0x8408 and initial value 0 over the content.
 */
package obvador;

import java.util.Vector;

import nativefile.NativeFile;

/**
 * This class uses the FileHandle to read the content
 * of a native file into memory, to write
 * from memory to a native file and to 
 * manipulate the buffered content 
 *
 *
 */
public final class  NativeBuffer   
{   
  /**
   * Shared by all buffers and by VersionInfo, so their native file reads and writes do not
   * overlap.
   */
  public static Object lock = new Object();
  public Vector bytes; 
	
  public  NativeBuffer()
  {
	  // Starts with room for one million elements and grows by 100000.
	  bytes = new Vector(1000000,100000); 
  }
  
  /**
   * Loads the native file into memory   
   *
   */
  public final void load(String name)
  {
	   FileHandle nf=null;
	   int read = 0;
	   byte[] buffer = null;
	   synchronized (lock)
	   {
	      // Loaded bytes are appended after any existing content rather than replacing it.
	      if ((nf=new FileHandle(name))!=null && nf.open(NativeFile.MODE_READ))
	      {
	          buffer = new byte[1024];
			
			do
            {
			 // Reads 1024-byte blocks until read returns 0 or less; masking maps signed bytes to
			 // 0..255.
			 if ( (read = nf.read(buffer,1024)) > 0)
			  for(int i=0;i < read;i++)	
  			   bytes.add(new Integer(buffer[i] & 0x000000ff));
  	  		}
  			while (read > 0);
  		  
  		    nf.close();
		   }
	      else
	       nf = null;
	   }
		if (nf == null)
		{
		 // Throws a checked Exception without declaring it, so callers see it as unchecked;
		 // ChecksumManager.load and verify catch Exception.
		 NativeBuffer.<RuntimeException>throwUnchecked(new Exception("Native Fiel not Found: "+name));
		} 
  }
  
  // lets the checked exception pass without a throws clause
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> void throwUnchecked(Throwable thrown) throws T
  {
   // The cast is erased, so the original exception object propagates unchanged.
   throw (T) thrown;
  }
  
  
  /**
   * Save the buffer into a native file
   *
   */
   public final void save(String name)
   {
       
	 synchronized (lock)
	 {
	    
      FileHandle nf=null;
   	   
  	   byte[] buffer = null;
       int counter = 0;
  		if ((nf=new FileHandle(name)) !=null)
  		 if (nf.open(NativeFile.MODE_WRITE))
  		 {
  		  // Writes in 64 KiB chunks; for example, 150000 bytes go out as 65536, 65536, then 18928.
  		  buffer = new byte[65536];
  	      for(int i=0;i < bytes.size();i++)
  	      {
  		     buffer[counter] =(byte)(((Integer) bytes.get(i)).intValue() );
  		     
  		     counter++; 
  		     if (counter >= 65536)
  		     {
  		       nf.write(buffer,65536);
  		       System.out.println("Writing snipped "+counter);
  		       counter = 0;
  		     }
  	      }
  	      
  	      if (counter > 0)
  	      {
  	       	nf.write(buffer,counter);
  	       	System.out.println("Writing snipped "+counter);
  	       
  	      }
  	      
  	      nf.close();
  	   }
  		
	 }	
  		
	}
	
	/**
	 * convert the content of the buffer into a string
	 *
	 */
	public final String toText()
	{
     StringBuilder buffer = new StringBuilder(10);
     
     for(int i=0;i < bytes.size();i++)
     {
      // Each byte becomes the char with the same code, so multi-byte encodings are not decoded.
      buffer.append( new Character( (char)((Integer) bytes.get(i)).intValue()));
     }
     
     return buffer.toString();
	}
	
	/**
	 * Appends a string to the buffer
	 *
	 */
	public final void appendString(String name)
    {  
     // Uses the platform default charset.
     byte[] input = name.getBytes();
		
     for(int i=0;i < input.length;i++)		
  	   bytes.add(new Integer(input[i] & 0x000000ff));
    }
    
    private final static int INIT = 0x0000;
    private final static int REVERSED_CCITT = 0x8408;
    
    public static int crc16Update(int crc, int a) 
    {
        int i ;
        // Reflected form: bits are processed least significant first, shifting right.
        crc ^= (a & 0xff);
        for (i = 0; i < 8; ++i) 
        {
            if ((crc & 1) != 0)
                crc = ((crc >> 1) ^ REVERSED_CCITT) ;
            else
                crc = (crc >> 1);

            crc = (crc & 0xffff); 
        }
        return (crc & 0xffff); 
    }
    
    private static int crc16(int[] data, int offset, int length) 
    {
        int crc = INIT;
        // A length of 0 returns INIT unchanged.
        if (length != 0) 
        {
            do 
            {
                crc =  crc16Update(crc, data[offset++]);
            }
            while(--length != 0);
        }
        
        
        return crc;
    }
	
	final  int computeCrc16()
	{
	  int[] data2 = new int[bytes.size()];
	  
	  for(int i=0;i < bytes.size();i++)
	   data2[i] =(((Integer) bytes.get(i)).intValue());
	  
	  return crc16(data2, 0, data2.length);
		
	}
	
	final boolean verifyChecksum(int loaded)
	{
	  int[] data2 = new int[bytes.size()];
	  
	  for(int i=0;i < bytes.size();i++)
	   data2[i] =(((Integer) bytes.get(i)).intValue());
	  
	  // The body CRC from byte 64 to the end must equal the stored checksum. The header CRC over
	  // bytes 2 to 61 must equal byte 0 plus byte 63 shifted left by 8. A 64-byte buffer gives a
	  // body CRC of 0; a shorter one makes crc16 index past the array and throw.
	  int chksum2 = crc16(data2, 64, data2.length-64);
	  int chksum3 = crc16(data2, 2, 60);
	 
	  if ( (data2[0]+(data2[63]<<8)) != chksum3 || chksum2 != loaded)
	   return false;
	  
	  
	  return true;
		
	}
	
	 
}
