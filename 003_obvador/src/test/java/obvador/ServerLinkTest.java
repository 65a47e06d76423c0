package obvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import javax.swing.SwingUtilities;

import org.junit.Test;

import net.n3.nanoxml.XMLElement;

public class ServerLinkTest {
    /** MESSAGE from the update server shows the message dialog; Close closes it. */
    @Test(timeout = 30000)
    public void messageShowsDialogUntilClosed() throws Exception {
        TestProgram.start();
        ServerLink link = new ServerLink("device-server.example", 20178, (MainWindow) MainWindow.instance);
        try {
            XMLElement connect = new XMLElement("CONNECT");
            connect.setAttribute("Id", "00");
            link.send(connect);
            // Skips CONNECT messages with other Ids until the one sent above arrives, so the
            // server knows this link before MESSAGE goes out.
            while (!"00".equals(TestProgram.server.await("CONNECT", 5000).getAttribute("Id", "")))
                ;
            TestProgram.server.sendAll("<MESSAGE/>");
            // A one-element array lets the lambda hand the found dialog back to the test.
            CMessageDialog[] dlg = new CMessageDialog[1];
            TestProgram.waitFor(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof CMessageDialog && w.isVisible())
                        dlg[0] = (CMessageDialog) w;
                return dlg[0] != null;
            }, 10000);
            assertEquals(Messages.get("MESSAGE_INFO_TITLE"), dlg[0].getTitle());
            // The label must match the dialog's padded text exactly. invokeAndWait runs the click
            // on the event thread and returns only after it finishes, so the check below sees the
            // result.
            SwingUtilities.invokeAndWait(() -> MainWindowTest.button(dlg[0], "        " + Messages.get("CLOSE") + "         ").doClick());
            // A closed dialog is no longer displayable.
            assertEquals(false, dlg[0].isDisplayable());
        } finally {
            link.close();
        }
    }

    /** The server's lines read through the cipher stream end with null when the stream ends. */
    @Test(timeout = 10000)
    public void cipherStreamEndsWithNull() throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(new XorInputStream(new ByteArrayInputStream(":\n".getBytes()))));
        assertEquals(":", r.readLine());
        assertNull(r.readLine());
    }
}
