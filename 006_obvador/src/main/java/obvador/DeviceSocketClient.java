package obvador;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Client for a request and reply protocol over one socket: every request and reply starts with a
 * 16-byte header of four big-endian ints, the request type first. Methods are synchronized so
 * requests and replies never interleave across threads, and any exception closes the streams and
 * sets connected false.
 */
public final class DeviceSocketClient {

    /**
     * If the streams cannot be obtained the error is only printed, and every later call ends in
     * its catch path.
     */
    public DeviceSocketClient(Socket s)
    {
        try
        {
            System.out.println("Connected to: " + s.getInetAddress().toString());
            input = s.getInputStream();
            output = s.getOutputStream();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1, with i in word 2 and the name length in word 3. The length counts chars, so it
     * matches the bytes sent only when each char encodes to one byte. Returns reply word 1, or -1
     * on failure.
     */
    public final synchronized int openFile(int i, String s)
    {
        try
        {
            output.write(buildHeader(1, 0, i, s.length()));
            output.write(s.getBytes());
            byte reply[] = new byte[16];
            if(readFully(reply, 16) != 16)
            {
                connected = false;
                throw new Exception("Read Error");
            } else
            {
                return readInt(reply, 1);
            }
        } catch(Exception exception) {
            try {
                connected = false;
                input.close();
                output.close();
                try {
                    ((Socket)null).close();
                } catch(Exception closeError) {
                    closeError.printStackTrace();
                }
            } catch(Exception cleanupError) {
                cleanupError.printStackTrace();
            }
            exception.printStackTrace();
        }
        return -1;
    }

    /**
     * Type 4 with i in word 1; the reply is read and discarded.
     */
    public final synchronized void closeFile(int i) {
        try {
            output.write(buildHeader(4, i, 0, 0));
            byte reply[] = new byte[16];
            readFully(reply, 16);
            return;
        } catch(Exception exception) {
            try {
                connected = false;
                input.close();
                output.close();
                try {
                    ((Socket)null).close();
                } catch(Exception closeError) {
                    closeError.printStackTrace();
                }
            } catch(Exception cleanupError) {
                cleanupError.printStackTrace();
            }
            exception.printStackTrace();
        }
        return;
    }

    /**
     * Type 2, with i in word 1 and j in word 2. Reply word 3 is the payload length, which is read
     * into the start of buffer and returned. A length above buffer.length fails before any payload
     * is read, and a negative length is returned with nothing read.
     */
    public final synchronized int readBlock(int i, byte buffer[], int j) {
        int k = -1;
        try {
            output.write(buildHeader(2, i, j, 0));
            byte header[] = new byte[16];
            readFully(header, 16);
            int len = readInt(header, 3);
            if(len > buffer.length)
            {
                throw new IOException("Block length exceeds buffer");
            }
            k = len;
            if(k > 0)
            {
                readFully(buffer, k);
            }
        } catch(Exception exception) {
            try {
                connected = false;
                input.close();
                output.close();
                try {
                    ((Socket)null).close();
                } catch(Exception closeError) {
                    closeError.printStackTrace();
                }
            } catch(Exception cleanupError) {
                cleanupError.printStackTrace();
            }
            exception.printStackTrace();
        }
        return k;
    }

    /**
     * Type 3, with i in word 1 and count j in word 3, then the first j bytes of buffer. Returns
     * reply word 3, or -1 on failure.
     */
    public final synchronized int writeBlock(int i, byte buffer[], int j) {
        int k = -1;
        try {
            output.write(buildHeader(3, i, 0, j));
            byte payload[] = new byte[j];
            System.arraycopy(buffer, 0, payload, 0, j);
            output.write(payload);
            byte reply[] = new byte[16];
            readFully(reply, 16);
            k = readInt(reply, 3);
        } catch(Exception exception) {
            try {
                connected = false;
                input.close();
                output.close();
                try {
                    ((Socket)null).close();
                } catch(Exception closeError) {
                    closeError.printStackTrace();
                }
            } catch(Exception cleanupError) {
                cleanupError.printStackTrace();
            }
            exception.printStackTrace();
        }
        return k;
    }

    public final synchronized void truncateFile(String s, int i) {
        try {
            output.write(buildHeader(5, 0, i, s.length()));
            output.write(s.getBytes());
            byte reply[] = new byte[16];
            readFully(reply, 16);
            return;
        } catch(Exception exception) {
            try {
                connected = false;
                input.close();
                output.close();
                try {
                    ((Socket)null).close();
                } catch(Exception closeError) {
                    closeError.printStackTrace();
                }
            } catch(Exception cleanupError) {
                cleanupError.printStackTrace();
            }
            exception.printStackTrace();
        }
        return;
    }

    /**
     * Type 6 with word 2 of 0; deleteTree sends type 6 with 1.
     */
    public final synchronized void deleteFile(String s) {
        try {
            output.write(buildHeader(6, 0, 0, s.length()));
            output.write(s.getBytes());
            byte reply[] = new byte[16];
            readFully(reply, 16);
            return;
        } catch(Exception exception) {
            try {
                connected = false;
                input.close();
                output.close();
                try {
                    ((Socket)null).close();
                } catch(Exception closeError) {
                    closeError.printStackTrace();
                }
            } catch(Exception cleanupError) {
                cleanupError.printStackTrace();
            }
            exception.printStackTrace();
        }
        return;
    }
    /**
     * Type 9; true only when reply word 2 is exactly 1, while createDirectory accepts any non-zero
     * value.
     */
    public final synchronized boolean isDirectory(String s){
        try {
            output.write(buildHeader(9, 0, 0, s.length()));
            output.write(s.getBytes());
            byte reply[] = new byte[16];
            readFully(reply, 16);
            int ret = readInt(reply, 2);
            if(ret != 1) {
                return false;
            }
            return true;
        } catch(Exception exception) {
            try {
                connected = false;
                input.close();
                output.close();
                try {
                    ((Socket)null).close();
                } catch(Exception closeError) {
                    closeError.printStackTrace();
                }
            } catch(Exception cleanupError) {
                cleanupError.printStackTrace();
            }
            exception.printStackTrace();
        }
        return false;
    }
    
    public final synchronized boolean createDirectory(String s){
        try {
            output.write(buildHeader(8, 0, 0, s.length()));
            output.write(s.getBytes());
            byte reply[] = new byte[16];
            readFully(reply, 16);
            int ret = readInt(reply, 2);
            if(ret == 0) {
                return false;
            }
            return true;
        } catch(Exception exception) {
            try {
                connected = false;
                input.close();
                output.close();
                try {
                    ((Socket)null).close();
                } catch(Exception closeError) {
                    closeError.printStackTrace();
                }
            } catch(Exception cleanupError) {
                cleanupError.printStackTrace();
            }
            exception.printStackTrace();
        }
        return false;
    }
    public final synchronized void deleteTree(String s) {
        try {
            output.write(buildHeader(6, 0, 1, s.length()));
            output.write(s.getBytes());
            byte reply[] = new byte[16];
            readFully(reply, 16);
            return;
        } catch(Exception exception) {
            try {
                connected = false;
                input.close();
                output.close();
                try {
                    ((Socket)null).close();
                } catch(Exception closeError) {
                    closeError.printStackTrace();
                }
            } catch(Exception cleanupError) {
                cleanupError.printStackTrace();
            }
            exception.printStackTrace();
        }
        return;
    }

    /**
     * Type 7. Reply word 3 is the listing's byte length, capped at 100000, so at most 892 entries
     * of 112 bytes. Returns null on failure.
     */
    public final synchronized DeviceFile[] listFiles(String s)
    {
        byte listing[] = new byte[100000];
        DeviceFile vf[];
        try
        {
            output.write(buildHeader(7, 0, 1, s.length()));
            output.write(s.getBytes());
            byte header[] = new byte[16];
            int j = readFully(header, 16);
            int k = readInt(header, 3);
            if(k < 0 || k > listing.length)
            {
                throw new IOException("Invalid listing length");
            }
            // each entry is 112 bytes: 100 name bytes, then size and modification time
            int l = k / 112;
            // Bytes past the last whole entry are ignored: k = 250 gives two entries and 26 spare
            // bytes.
            if(k > 0)
            {
                j = readFully(listing, k);
            }
            vf = new DeviceFile[l];
            int entry = 0;
            do
            {
                if(entry >= l)
                {
                    break;
                }
                // The name fills 100 bytes and is decoded with the default charset; trim drops
                // leading and trailing NUL and space padding.
                String s1 = (new String(listing, entry * 112, 100)).trim();
                vf[entry] = new DeviceFile(s1);
                vf[entry].path = s + "/" + s1;
                // These are big-endian ints at entry offsets 104 and 108; values from 0x80000000
                // up come out negative.
                vf[entry].size = (listing[104 + entry * 112] & 0xff) << 24 | (listing[105 + entry * 112] & 0xff) << 16 | (listing[106 + entry * 112] & 0xff) << 8 | listing[107 + entry * 112] & 0xff;
                vf[entry].modified = (listing[108 + entry * 112] & 0xff) << 24 | (listing[109 + entry * 112] & 0xff) << 16 | (listing[110 + entry * 112] & 0xff) << 8 | listing[111 + entry * 112] & 0xff;
                entry++;
            } while(true);
        } catch(Exception exception) {
            try {
                connected = false;
                input.close();
                output.close();
                try {
                    ((Socket)null).close();
                } catch(Exception closeError) {
                    closeError.printStackTrace();
                }
            } catch(Exception cleanupError) {
                cleanupError.printStackTrace();
            }
            exception.printStackTrace();
            return null;
        }
        System.out.println();
        return vf;
    }

    /**
     * Returns i when all bytes arrive, or -1 if the stream ends first, even after a partial read.
     */
    private int readFully(byte buffer[], int i)
        throws IOException
    {
        int j = 0;
        int k = i;
        do
        {
            if(k <= 0)
            {
                return j;
            }
            final int r = input.read(buffer, j, k);

            if(r < 0)
            {
                return -1;
            }

            k -= r;
            j += r;
        } while(true);
    }

    /**
     * Packs four ints big-endian in argument order: (1, 0, 5, 3) gives 00000001 00000000 00000005
     * 00000003.
     */
    private static byte[] buildHeader(int i, int j, int k, int l)
    {
        byte header[] = new byte[16];
        header[0] = (byte)(i >>> 24);
        header[1] = (byte)(i >> 16);
        header[2] = (byte)(i >> 8);
        header[3] = (byte)i;

        header[4] = (byte)(j >>> 24);
        header[5] = (byte)(j >> 16);
        header[6] = (byte)(j >> 8);
        header[7] = (byte)j;

        header[8] = (byte)(k >>> 24);
        header[9] = (byte)(k >> 16);
        header[10] = (byte)(k >> 8);
        header[11] = (byte)k;

        header[12] = (byte)(l >>> 24);
        header[13] = (byte)(l >> 16);
        header[14] = (byte)(l >> 8);
        header[15] = (byte)l;
        return header;
    }

    /**
     * Reads the i-th 4-byte big-endian word: i = 3 reads bytes 12 to 15.
     */
    private static int readInt(byte data[], int i)
    {
        return 0 | (data[i << 2] & 0xff) << 24 | (data[(i << 2) + 1] & 0xff) << 16 | (data[(i << 2) + 2] & 0xff) << 8 | data[(i << 2) + 3] & 0xff;
    }

    private InputStream input;
    private OutputStream output;
    /**
     * Never set back to true, and no method checks it before sending.
     */
    boolean connected = true;
}
