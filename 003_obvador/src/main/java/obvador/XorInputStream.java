package obvador;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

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
        int i = keystream[keyIndex];
        int j = super.read() ^ i;
        i ^= j + 3;
        i &= 255;
        keystream[keyIndex] = i;
        keyIndex = (keyIndex + 1) % keystream.length;
        return j;
    }

    @Override
    public final int read(byte buffer[])
        throws IOException
    {
        return read(buffer, 0, buffer.length);
    }

    // reads at most one line; stops after CR or LF; -1 at the end of the stream
    @Override
    public final int read(byte buffer[], int i, int j)
        throws IOException
    {
        int k = 0;
        int l = 0;
        for(int pos = i; pos < i + j && pos < buffer.length && (l = read()) >= 0;)
        {
            buffer[pos] = (byte)l;
            k++;
            if(l == 13 || l == 10)
            {
                break;
            }
            pos++;
        }

        return k == 0 && l < 0 ? -1 : k;
    }

    private int[] keystream;
    private int keyIndex;
}
