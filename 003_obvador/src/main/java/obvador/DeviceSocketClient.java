package obvador;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Client for a request/reply protocol on the helper socket. A request is a 16-byte header of four
 * big-endian ints (command, handle, value, length), optionally followed by length payload bytes. A
 * reply starts with a 16-byte header. The methods are synchronized so one caller's request and
 * reply never interleave with another's. Any exception clears connected and closes the streams,
 * and the caller gets -1, false or null.
 */
public final class DeviceSocketClient {

    /**
     * If the streams cannot be obtained they stay null, so the first request fails and clears
     * connected.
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

    public final synchronized int openFile(int mode, String path)
    {
        try
        {
            // The header carries the path's byte count, not its char count, so non-ASCII paths in
            // the default charset still line up.
            output.write(buildHeader(1, 0, mode, path.getBytes().length));
            output.write(path.getBytes());
            byte reply[] = new byte[16];
            if(readFully(reply, 16) != 16)
            {
                connected = false;
                throw new Exception("Read Error");
            } else
            {
                // The handle is reply int 1, bytes 4–7.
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

    public final synchronized void closeFile(int handle) {
        try {
            output.write(buildHeader(4, handle, 0, 0));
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

    public final synchronized int readBlock(int handle, byte buffer[], int length) {
        int k = -1;
        try {
            // The wanted length goes in the value field. The actual length comes back in reply int
            // 3, bytes 12–15.
            output.write(buildHeader(2, handle, length, 0));
            byte header[] = new byte[16];
            if(readFully(header, 16) != 16)
            {
                throw new IOException("Read Error");
            }
            int len = readInt(header, 3);
            // A reply longer than the buffer drops the connection, since its unread payload would
            // leave the stream out of step.
            if(len > buffer.length)
            {
                throw new IOException("Block length exceeds buffer");
            }
            // A zero-length reply returns 0 without reading any payload.
            if(len > 0 && readFully(buffer, len) != len)
            {
                throw new IOException("Read Error");
            }
            k = len;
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

    public final synchronized int writeBlock(int handle, byte buffer[], int length) {
        int k = -1;
        try {
            output.write(buildHeader(3, handle, 0, length));
            // Only the first length bytes are sent. A length above buffer.length throws and is
            // handled as a failure.
            byte payload[] = new byte[length];
            System.arraycopy(buffer, 0, payload, 0, length);
            output.write(payload);
            byte reply[] = new byte[16];
            readFully(reply, 16);
            // The count written is taken from reply int 3.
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

    public final synchronized void truncateFile(String path, int size) {
        try {
            output.write(buildHeader(5, 0, size, path.getBytes().length));
            output.write(path.getBytes());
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

    public final synchronized void deleteFile(String path) {
        try {
            output.write(buildHeader(6, 0, 0, path.getBytes().length));
            output.write(path.getBytes());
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
    public final synchronized boolean isDirectory(String path){
        try {
            output.write(buildHeader(9, 0, 0, path.getBytes().length));
            output.write(path.getBytes());
            byte reply[] = new byte[16];
            readFully(reply, 16);
            // The result is reply int 2, bytes 8–11. Only 1 means a directory.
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
    
    public final synchronized boolean makeDirs(String path){
        try {
            output.write(buildHeader(8, 0, 0, path.getBytes().length));
            output.write(path.getBytes());
            byte reply[] = new byte[16];
            readFully(reply, 16);
            // Any nonzero result counts as success.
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
    public final synchronized void deleteTree(String path) {
        try {
            // Same command as deleteFile. Value 1 instead of 0 is what separates the tree delete.
            output.write(buildHeader(6, 0, 1, path.getBytes().length));
            output.write(path.getBytes());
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

    public final synchronized VirtualFile[] listFiles(String path)
    {
        // Caps the listing at 100,000 bytes, which is 892 whole entries. A longer reply is
        // rejected and drops the connection.
        byte listing[] = new byte[100000];
        VirtualFile vf[];
        try
        {
            output.write(buildHeader(7, 0, 1, path.getBytes().length));
            output.write(path.getBytes());
            byte header[] = new byte[16];
            int j = readFully(header, 16);
            int k = readInt(header, 3);
            if(j != 16 || k < 0 || k > listing.length)
            {
                throw new IOException("Invalid listing header");
            }
            // each entry is 112 bytes: 100 name bytes, then size and modification time
            int l = k / 112;
            if(k > 0 && readFully(listing, k) != k)
            {
                throw new IOException("Read Error");
            }
            // A length that is not a multiple of 112 leaves trailing bytes that are read but
            // ignored.
            vf = new VirtualFile[l];
            int entry = 0;
            do
            {
                if(entry >= l)
                {
                    break;
                }
                // trim() strips the padding of the fixed 100-byte name, including NULs, since it
                // removes every char up to U+0020.
                String s1 = (new String(listing, entry * 112, 100)).trim();
                vf[entry] = new VirtualFile(s1);
                vf[entry].path = path + "/" + s1;
                // Bytes 100–103 of each entry are skipped. Size is big-endian at 104–107 and time
                // at 108–111.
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
     * Blocks until length bytes arrive. It returns -1 if the stream ends first, even after a
     * partial read, so callers compare against the expected length.
     */
    private int readFully(byte buffer[], int length)
        throws IOException
    {
        int offset = 0;
        int remaining = length;
        do
        {
            if(remaining <= 0)
            {
                return offset;
            }
            final int r = input.read(buffer, offset, remaining);

            if(r < 0)
            {
                return -1;
            }

            remaining -= r;
            offset += r;
        } while(true);
    }

    /**
     * Example: command 7, handle 0, value 1, length 5 gives 00000007 00000000 00000001 00000005.
     */
    private static byte[] buildHeader(int command, int handle, int value, int length)
    {
        byte header[] = new byte[16];
        header[0] = (byte)(command >>> 24);
        header[1] = (byte)(command >> 16);
        header[2] = (byte)(command >> 8);
        header[3] = (byte)command;

        header[4] = (byte)(handle >>> 24);
        header[5] = (byte)(handle >> 16);
        header[6] = (byte)(handle >> 8);
        header[7] = (byte)handle;

        header[8] = (byte)(value >>> 24);
        header[9] = (byte)(value >> 16);
        header[10] = (byte)(value >> 8);
        header[11] = (byte)value;

        header[12] = (byte)(length >>> 24);
        header[13] = (byte)(length >> 16);
        header[14] = (byte)(length >> 8);
        header[15] = (byte)length;
        return header;
    }

    /**
     * index counts 4-byte ints, so index 3 reads bytes 12–15 big-endian.
     */
    private static int readInt(byte data[], int index)
    {
        return 0 | (data[index << 2] & 0xff) << 24 | (data[(index << 2) + 1] & 0xff) << 16 | (data[(index << 2) + 2] & 0xff) << 8 | data[(index << 2) + 3] & 0xff;
    }

    private InputStream input;
    private OutputStream output;
    /**
     * ConnectionListener waits while this is true. Any failed request clears it.
     */
    boolean connected = true;
}
