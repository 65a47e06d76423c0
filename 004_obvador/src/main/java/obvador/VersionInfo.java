/*
 * Reads the first 128 bytes of an ID file under NativeBuffer.lock and exposes fields at fixed
 * offsets as little-endian integers: four 32-bit values at bytes 80 to 95, and bootloader values
 * at bytes 124 to 127. Until a full 128-byte read succeeds, every getter returns 0.
 */
package obvador;

import nativefile.NativeFile;

public final class VersionInfo 
{  
	private int[] data = new int[128];
	  
	/**
	 * Load a file 
	 */
    public final void loadFile(String name)
    {
    	
  	   int read = 0;
  	   byte[] buffer = null;
  	   synchronized (NativeBuffer.lock)
  	   {
  		   
  		 FileHandle nf=null;
  		 
  		 if ((nf=new FileHandle(name)) !=null || true)
  		 {
  		  
  		  if (nf.open(NativeFile.MODE_READ))
  		  {
  			  buffer = new byte[128];
  			
  			// A short read prints a message and keeps the previous data.
  			if ((read = nf.read(buffer,128)) == 128 )
  	  		{
  	  		 for(int i=0;i < 128;i++)	
  	  		  data[i] = buffer[i] & 0x000000ff;
  	  		}
  			else
  			 System.out.println("ID File defect!");
  		  
  		  nf.close();
  		  }
  		  
  		 
  		}
  	   }
         
    }
    
    public final int getUnitType()
    {
    	// Little-endian; for example, bytes 80 to 83 holding 01 02 00 00 give 0x0201, which is
    	// 513.
    	return (data[80] & 0x000000ff) + ((data[81]  & 0x000000ff)<<8) + ((data[82] & 0x000000ff)<<16) + ((data[83]  & 0x000000ff)<<24);
    }
    
    public final int getVersion()
    {
    	return (data[84] & 0x000000ff) + ((data[85]  & 0x000000ff)<<8) + ((data[86] & 0x000000ff)<<16) + ((data[87]  & 0x000000ff)<<24);
    }
    
    public final int getSubVersion()
    {
    	return (data[88] & 0x000000ff) + ((data[89]  & 0x000000ff)<<8) + ((data[90] & 0x000000ff)<<16) + ((data[91]  & 0x000000ff)<<24);
    }
    
    public final int getPatchLevel()
    {
    	return (data[92] & 0x000000ff) + ((data[93]  & 0x000000ff)<<8) + ((data[94] & 0x000000ff)<<16) + ((data[95]  & 0x000000ff)<<24);
    }
    
    public final int getBootloaderPatch()
    {
    	// 16-bit value with byte 126 as the low byte and byte 127 as the high byte.
    	return (data[126] & 0x000000ff) + ((data[127]  & 0x000000ff)<<8) ;
    }
    
    public final int getBootloaderMajor()
    {
    	return (data[124] & 0x000000ff);
    }
    
    public final int getBootloaderMinor()
    {
    	return (data[125] & 0x000000ff);
    }
}
