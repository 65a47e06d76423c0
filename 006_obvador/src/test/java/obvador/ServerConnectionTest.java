package obvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.Test;

public class ServerConnectionTest {
    /** No update server: the attempt is logged and closing it does not throw, so the monitor retries. */
    @Test(timeout = 10000)
    public void unreachableServerIsLoggedAndClosesQuietly() throws Exception {
        int port;
        // Binding to port 0 and closing again gives a port with nothing listening, so the connect
        // is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Recorder view = new Recorder();
        ServerConnection sc = new ServerConnection("127.0.0.1", port, view, true);
        sc.close();
        assertFalse(sc.running);
        // "Connection refused" is the text of the JDK's ConnectException for a refused TCP
        // connect.
        assertTrue(view.log.toString(), view.log.toString().contains("Connection refused"));
    }

    /** The server's lines read through the cipher stream end with null when the stream ends. */
    @Test(timeout = 10000)
    public void cipherStreamEndsWithNull() throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(new WrappedInputStream(new ByteArrayInputStream(":\n".getBytes()))));
        assertEquals(":", r.readLine());
        // readLine returns null only if the wrapper passes the inner stream's end through, rather
        // than decoding it into a byte.
        assertNull(r.readLine());
    }
}
