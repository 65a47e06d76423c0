/*
 * Loads a 128-byte device record under BinaryFile.lock and decodes fixed-position little-endian
 * fields from it through its getters.
 */
package obvador;

import nativefile.NativeFile;

public final class DeviceInfo 
{
    private int[] data;
    
    public DeviceInfo()
    {
        // Stays all zero until a load reads a full 128 bytes, so getters return 0 before that.
        data = new int[128];
    }
    
    public final void load(String fname)
    {
        synchronized (BinaryFile.lock)
        {        
            VirtualFile file = new VirtualFile(fname);
            if (file.open(NativeFile.MODE_READ))
            {                
                byte[] fileData = new byte[128];
                int rlen = file.read(fileData, 128);
                // A short file leaves data unchanged and only prints a message; a failed open does
                // nothing.
                if (rlen == 128)
                {
                    for (int idx=0; idx<128; idx++)
                    {
                        data[idx] = fileData[idx] & 0xff;                        
                    }
                }
                else
                {
                    System.out.println("ID File defect!");
                }
                file.close();               
            }
        }
    }
    
    public final int getUnitType()
    {
        // Lowest byte first, e.g. bytes 01 02 00 00 give 0x0201 = 513.
        return (data[80]&0xff) + ((data[81]&0xff)<<8) + ((data[82]&0xff)<<16) + ((data[83]&0xff)<<24);
    }
    
    public final int getVersion()
    {
        return (data[84]&0xff) + ((data[85]&0xff)<<8) + ((data[86]&0xff)<<16) + ((data[87]&0xff)<<24);
    }
    
    public final int getSubVersion()
    {
        return (data[88]&0xff) + ((data[89]&0xff)<<8) + ((data[90]&0xff)<<16) + ((data[91]&0xff)<<24);
    }
    
    public final int getPatchLevel()
    {
        return (data[92]&0xff) + ((data[93]&0xff)<<8) + ((data[94]&0xff)<<16) + ((data[95]&0xff)<<24);
    }

    public final int getBootloaderPatch()
    {
        // Two bytes with the low byte at 126, e.g. 05 01 give 261.
        return (data[126]&0xff) + ((data[127]&0xff)<<8);
    }

    public final int getBootloaderMajor()
    {
        return data[124]&0xff;
    }

    public final int getBootloaderMinor()
    {
        return data[125]&0xff;
    }
    
    // 80, 81, 82, 83 Unit Type   
    // 84, 85, 86, 87 Version   
    // 88, 89, 90, 91 SubVersion   
    // 92, 93, 94, 95 Patch Level   
    //126,127 
}
