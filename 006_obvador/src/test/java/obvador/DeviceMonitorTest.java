package obvador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import nativefile.NativeFile;
import net.n3.nanoxml.IXMLElement;
import stubs.FileAgent;
import stubs.MakeUnit;
import stubs.UpdateServer;

/**
 * The program as CMainClass starts it (window, monitor, config.xml PATH unit/), with the update
 * server and helper file agent stand-ins; the steps run in order on one monitor.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceMonitorTest {
    /**
     * The unit folder the monitor finds through config.xml PATH, relative to the working
     * directory.
     */
    static File unit = new File("unit");
    static File agentUnit = new File("agent");
    static UpdateServer server;
    static UpdateServer plain;
    static ControlFrame frame;
    static JTextArea log;

    @BeforeClass
    public static void start() throws Exception {
        // Removes leftovers of earlier runs, so every run starts from the same files.
        for (File d : new File[] {unit, agentUnit, new File("updates")}) delete(d);
        // Messages.setLanguage reads lang.xml from the working directory, so a copy is placed
        // there.
        Files.copy(Paths.get("../../run/lang.xml"), Paths.get("lang.xml"), StandardCopyOption.REPLACE_EXISTING);
        write("updates/readme.txt", "read me".getBytes());
        byte[] bxx = new byte[80];
        // The checksum's low byte goes to index 0 and its high byte to index 63. The other 78
        // bytes stay zero.
        int head = MakeUnit.crc(bxx, 2, 62);
        bxx[0] = (byte) head;
        bxx[63] = (byte) (head >> 8);
        write("updates/model.bxx", bxx);
        // The resource folder of model.bxx. Step b expects "Update: model/sound.txt".
        write("updates/model/sound.txt", "la".getBytes());
        write("updates/firmware/1.bin", new byte[] {1, 2, 3, 4, 5});
        // Names firmware/1.bin. Step e expects its five bytes in unit/boot.
        write("updates/manifest.txt", "firmware/1.bin 4\n".getBytes());
        // Two servers over the same updates folder. Later steps check which of them receives each
        // report.
        server = new UpdateServer(new File("updates")).start(20178, 20180, 0);
        plain = new UpdateServer(new File("updates")).start(0, 0, 30902);
        agentUnit.mkdirs();
        Thread agent = new Thread(new FileAgent(agentUnit));
        // A daemon thread, so the agent does not keep the JVM running after the tests.
        agent.setDaemon(true);
        agent.start();
        // what CMainClass.main does after -s localhost
        CMainClass.serverName = "localhost";
        Messages.getInstance().setLanguage("en");
        NativeFile.Init();
        DriveFinder.init();
        // MouseEvent is initialised before a window exists (its class init can deadlock with X events)
        new MouseEvent(new javax.swing.JPanel(), MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false);
        // invokeAndWait, so the window exists before mainFrame is read.
        SwingUtilities.invokeAndWait(new StartupTask());
        frame = (ControlFrame) ControlFrame.mainFrame;
        // The first text area found in the window serves as the log.
        log = find(frame, JTextArea.class);
    }

    @Test
    public void a_windowDragsByItsHeader() throws Exception {
        assertEquals("ObvaDor 2.1", frame.getTitle());
        assertFalse(appButton().isEnabled());
        assertNull(ControlFrame.win10HelperBox.getParent()); // the helper box shows on Windows 10 only
        Container header = appButton().getParent();
        Thread.sleep(500); // lets the X server settle the frame's first position
        Point at = frame.getLocation();
        SwingUtilities.invokeAndWait(() -> {
            for (MouseListener l : header.getMouseListeners())
                l.mousePressed(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
            for (MouseMotionListener l : header.getMouseMotionListeners())
                l.mouseDragged(new MouseEvent(header, MouseEvent.MOUSE_DRAGGED, 0, 0, 30, 25, 1, false));
        });
        // A drag from (10,10) to (30,25) moves the window by (20,15).
        assertEquals(new Point(at.x + 20, at.y + 15), frame.getLocation());
    }

    @Test
    public void b_senderGetsUpdatesAndClock() throws Exception {
        // Serial 0x10203040. Step c expects it as Id=10203040 in the opened link.
        MakeUnit.sender(unit, 0x10203040);
        assertNotNull(server.await("STATUS", 15000));
        waitLog("Setting the clock of the unit", 10000);
        assertTrue(log.getText().contains("Sender unit found: unit/"));
        assertTrue(log.getText().contains("Update: model/sound.txt ... [OK]"));
        assertTrue(log.getText().contains("Update: readme.txt ... [OK]"));
        assertArrayEquals("read me".getBytes(), read("unit/sys/readme.txt"));
        assertTrue(new String(read("unit/sys/_pl")).contains("Name=\"model.bxx\" Pl=\"1\""));
        byte[] cmd = read("unit/sys/command");
        assertEquals(0x6F, cmd[0] & 0xFF);
        assertEquals(8, cmd[19]);
        assertTrue(appButton().isEnabled());
    }

    @Test(timeout = 15000)
    public void c_messageDialogAndAppButton() throws Exception {
        server.sendAll("<MESSAGE/>");
        CMessageDialog dialog = null;
        // Polls until the dialog shows. The 15 s test timeout bounds the loop.
        while (dialog == null) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof CMessageDialog && w.isShowing()) dialog = (CMessageDialog) w;
        }
        assertEquals(Messages.getString("BOOTFILE_MESSAGE"), find(dialog, JTextPane.class).getText());
        JButton close = find(dialog, JButton.class);
        SwingUtilities.invokeAndWait(close::doClick);
        assertFalse(dialog.isShowing());
        // OPEN_LOG must be set in the environment. The file is deleted first, so only this click's
        // output is checked.
        File opened = new File(System.getenv("OPEN_LOG"));
        opened.delete();
        SwingUtilities.invokeAndWait(() -> appButton().doClick());
        assertTrue(new String(read(opened.getPath())).contains("http://www.localhost/VBarControl?Id=10203040"));
    }

    @Test
    public void d_serverCommands() throws Exception {
        write("unit/sys/old.txt", "old".getBytes());
        // The checks below expect 7 stored once with 9 in the next slot, model and old.txt
        // deleted, ../evil.txt not written outside the unit, and bad.txt logged as an error yet
        // written and left out of _pl.
        for (String m : new String[] {"<ENABLE Value=\"7\"/>", "<ENABLE Value=\"7\"/>", "<ENABLE Value=\"9\"/>",
                "<COMMAND Value=\"2\"/>", "<DELETE Name=\"model\"/>", "<DELETE Name=\"old.txt\"/>", "<UPDATE_FIRM Pl=\"3\">4142</UPDATE_FIRM>",
                "<UPDATE Name=\"../evil.txt\" Pl=\"1\" Csum=\"16706\">4142</UPDATE>",
                "<UPDATE Name=\"bad.txt\" Pl=\"1\" Csum=\"1\">41 42</UPDATE>"})
            server.sendAll(m);
        // Waits for the last message's log line. The asserts below assume the earlier messages are
        // done by then.
        waitLog("Update: bad.txt ... ERROR!!!", 5000);
        assertFalse("a sender has no boot file", log.getText().contains("(Firmware)  OK"));
        byte[] map = read("unit/sys/mapping.ena");
        // 120 bytes, the 30 four-byte slots MappingEditor pads to.
        assertEquals(120, map.length);
        // 7 and 9 big-endian in the first two slots. The third slot is still empty.
        assertArrayEquals(new byte[] {0, 0, 0, 7, 0, 0, 0, 9, 0, 0, 0, 0}, java.util.Arrays.copyOf(map, 12));
        assertEquals(2, read("unit/sys/command")[19]);
        assertFalse(new File("unit/sys/model").exists() || new File("unit/sys/model.bxx").exists()
                || new File("unit/sys/old.txt").exists());
        assertFalse(new File("unit/evil.txt").exists());
        assertArrayEquals("AB".getBytes(), read("unit/sys/bad.txt"));
        String pl = new String(read("unit/sys/_pl"));
        assertFalse(pl, pl.contains("model.bxx") || pl.contains("bad.txt"));
        server.sendAll("<FORCE/>");
        IXMLElement status = server.await("STATUS", 5000);
        // describe adds the nested element names and Value attributes to the text searched.
        String listing = status.toString() + describe(status);
        assertTrue(listing, listing.contains("MAPPING Value=7") && listing.contains("MAPPING Value=9"));
    }

    @Test
    public void e_controllerPortsAndFirmware() throws Exception {
        MakeUnit.controller(unit, 0x11223344, 1, 5, 2, 3);
        new File(unit, "vcontrol.id").delete(); // the sender session ends, the controller one starts
        IXMLElement v = plain.await("STATUSV", 10000);
        assertEquals("1 5 2 3 1.0.7", v.getAttribute("UnitType", "") + " " + v.getAttribute("Version", "") + " "
                + v.getAttribute("SubVersion", "") + " " + v.getAttribute("Patchlevel", "") + " " + v.getAttribute("Bl", ""));
        waitLog("Update done (Firmware)  OK", 5000);
        assertTrue(log.getText().contains("VBarControl2 detected Serial:11223344"));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, read("unit/boot"));
        // The same unit with its last field raised from 3 to 4. The log then reports 5.2.4 as up
        // to date.
        MakeUnit.controller(unit, 0x22334455, 1, 5, 2, 4);
        plain.sendAll("<GATHER/>"); // ends the session; the unit is still there
        assertNotNull(server.await("STATUSV", 10000));
        waitLog("Firmware -- 5.2.4 - is up to date", 5000);
        assertTrue(log.getText().contains("Controller connected, serial: 22334455"));
    }

    @Test
    public void f_unitThroughHelperFileAgent() throws Exception {
        // Removes the directly visible unit, so only the agent's unit can be found.
        delete(unit);
        MakeUnit.sender(agentUnit, 0x0A0B0C0D);
        assertNotNull(server.await("STATUS", 20000));
        waitLog("Sender unit found: XX:/", 1000);
        waitLog("Sender connected, serial: a0b0c0d", 1000);
        File readme = new File("agent/sys/readme.txt");
        // Waits up to 5 s (50 × 100 ms) until all 7 bytes have arrived.
        for (int i = 0; i < 50 && readme.length() < 7; i++) Thread.sleep(100);
        assertArrayEquals("read me".getBytes(), read(readme.getPath()));
        assertEquals("Running", ControlFrame.win10HelperBox.getText());
    }

    @Test
    public void g_helperUntickedSavesInactive() throws Exception {
        File home = new File("home");
        home.mkdirs();
        // Redirects user.home, so .vbmgr is written under the test folder.
        System.setProperty("user.home", home.getAbsolutePath());
        ControlFrame.win10HelperBox.setSelected(false);
        // The listener is called directly, with null as the event.
        new HelperCheckBoxListener(frame).actionPerformed(null);
        assertEquals("Wait....", ControlFrame.win10HelperBox.getText());
        assertTrue(new String(read("home/.vbmgr")).contains("Active=\"false\""));
    }

    /**
     * Recursive, so children at every depth appear in the text.
     */
    static String describe(IXMLElement e) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < e.getChildrenCount(); i++) {
            IXMLElement c = e.getChildAtIndex(i);
            sb.append(' ').append(c.getName()).append(" Value=").append(c.getAttribute("Value", "")).append(describe(c));
        }
        return sb.toString();
    }

    /**
     * The first button in the window is taken as the app button.
     */
    static JButton appButton() {
        return find(frame, JButton.class);
    }

    /**
     * Polls every 100 ms. On timeout it fails with the whole log in the message.
     */
    static void waitLog(String text, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !log.getText().contains(text);) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no \"" + text + "\" in:" + log.getText());
            Thread.sleep(100);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) return (T) k;
            if (k instanceof Container) {
                T t = find((Container) k, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static byte[] read(String name) throws Exception {
        return Files.readAllBytes(Paths.get(name));
    }

    static void write(String name, byte[] b) throws Exception {
        new File(name).getParentFile().mkdirs();
        Files.write(Paths.get(name), b);
    }

    static void delete(File f) {
        // listFiles gives null for a plain file or a missing path, so those are deleted directly.
        File[] sub = f.listFiles();
        if (sub != null) for (File s : sub) delete(s);
        f.delete();
    }
}
