/*
 * Reads a 64-byte ID file, descrambles its first 62 bytes and checks them against a CRC-16 stored
 * little-endian in bytes 62 and 63. parse decodes idBytes in place and, if the CRC matches, packs
 * serialNo and netId from selected bytes; isValid runs the same decoding on a copy. Call isValid
 * before parse, because after parse idBytes hold decoded data and toHexString shows that decoded
 * form.
 */
package obvador;

import nativefile.NativeFile;

public final class DeviceId 
{
    private int[] idBytes = new int[64];
    private int[] key = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        
    int serialNo = 0;
    private int netId = 0;
    
    /**
     * Starts at 0 and, per byte, XORs it in, then shifts right eight times, XORing in 33800 when
     * the dropped bit is 1; the do-while needs len of at least 1.
     */
    private static int crc16(int[] data, int startIdx, int len)
    {
        int crc = 0;
        int idx = startIdx;
        do
        {
            byte byte1 = (byte) (data[idx++]);
            int i = 8; 
            int value = crc ^ byte1&0xff;
            do 
            {
                value = ((value >> 1) ^ ((value & 0x01) != 0 ? 33800 : 0)) & 0xffff;
            } while (--i != 0); 
            crc = value & 0xffff;
        } while (--len != 0);

        return (crc & 0xffff);
    }
    
    /**
     * Fewer than 64 bytes read leaves idBytes unchanged; a failed open does nothing.
     */
    public final void load(String fname)
    {
        synchronized (BinaryFile.lock)
        {        
            VirtualFile file = new VirtualFile(fname);
            if (file.open(NativeFile.MODE_READ))
            {                
                byte[] data = new byte[64];
                int rlen = file.read(data, 64);
                if (rlen == 64)
                {
                    for (int idx=0; idx<64; idx++)
                    {
                        idBytes[idx] = data[idx] & 0xff;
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
    
    public final void parse()
    {
        // buffer carries the previous raw byte into the next step, so each decoded byte depends on
        // the one before it; z cycles 1..6 then 0.
        int buffer = 0x32;
        int z = 1;

        for (int i = 0; i < 62; i++) 
        {         
            byte rbyte = (byte) idBytes[i];
            buffer = (buffer ^ (byte)key[i % 8])&0xff;
            idBytes[i] = (idBytes[i] ^ (byte)(buffer^key[z]))&0xff;                        
            buffer = rbyte;            
             
            if (++z >= 7)
            {
                z = 0;
            }
        }
        
        // If the CRC fails, serialNo and netId keep their previous values.
        if (crc16(idBytes, 0, 62) == (idBytes[62]+256*idBytes[63]))
        {     
            // serialNo bytes, high to low: idBytes[4], [14], [8], [12]; netId takes [11], [6],
            // [16] the same way.
            int snoA = idBytes[8]<<8 | idBytes[4]<<24;
            int snoB = idBytes[12] | snoA;
            int snoC = idBytes[14]<<16  | snoB;
        
            serialNo = snoC;
        
            int nidA = idBytes[6]<<8 | idBytes[16];
            int nidB = idBytes[11]<<16 | nidA;

            netId = nidB;
        }
    }
    
    public final boolean isValid()
    {
        int idByte[] = new int[64];

        int buffer = 0x32;
        int z = 1;

        for (int i = 0; i < 64; i++)
        {  
            idByte[i] = idBytes[i];
        }
        
        for (int i = 0; i < 62; i++) 
        {         
            byte rbyte = (byte) idByte[i];
            buffer = (buffer ^ (byte)key[i % 8])&0xff;
            idByte[i] = (idByte[i] ^ (byte)(buffer^key[z]))&0xff;                        
            buffer = rbyte;            
            
            if (++z >= 7)
            {
                z = 0;
            }
        }
        
        if (crc16(idByte, 0, 62) == (idByte[62]+256*idByte[63]))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public final String toHexString()
    {
        String result = "";
        for (int idx=0; idx<64; idx++)
        {
            // Pads to two uppercase hex digits, e.g. 10 gives "0A", so the result is 128
            // characters.
            String hex = "00" + Integer.toHexString(idBytes[idx]);
            hex = hex.substring(hex.length()-2);
            result = result + hex.toUpperCase();
        }
        return result;
    }
    
    public final String toString()
    {
        return "Serial No:" + Integer.toHexString(serialNo) + "  Net Id:" + Integer.toHexString(netId);
    }
}
