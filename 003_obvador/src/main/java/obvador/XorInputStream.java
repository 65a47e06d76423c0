package obvador;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes with a nine-entry rolling key. Each entry is updated from the byte it decoded, so bytes
 * must be read in order from the start.
 */
public final class XorInputStream extends FilterInputStream {

    protected XorInputStream(InputStream inputstream)
    {
        super(inputstream);
        // initial key state, nine entries
        keystream = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
        keyIndex = 0;
    }

    @Override
    public final int read()
        throws IOException
    {
        int key = keystream[keyIndex];
        // At end of stream, -1 XOR key stays negative, and read(byte[], int, int) treats that as
        // the end.
        int b = super.read() ^ key;
        // Example: key 0x10 and decoded byte 0x41 give 0x10 ^ 0x44 = 0x54.
        key ^= b + 3;
        key &= 255;
        keystream[keyIndex] = key;
        keyIndex = (keyIndex + 1) % keystream.length;
        return b;
    }

    @Override
    public final int read(byte buffer[])
        throws IOException
    {
        return read(buffer, 0, buffer.length);
    }

    // reads at most one line; stops after CR or LF; -1 at the end of the stream
    @Override
    public final int read(byte buffer[], int offset, int length)
        throws IOException
    {
        int count = 0;
        int c = 0;
        for(int pos = offset; pos < offset + length && pos < buffer.length && (c = read()) >= 0;)
        {
            buffer[pos] = (byte)c;
            count++;
            if(c == 13 || c == 10)
            {
                break;
            }
            pos++;
        }

        return count == 0 && c < 0 ? -1 : count;
    }

    private int[] keystream;
    private int keyIndex;
}
