package obvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The remote file calls of an XX: path, served by the helper file agent stand-in from vm/. */
public class VirtualFileTest {
    @BeforeClass
    public static void start() throws Exception {
        // Shared with the other test classes; TestProgram.start does the setup only once.
        TestProgram.start();
    }

    @Test(timeout = 20000)
    public void writeReadTruncateAndList() throws Exception {
        VirtualFile dir = new VirtualFile("XX:/r1/sub");
        assertTrue(dir.makeDirs());
        assertTrue(new VirtualFile("XX:/r1/sub").isDirectory());
        VirtualFile f = new VirtualFile("XX:/r1/a.bin");
        assertFalse(f.exists());
        BinaryFile b = new BinaryFile();
        // i & 0xff keeps every value in 0 to 255, so each fits one byte and the file is exactly
        // 3000 bytes.
        for (int i = 0; i < 3000; i++)
            b.values.add(i & 0xff);
        b.writeFile("XX:/r1/a.bin");
        // Checked on the real vm/ folder that the agent serves as XX:/.
        assertEquals(3000, new File("vm/r1/a.bin").length());
        BinaryFile back = new BinaryFile();
        back.readFile("XX:/r1/a.bin");
        assertEquals(b.values, back.values);
        f.truncate(10);
        assertEquals(10, new File("vm/r1/a.bin").length());
        // r1 holds sub and a.bin. Their order is not fixed, hence the name check below.
        VirtualFile[] list = new VirtualFile("XX:/r1").listFiles();
        assertEquals(2, list.length);
        VirtualFile a = list[0].name.equals("a.bin") ? list[0] : list[1];
        assertEquals(10, a.size);
        // The path is given without the XX: prefix.
        assertEquals("/r1/a.bin", a.getPath());
    }

    @Test(timeout = 20000)
    public void deleteFileAndTree() throws Exception {
        new File("vm/r2/tree/deep").mkdirs();
        Files.write(new File("vm/r2/tree/deep/x").toPath(), new byte[1]);
        Files.write(new File("vm/r2/one").toPath(), new byte[1]);
        assertTrue(new VirtualFile("XX:/r2/one").delete());
        assertTrue(new VirtualFile("XX:/r2/tree").deleteAll());
        assertFalse(new File("vm/r2/one").exists() || new File("vm/r2/tree").exists());
        assertFalse("a missing file cannot be opened", new VirtualFile("XX:/r2/one").open(1));
    }

    /** A block the agent announces but cannot finish sending is a failed read. */
    @Test(timeout = 10000)
    public void blockCutShortFails() throws Exception {
        // A loopback socket pair: c is the client side handed to DeviceSocketClient, and agent is
        // the accepted side that plays the agent.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket c = new Socket(ss.getInetAddress(), ss.getLocalPort()); Socket agent = ss.accept()) {
            // A 20-byte reply with only byte 15 set.
            byte[] reply = new byte[20];
            reply[15] = 10;
            agent.getOutputStream().write(reply);
            // Ends the stream, so the data the reply announces never arrives.
            agent.shutdownOutput();
            // The short read must return -1 rather than block; the test timeout guards against a
            // hang.
            assertEquals(-1, new DeviceSocketClient(c).readBlock(1, new byte[100], 100));
        }
    }

    /** An XX: file made while the agent was connected answers as missing once the connection is gone. */
    @Test(timeout = 10000)
    public void remoteFileAfterConnectionLost() throws Exception {
        // Created while the agent connection still exists.
        VirtualFile f = new VirtualFile("XX:/r3/a");
        ConnectionListener l = ConnectionListener.getInstance();
        DeviceSocketClient c = l.connection;
        // Simulates a lost agent. The finally block restores it so later tests keep working.
        l.connection = null;
        try {
            assertFalse(f.exists());
            assertFalse(f.delete());
            assertNull(f.listFiles());
        } finally {
            l.connection = c;
        }
    }
}
