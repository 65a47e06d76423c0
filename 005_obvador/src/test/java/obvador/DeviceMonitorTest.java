package obvador;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.MakeUnit;
import stubs.UpdateServer;

/** The unit monitor against the stub update server: one monitor, one unit folder, the jobs in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceMonitorTest {
    static final File UNIT = new File("unit");
    static final File SYS = new File(UNIT, "sys");
    static final byte[] FIRMWARE = "firmware image".getBytes();
    static UpdateServer server;
    static Recorder rec = new Recorder();
    static DeviceMonitor monitor;

    @BeforeClass
    public static void start() throws Exception {
        // The config's PATH points the monitor at unit/, the folder MakeUnit fills below.
        Recorder.setUpFolder("<CONFIG><PATH>unit/</PATH></CONFIG>");
        Recorder.deleteAll(UNIT);
        File upd = new File("updates-monitor");
        Recorder.deleteAll(upd);
        Recorder.write(new File(upd, "a.txt"), "new text".getBytes());
        Recorder.write(new File(upd, "firmware/1.bin"), FIRMWARE);
        // The manifest lists each file with its patch level; test a expects a.txt to be recorded
        // in _pl with level 2.
        Recorder.write(new File(upd, "manifest.txt"), "a.txt 2\nfirmware/1.bin 4\n".getBytes());
        server = new UpdateServer(upd).start(20178, 20180, 0);
        // The unit's serial 0x10203040 is later shown as the hex text "10203040".
        MakeUnit.sender(UNIT, 0x10203040);
        monitor = new DeviceMonitor(rec);
        CMainFrame.monitor = monitor;
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /** GATHER from the server: the client drops the session and comes back with CONNECT and STATUS. */
    static void reconnect() throws Exception {
        forget();
        server.sendAll("<GATHER/>");
        assertNotNull(server.await("STATUS", 15000));
    }

    static void forget() {
        // Cleared under the list's own monitor, the same one test d holds while iterating, because
        // the server adds to it from its own thread.
        synchronized (server.received) {
            server.received.clear();
        }
    }

    @Test
    public void a_senderSessionUpdatesFilesAndSetsClock() throws Exception {
        // The first session needs the monitor to find the unit and connect, hence the longer wait.
        assertNotNull(server.await("CONNECT", 15000));
        assertNotNull(server.await("STATUS", 5000));
        assertTrue(rec.waitLog("Updating: a.txt ... [OK]", 1, 5000));
        assertEquals("10203040", rec.message);
        assertEquals("new text", new String(Files.readAllBytes(new File(SYS, "a.txt").toPath())));
        assertTrue(new String(Files.readAllBytes(new File(SYS, "_pl").toPath())).contains("Name=\"a.txt\" Pl=\"2\""));
        File command = new File(SYS, "command");
        // The command record is 32 bytes long; byte 19 holds the command value, here 8.
        assertTrue(Recorder.waitUntil(() -> command.length() == 32, 5000));
        assertEquals(8, Files.readAllBytes(command.toPath())[19]);
        // ACCESS_KEY: the unit's page opens with the key (stubs/bin/open logs the URL)
        assertTrue(Recorder.waitUntil(() -> monitor.accessKey.equals("10203040"), 3000));
        assertTrue(rec.busy);
        // OPEN_LOG must be set in the test environment. Deleting it first means the URL checked
        // below comes from this call.
        File openLog = new File(System.getenv("OPEN_LOG"));
        openLog.delete();
        new OpenWebPageListener(null).actionPerformed(null);
        assertTrue(new String(Files.readAllBytes(openLog.toPath())).contains("http://www.device-portal.example/VBarControl?Id=10203040"));
    }

    @Test
    public void b_integrityCheckDeletesCorruptedFileUnlessSkipped() throws Exception {
        File a = new File(SYS, "a.txt");
        Files.write(a.toPath(), "bad text".getBytes()); // same size: the server sees nothing to update
        reconnect();
        assertTrue(rec.waitLog("Resource Check of a.txt **** Error ****", 1, 5000));
        assertTrue(rec.log.toString().contains("File check failed"));
        // waitLog counts over the whole log, and test a already logged one update, so 2 means it
        // was sent again.
        assertTrue(rec.waitLog("Updating: a.txt ... [OK]", 2, 5000)); // deleted, so sent again

        CMainClass.skipIntegrityCheck = true;
        try {
            Files.write(a.toPath(), "bad text".getBytes());
            reconnect();
            // A fixed wait gives the session time to run a check that must not happen; the
            // negative assertion below then polls only briefly.
            Thread.sleep(1000);
            assertEquals("bad text", new String(Files.readAllBytes(a.toPath())));
            // The first half of this test logged the check once, so a count of 2 would mean a
            // second check ran.
            assertFalse(rec.waitLog("Resource Check of a.txt", 2, 100));
        } finally {
            CMainClass.skipIntegrityCheck = false;
        }
    }

    @Test
    public void c_controllerReportsVersionAndTakesFirmware() throws Exception {
        forget();
        // As the assertion below shows, 1 is reported as UnitType and 5, 2, 3 as Version,
        // SubVersion and Patchlevel.
        MakeUnit.controller(UNIT, 0x11AA22BB, 1, 5, 2, 3);
        new File(UNIT, "vcontrol.id").delete();
        assertNotNull(server.await("CONNECT", 15000));
        net.n3.nanoxml.IXMLElement v = server.await("STATUSV", 5000);
        assertEquals("5/2/3/1/1.0.7", v.getAttribute("Version", "") + "/" + v.getAttribute("SubVersion", "") + "/"
                + v.getAttribute("Patchlevel", "") + "/" + v.getAttribute("UnitType", "") + "/" + v.getAttribute("Bl", ""));
        assertTrue(rec.waitLog("Update finished (Firmware)  OK", 1, 5000));
        assertArrayEquals(FIRMWARE, Files.readAllBytes(new File(UNIT, "boot").toPath()));
        // the follow-up record goes to vbar.ID, which the unit's file system finds as vbar.id
        assertArrayEquals(new byte[] {111, 85, -86, 0, 16, 16, 16, 16, 119, 17, 17, 23, 63, -50, -6, -100, 0, 0, 0, 99},
                java.util.Arrays.copyOf(Files.readAllBytes(new File(UNIT, "vbar.id").toPath()), 20));
        // The controller's serial is shown in lowercase hex.
        assertEquals("11aa22bb", rec.message);
    }

    @Test
    public void d_controllerWithBadIdIsRefused() throws Exception {
        File id = new File(UNIT, "vbar.id");
        byte[] b = Files.readAllBytes(id.toPath());
        // One flipped bit makes the record's CRC fail, as RulesTest shows for the id file.
        b[10] ^= 1;
        Files.write(id.toPath(), b);
        forget();
        server.sendAll("<GATHER/>");
        // Nothing is awaited here: the test checks that an Id never arrives, so it waits a fixed
        // time.
        Thread.sleep(6000);
        StringBuilder bad = new StringBuilder();
        // The same uppercase hex form that SerialNumber.toHexString produces.
        for (int i = 0; i < 64; i++) bad.append(String.format("%02X", b[i]));
        synchronized (server.received) {
            for (net.n3.nanoxml.IXMLElement e : server.received)
                assertNotEquals(bad.toString(), e.getAttribute("Id", ""));
        }
        assertFalse(rec.busy);
    }

    @Test
    public void e_noServerLogsErrorAndRetries() throws Exception {
        // Runs last by name order. The server stays closed, and the @AfterClass close then runs on
        // it a second time.
        server.close();
        new File(UNIT, "vbar.id").delete();
        MakeUnit.sender(UNIT, 0x10203040);
        // A count of 2 means the connection was tried more than once.
        assertTrue(rec.waitLog("No connection to the update server", 2, 30000));
    }
}
