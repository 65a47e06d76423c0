package obvador;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.UpdateServer;

/** Server commands in a session opened by the program's ServerConnection, sent by the stub server. */
public class ServerConnectionTest {
    static final File DIR = new File("session");
    static UpdateServer server;
    Recorder rec = new Recorder();
    ServerConnection conn;

    @BeforeClass
    public static void start() throws Exception {
        Recorder.setUpFolder("<CONFIG/>");
        File upd = new File("updates-empty");
        upd.mkdirs();
        server = new UpdateServer(upd).start(20178, 0, 0);
        CMainFrame.monitor = new DeviceMonitor(new Recorder()); // finds no unit, holds the access key
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    @Before
    public void connect() throws Exception {
        Recorder.deleteAll(DIR);
        DIR.mkdirs();
        // devicePath is static; each test gets a fresh folder. The trailing separator matters
        // because names are appended to it.
        DeviceMonitor.devicePath = DIR.getPath() + File.separator;
        // Reset because GATHER and COMMAND in earlier tests leave it set.
        DeviceMonitor.connectionLost = false;
        new IntegrityChecker(DeviceMonitor.devicePath).load();
        conn = new ServerConnection("device-portal.example", 20178, rec);
        conn.send(new XMLElement("CONNECT"));
        // Waiting for CONNECT makes sure sendAll below reaches this session.
        assertNotNull(server.await("CONNECT", 3000));
    }

    @After
    public void close() {
        conn.close();
        // Restores the flag for tests that set it.
        CMainClass.production = false;
    }

    File file(String name) {
        return new File(DIR, name);
    }

    @Test
    public void updateWithWrongCsumIsKeptButNotRecorded() throws Exception {
        // Csum 1 does not match on purpose. "zz" is not hex, yet the file still becomes "ABC", so
        // bad pairs are skipped.
        server.sendAll("<UPDATE Name=\"x.txt\" Pl=\"5\" Csum=\"1\">41 42 zz 43</UPDATE>");
        assertTrue(rec.waitLog("Updating: x.txt ... ERROR!!!", 1, 3000));
        assertEquals("ABC", new String(Files.readAllBytes(file("x.txt").toPath())));
        // Level 0 means no _pl entry was written.
        assertEquals(0, IntegrityChecker.getInstance().getPl("x.txt"));
    }

    @Test
    public void deleteRemovesFolderBxxAndItsEntry() throws Exception {
        Recorder.write(file("m/r.txt"), new byte[3]);
        Recorder.write(file("m/sub/s.txt"), new byte[3]);
        // A 70-byte m.bxx sits beside its folder m. DELETE of m removes both the folder and the
        // m.bxx entry in _pl.
        Recorder.write(file("m.bxx"), new byte[70]);
        Recorder.write(file("p.txt"), new byte[3]);
        IntegrityChecker.getInstance().put("m.bxx", 1, 2);
        server.sendAll("<DELETE Name=\"p.txt\"/>");
        server.sendAll("<DELETE Name=\"m\"/>");
        assertTrue(Recorder.waitUntil(() -> !file("m.bxx").exists() && !file("m").exists(), 3000));
        assertFalse(file("p.txt").exists()); // a plain file is deleted too
        assertFalse(new String(Files.readAllBytes(file("_pl").toPath())).contains("m.bxx"));
    }

    @Test
    public void enableFillsTheFirstFreeSlotOnce() throws Exception {
        // 258 is 0x0102, stored big-endian in a 4-byte slot as 0,0,1,2. 7 takes the next slot, and
        // the repeated 258 adds nothing. 120 bytes hold 30 slots.
        server.sendAll("<ENABLE Value=\"258\"/>");
        server.sendAll("<ENABLE Value=\"7\"/>");
        server.sendAll("<ENABLE Value=\"258\"/>");
        // FORCE is sent last, so the awaited STATUS follows the ENABLE commands ahead of it.
        server.sendAll("<FORCE/>");
        IXMLElement status = server.await("STATUS", 3000);
        byte[] b = Files.readAllBytes(file("mapping.ena").toPath());
        assertEquals(120, b.length);
        assertArrayEquals(new byte[] {0, 0, 1, 2, 0, 0, 0, 7, 0, 0, 0, 0}, java.util.Arrays.copyOf(b, 12));
        // FORCE: the STATUS lists the mapping
        IXMLElement ena = status.getFirstChildNamed("DIR").getFirstChildNamed("FILE");
        assertEquals("mapping.ena", ena.getAttribute("Name", ""));
        assertEquals(2, ena.getChildrenCount());
    }

    @Test
    public void forceListsBxxBesideSameNamedPlainFile() throws Exception {
        Recorder.write(file("a.bxx"), new byte[70]);
        Recorder.write(file("a"), new byte[3]); // a plain file, not the folder of a.bxx
        server.sendAll("<FORCE/>");
        IXMLElement status = server.await("STATUS", 3000);
        assertNotNull(status);
        IXMLElement dir = status.getFirstChildNamed("DIR");
        // Both entries are listed as files without children.
        assertEquals(2, dir.getChildrenCount());
        for (int i = 0; i < 2; i++) assertEquals(0, dir.getChildAtIndex(i).getChildrenCount());
    }

    @Test
    public void firmwareWithoutBootFileIsNotReportedDone() throws Exception {
        // The session folder has no boot file, so the firmware is logged with its Pl but not
        // reported done.
        server.sendAll("<UPDATE_FIRM Pl=\"3\">4142</UPDATE_FIRM>");
        server.sendAll("<FORCE/>");
        assertNotNull(server.await("STATUS", 3000));
        assertTrue(rec.log.toString().contains("(Firmware Pl:3)"));
        assertFalse(rec.log.toString().contains("(Firmware)  OK"));
    }

    @Test
    public void commandWritesRecordAndOneEndsTheSession() throws Exception {
        server.sendAll("<COMMAND Value=\"1\"/>");
        assertTrue(Recorder.waitUntil(() -> file("command").length() == 32, 3000));
        byte[] b = Files.readAllBytes(file("command").toPath());
        // The same 16-byte head that the vbar.id record in DeviceMonitorTest starts with.
        byte[] head = {0x6F, 0x55, (byte) 0xAA, 0, 0x10, 0x10, 0x10, 0x10, 0x77, 0x11, 0x11, 0x17, 0x3F, (byte) 0xCE, (byte) 0xFA, (byte) 0x9C};
        assertArrayEquals(head, java.util.Arrays.copyOf(b, 16));
        // Byte 19 holds the command value.
        assertEquals(1, b[19]);
        // Writing the record does not end the session at once; the next assertion waits for that.
        assertFalse(DeviceMonitor.connectionLost);
        assertTrue(Recorder.waitUntil(() -> DeviceMonitor.connectionLost, 5000));
    }

    @Test
    public void gatherEndsTheSession() throws Exception {
        server.sendAll("<GATHER/>");
        assertTrue(Recorder.waitUntil(() -> DeviceMonitor.connectionLost, 3000));
    }

    @Test
    public void messageShowsTheDialogButNotInProduction() throws Exception {
        // The dialog needs a display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        CMainClass.production = true;
        server.sendAll("<MESSAGE/>");
        // PING after MESSAGE, plus the sleep, gives MESSAGE time to be handled before the count.
        server.sendAll("<PING/>");
        Thread.sleep(500);
        assertEquals(0, dialogs());
        CMainClass.production = false;
        server.sendAll("<MESSAGE/>");
        assertTrue(Recorder.waitUntil(() -> dialogs() == 1, 3000));
    }

    static int dialogs() {
        int n = 0;
        for (Window w : Window.getWindows())
            if (w instanceof CMessageDialog && w.isVisible()) n++;
        return n;
    }

    @Test
    public void productionRelaysInfoIsCurrent() throws Exception {
        CMainClass.production = true;
        // Starts the relay listening on 20222.
        ConnectionServer.getInstance();
        try (Socket s = new Socket("127.0.0.1", 20222)) {
            s.setSoTimeout(3000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            // The relay greets with INIT, followed by the ":" line that ends every message.
            assertEquals("<INIT/>", in.readLine());
            assertEquals(":", in.readLine());
            server.sendAll("<INFO_ISCURRENT Name=\"N\" Description=\"D\"/>");
            assertEquals("<INFO_ISCURRENT Name=\"N\" Description=\"D\"/>", in.readLine());
        }
        assertTrue(rec.log.toString().contains("N -- D - is up to date."));
    }
}
