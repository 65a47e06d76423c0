package obvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class MessageRouterTest {
    /** With -p, INFO_ISCURRENT from the update server goes to each client of :20222 after INIT. */
    @Test(timeout = 15000)
    public void productionRelaysInfoIsCurrent() throws Exception {
        // The router has to exist before the connect below, which needs something listening on
        // :20222.
        MessageRouter.getInstance();
        Recorder view = new Recorder();
        try (Socket client = new Socket("127.0.0.1", 20222);
                ServerSocket update = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            // Each new client first gets INIT and then the ":" terminator line. Both are consumed
            // here so the next readLine is the relayed message.
            assertEquals("<INIT/>", in.readLine());
            assertEquals(":", in.readLine());
            // The flag is static. It is set before the connection starts and reset in finally so
            // it does not leak into other tests.
            CMainClass.production = true;
            ServerConnection sc = new ServerConnection("127.0.0.1", update.getLocalPort(), view, false);
            try (Socket s = update.accept()) {
                PrintWriter w = new PrintWriter(s.getOutputStream(), true);
                // A message is one element, a line end, then a line with ":".
                w.print("<INFO_ISCURRENT Name=\"Files\" Description=\"all\"/>\n:\n");
                w.flush();
                String line = in.readLine();
                assertTrue(line, line.startsWith("<INFO_ISCURRENT") && line.contains("Description=\"all\""));
                assertTrue(view.log.toString().contains("Files -- all - "));
            }
            sc.close();
        } finally {
            CMainClass.production = false;
        }
    }
}
