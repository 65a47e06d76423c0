package obvador;

import java.util.Vector;

import nativefile.NativeFile;

/**
 * Byte buffer stored as unsigned Integers from 0 to 255, read from or written to a DeviceFile.
 */
public final class BinaryFile 
{
    /**
     * Shared by every class that reads device files, so file access is serialised.
     */
    public static Object lock = new Object();
    /**
     * Each element is an Integer from 0 to 255. The initial capacity is 10000 and it grows by
     * 1000.
     */
    public Vector values = new Vector(10000, 1000);
    
    public BinaryFile()
    {
    }
    
    public final void readFile(String fName) throws Exception
    {        
        DeviceFile file = new DeviceFile(fName); 

        // Open, read and close all happen under the lock, so no other device file transfer
        // interleaves.
        synchronized(lock)
        {
            // A file that fails to open is marked null and the exception is thrown after the lock
            // is released.
            if (file.open(NativeFile.MODE_READ))
            {                
                byte[] buffer = new byte[1024];
                int sizeRead;
                // Reads until a read returns 0 or less; values are appended, so reusing an object
                // concatenates files.
                do
                {
                    sizeRead = file.read(buffer, 1024);  
                    if (sizeRead > 0)
                    {
                        // Java bytes are signed; masking turns -1 into 255.
                        for (int idx=0; idx<sizeRead; idx++) values.add(new Integer(buffer[idx] & 0xff));
                    }                                
                }                
                while (sizeRead > 0);                
                file.close();                       
            }
            else
            {
                file = null;
            }                
        }            
        if (file == null)
        {
            throw new Exception("Native Fiel not Found: " + fName);
        }
    }

    public final void writeFile(String fName) 
    {        
        // The lock is held from open to close.
        synchronized(lock)
        {           
            DeviceFile file = new DeviceFile(fName); 
            // If the file cannot be opened, nothing is written and no error is raised.
            if (file.open(NativeFile.MODE_WRITE))
            { 
                byte[] buffer = new byte[1024];
                int pos = 0;
                // For example, 2500 values give two 1024-byte writes and a final write of 452.
                for (int idx=0; idx<values.size(); idx++)
                {
                    // The data is flushed in 1024-byte blocks, with the remainder written at the
                    // end.
                    buffer[pos++] = (byte) (((Integer) values.get(idx)).intValue()); 
                    if (pos >= 1024)
                    {
                        file.write(buffer, 1024);
                        pos = 0;
                    }
                }
                if (pos > 0) 
                {
                    file.write(buffer, pos);
                }
                file.close();
            }            
        }
    }

    public final String asString()
    {
        // The capacity is only a starting size; the builder grows as needed.
        StringBuilder sb = new StringBuilder(10);
        for (int idx=0; idx<values.size(); idx++)
        {
            // Each byte maps straight to a char, so 0x80 to 0xFF become Latin-1 characters.
            sb.append(new Character((char) ((Integer) values.get(idx)).intValue()));
        }
        return sb.toString();
    }

    public final void appendString(String str)
    {
        // Uses the platform default charset, so non-ASCII text can differ between systems.
        byte[] bytes = str.getBytes();
        for (int idx=0; idx<bytes.length; idx++)
        {
            values.add(new Integer(bytes[idx] & 0xff));
        }
    }

    /**
     * One byte step of the reflected CRC16 with polynomial 0x8408; the result stays within 16
     * bits.
     */
    public static int updateChecksum(int crc, int val)
    {
        // Eight shifts, one per bit of the byte.
        int i = 8;
        // Only the low 8 bits of val count, so 0x1FF acts as 0xFF.
        byte byte0 = (byte) (val&0xff);
        crc ^= byte0 & 0xFF;
    
        do
        {
            int v = crc;
            crc = (crc>>1)&0xffff;
            if ((v & 0x0001)!= 0)
            {
                crc = (crc^0x8408)&0xffff;
            }
            else
            {           
                // XOR with 0 leaves crc unchanged; this branch only masks.
                crc = (crc^0x0000)&0xffff;
            }
        }    
        while (--i != 0);
        return (crc&0xffff);
    }

    private static int crc16Range(int[] data, int start, int length)
    {
        int crc = 0;
        int startIndex = start;
        // A length of 0 returns 0; a negative length would loop until an index goes out of bounds.
        if ( 0 != length )
        {
            do
            {
                crc = updateChecksum(crc, data[startIndex++]);
            } 
            while ( --length != 0 );
        }
        return crc;
    }

    public final int checksum()
    {
        // Copied to an int array for crc16Range.
        int[] data = new int[values.size()];
        for (int idx=0; idx<values.size(); idx++)
        {
            data[idx] = ((Integer) values.get(idx)).intValue();
        }  
        return crc16Range(data, 0, data.length);
    }

    /**
     * Needs at least 64 bytes: a 64-byte header whose CRC over bytes 2 to 61 is stored in bytes 0
     * and 63, followed by a body checked against firmwareCrc.
     */
    final boolean verify(int firmwareCrc)
    {
        // For an 80-byte file the body check covers the 16 bytes at indexes 64 to 79. With exactly
        // 64 bytes, the body CRC is 0.
        int[] data = new int[values.size()];

        for (int idx=0; idx<values.size(); idx++)
        {
            data[idx] = ((Integer) values.get(idx)).intValue();
        }

        int firmwareCrc16 = crc16Range(data, 64, data.length-64);
        int driverCrc16 = crc16Range(data, 2, 60);
        // Low byte at 0, high byte at 63; for example 0x34 and 0x12 give 0x1234.
        int combinedCrc16 = data[0] + (data[63] << 8);
        
        // Both the header and the body CRC must match.
        if (combinedCrc16 == driverCrc16 && firmwareCrc16 == firmwareCrc)  
        {            
            return true;
        }
        
        return false;
    }

}
