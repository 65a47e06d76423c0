package obvador;

import static obvador.TestProgram.read;
import static obvador.TestProgram.server;
import static obvador.TestProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

import net.n3.nanoxml.IXMLElement;
import stubs.MakeUnit;

/** The unit jobs of the running program, with the update server and file agent stand-ins. */
public class DeviceMonitorTest {
    /**
     * Resolved against the working directory of the test run.
     */
    static final File UPDATES = new File("../../stubs/updates");

    @BeforeClass
    public static void start() throws Exception {
        TestProgram.start();
    }

    /** A sender on a config.xml path: integrity check, clock, and the whole update session. */
    @Test(timeout = 60000)
    public void senderOnConfiguredPath() throws Exception {
        File unit = new File("unit1"), sys = new File(unit, "sys");
        // Files for DELETE (gone, gone.bxx, plain.txt), and old.txt with a wrong Csum in _pl for
        // the integrity check.
        new File(sys, "gone").mkdirs();
        Files.write(new File(sys, "gone.bxx").toPath(), new byte[70]);
        Files.write(new File(sys, "old.txt").toPath(), "abc".getBytes());
        Files.write(new File(sys, "plain.txt").toPath(), "abc".getBytes());
        Files.write(new File(sys, "_pl").toPath(), "<HASHES><FILE Name=\"old.txt\" Pl=\"1\" Csum=\"1\"/></HASHES>".getBytes());
        // Sent once each: a wrong Csum, a name that leaves the unit, and an ENABLE.
        server.once.addAll(Arrays.asList("<DELETE Name=\"gone\"/>", "<DELETE Name=\"plain.txt\"/>", "<UPDATE Name=\"bad.txt\" Pl=\"1\" Csum=\"1\">4142</UPDATE>",
                "<UPDATE Name=\"../evil.txt\" Pl=\"1\" Csum=\"1\">4142</UPDATE>", "<ENABLE Value=\"7\"/>"));
        MakeUnit.sender(unit, 0x10203040);
        try {
            // mapping.ena and command are the last things the session writes.
            waitFor(() -> new File(sys, "mapping.ena").exists() && new File(sys, "command").exists(), 40000);
            StringBuilder hex = new StringBuilder();
            for (byte b : Files.readAllBytes(new File(unit, "vcontrol.id").toPath()))
                hex.append(String.format("%02X", b));
            boolean sent = false;
            // Every CONNECT received is checked, and any one carrying the hex id passes.
            for (IXMLElement e; (e = server.await("CONNECT", 100)) != null;)
                sent |= hex.toString().equals(e.getAttribute("Id", ""));
            assertTrue("CONNECT Id is the raw id in hex", sent);
            assertFalse("integrity check deletes a file that fails", new File(sys, "old.txt").exists());
            assertEquals(read(new File(UPDATES, "readme.txt")), read(new File(sys, "readme.txt")));
            assertEquals(read(new File(UPDATES, "model/sound.txt")), read(new File(sys, "model/sound.txt")));
            String pl = read(new File(sys, "_pl"));
            assertTrue(pl.contains("\"readme.txt\"") && pl.contains("\"model.bxx\"") && pl.contains("\"model/sound.txt\""));
            assertTrue("a wrong Csum is written but not listed", new File(sys, "bad.txt").exists() && !pl.contains("bad.txt"));
            assertFalse("names must stay inside the unit", new File(unit, "evil.txt").exists());
            assertFalse(new File(sys, "gone").exists() || new File(sys, "gone.bxx").exists() || new File(sys, "plain.txt").exists());
            // The ENABLE value 7 is found as the character at index 3.
            assertEquals(7, read(new File(sys, "mapping.ena")).charAt(3));
            assertEquals("10203040", MainWindow.controller.accessKey);
            byte[] cmd = Files.readAllBytes(new File(sys, "command").toPath());
            Calendar c = Calendar.getInstance();
            // Days since the epoch in local time, compared with bytes 30..31 read big-endian. The
            // tolerance of 1 covers a run across midnight.
            long days = (c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 86400000L;
            assertEquals(8, cmd[19]);
            assertEquals(days, (cmd[30] & 0xff) << 8 | cmd[31] & 0xff, 1);
        } finally {
            new File(unit, "vcontrol.id").delete();
        }
    }

    /** A controller on a config.xml path: STATUSV from vbar.id, then the firmware update into boot. */
    @Test(timeout = 60000)
    public void controllerOnConfiguredPath() throws Exception {
        File unit = new File("unit2");
        MakeUnit.controller(unit, 0x11223344, 1, 5, 2, 3);
        try {
            File fw = new File(UPDATES, "firmware/1.bin");
            // Equal lengths show boot was also truncated to the firmware size.
            waitFor(() -> new File(unit, "boot").length() == fw.length(), 40000);
            assertEquals(read(fw), read(new File(unit, "boot")));
            IXMLElement st = server.await("STATUSV", 1000);
            assertEquals("5/2/3/1/1.0.7", st.getAttribute("Version", "") + "/" + st.getAttribute("SubVersion", "") + "/"
                    + st.getAttribute("Patchlevel", "") + "/" + st.getAttribute("UnitType", "") + "/" + st.getAttribute("Bl", ""));
        } finally {
            new File(unit, "vbar.id").delete();
        }
    }

    /** The same sender reached only through the helper file agent, as XX:/. */
    @Test(timeout = 60000)
    public void senderThroughFileAgent() throws Exception {
        File vm = new File("vm");
        MakeUnit.sender(vm, 0x55667788);
        try {
            waitFor(() -> read(new File(vm, "sys/_pl")).contains("readme.txt") && new File(vm, "sys/command").exists(), 40000);
            assertEquals(read(new File(UPDATES, "model.bxx")), read(new File(vm, "sys/model.bxx")));
            assertEquals("55667788", MainWindow.controller.accessKey);
        } finally {
            new File(vm, "vcontrol.id").delete();
        }
    }
}
