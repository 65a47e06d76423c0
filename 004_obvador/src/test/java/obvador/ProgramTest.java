package obvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import net.n3.nanoxml.IXMLElement;
import stubs.MakeUnit;
import stubs.UpdateServer;

/**
 * The program as CMainClass starts it (options, window, DeviceMonitor on config.xml PATH unit/)
 * against the update server stand-in; the steps run in order on the one running program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgramTest {
    static File unit = new File("unit");
    static File sys = new File(unit, "sys");
    static UpdateServer server;
    static MainFrame frame;
    static JTextArea log;

    @BeforeClass
    public static void start() throws Exception {
        // Every step relies on a fresh unit and update folder, so earlier runs are removed first.
        delete(unit);
        delete(new File("updates"));
        // The German texts asserted below come from this file.
        Files.copy(Paths.get("../../run/lang.xml"), Paths.get("lang.xml"), StandardCopyOption.REPLACE_EXISTING);
        write("updates/readme.txt", "read me".getBytes());
        // Header CRC over bytes 2 up to 62, stored low byte at 0 and high byte at 63. For example,
        // 0x1234 gives bxx[0]=0x34 and bxx[63]=0x12.
        byte[] bxx = new byte[80];
        int head = MakeUnit.crc(bxx, 2, 62);
        bxx[0] = (byte) head;
        bxx[63] = (byte) (head >> 8);
        write("updates/model.bxx", bxx);
        write("updates/model/sound.txt", "la".getBytes());
        write("updates/firmware/1.bin", new byte[] {1, 2, 3, 4, 5});
        write("updates/manifest.txt", "firmware/1.bin 4\n".getBytes());
        server = new UpdateServer(new File("updates")).start(20178, 20180, 30902);
        // MouseEvent is initialised before a window exists (its class init can deadlock with X events)
        new MouseEvent(new javax.swing.JPanel(), MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false);
        CMainClass.main(new String[] {"-s", "localhost", "-l", "de"});
        waitFor(() -> MainFrame.instance != null && MainFrame.instance.isShowing(), 10000);
        frame = (MainFrame) MainFrame.instance;
        // The first text area in the frame is the log that the steps search.
        log = find(frame, JTextArea.class, null);
    }

    @Test
    public void a_options() {
        assertEquals("localhost", CMainClass.serverName);
        assertEquals("de", Locale.getDefault().getLanguage());
        assertFalse(CMainClass.production);
        assertFalse(CMainClass.skipIntegrityCheck);
        assertEquals("ObvaDor 2.2", frame.getTitle());
    }

    @Test
    public void b_windowDragsByItsHeader() throws Exception {
        Component header = frame.getContentPane().getComponent(0);
        Point before = frame.getLocation();
        SwingUtilities.invokeAndWait(() -> {
            // Press at 10,10 and drag to 30,25, so the frame should move by 20,15.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_DRAGGED, 0, 0, 30, 25, 1, false));
        });
        assertEquals(new Point(before.x + 20, before.y + 15), frame.getLocation());
    }

    @Test
    public void c_senderSessionUpdatesTheUnit() throws Exception {
        // Writes the unit's vcontrol.id. The program picks it up through the config.xml PATH.
        MakeUnit.sender(unit, 0x1234ABCD);
        IXMLElement connect = server.await("CONNECT", 15000);
        assertNotNull(connect);
        byte[] id = Files.readAllBytes(new File(unit, "vcontrol.id").toPath());
        StringBuilder hex = new StringBuilder();
        for (byte b : id) hex.append(String.format("%02X", b & 0xFF));
        // The id file is sent as uppercase hex, two digits per byte.
        assertEquals(hex.toString(), connect.getAttribute("Id", ""));
        assertNotNull(server.await("STATUS", 5000));
        // read returns 32 zero bytes while the file is missing, so index 19 never throws during
        // the wait.
        waitFor(() -> new File(sys, "command").length() == 32 && read(sys, "command")[19] == 8, 10000);
        assertTrue(log.getText().contains("Sender verbunden, Seriennummer: 1234abcd"));
        assertTrue(log.getText().contains("Aktualisiere: model/sound.txt ... [OK]"));
        assertEquals("read me", new String(read(sys, "readme.txt")));
        String pl = new String(read(sys, "_pl"));
        assertTrue(pl, pl.contains("readme.txt") && pl.contains("model.bxx") && pl.contains("model/sound.txt"));
        // The access key is the serial in uppercase. The log shows it in lowercase.
        assertEquals("1234ABCD", MainFrame.context.accessKey);
    }

    @Test
    public void d_serverCommandsAndStatusListing() throws Exception {
        write("unit/sys/old.txt", "old".getBytes());
        // COMMAND is sent last. Waiting for its byte 19 assumes the earlier messages were handled
        // in order.
        for (String m : new String[] {"<UPDATE Name=\"bad.txt\" Pl=\"1\" Csum=\"1\">4142</UPDATE>",
                "<UPDATE Name=\"../evil.txt\" Pl=\"1\" Csum=\"0\">41</UPDATE>", "<ENABLE Value=\"7\"/>",
                "<DELETE Name=\"model\"/>", "<DELETE Name=\"old.txt\"/>", "<UPDATE_FIRM Pl=\"3\">4142</UPDATE_FIRM>",
                "<COMMAND Value=\"2\"/>"})
            server.sendAll(m);
        waitFor(() -> read(sys, "command")[19] == 2, 5000);
        assertEquals("AB", new String(read(sys, "bad.txt")));
        assertTrue(log.getText().contains("bad.txt ... ERROR!!!"));
        assertFalse("a sender has no boot file", log.getText().contains("(Firmware)  OK"));
        assertFalse(new File(unit, "evil.txt").exists());
        // Value 7 lands in the first slot big-endian, so it ends up at byte 3.
        assertEquals(7, read(sys, "mapping.ena")[3]);
        assertFalse(new File(sys, "model").exists() || new File(sys, "model.bxx").exists()
                || new File(sys, "old.txt").exists());
        String pl = new String(read(sys, "_pl"));
        assertFalse(pl, pl.contains("bad.txt") || pl.contains("model.bxx"));

        server.sendAll("<FORCE/>");
        IXMLElement dir = server.await("STATUS", 5000).getFirstChildNamed("DIR");
        boolean readme = false, mapping = false;
        for (int i = 0; i < dir.getChildrenCount(); i++) {
            IXMLElement f = dir.getChildAtIndex(i);
            if (f.getAttribute("Name", "").equals("readme.txt"))
                readme = f.getAttribute("Size", 0) == 7 && f.getAttribute("Pl", 0) == 1;
            if (f.getAttribute("Name", "").equals("mapping.ena"))
                mapping = f.getFirstChildNamed("MAPPING").getAttribute("Value", 0) == 7;
        }
        assertTrue(readme && mapping);
    }

    @Test
    public void e_appButtonOpensThePortalPage() throws Exception {
        JButton app = find(frame, JButton.class, "Webseite öffnen");
        assertTrue(app.isEnabled());
        SwingUtilities.invokeAndWait(app::doClick);
        // The page address is built from the server name and the access key set in step c.
        assertTrue(lastOpened().endsWith("http://www.localhost/VBarControl?Id=1234ABCD"));
    }

    @Test
    public void f_messageShowsTheBootFileDialog() throws Exception {
        server.sendAll("<MESSAGE/>");
        waitFor(() -> dialog(CMessageDialog.class) != null, 5000);
        CMessageDialog md = dialog(CMessageDialog.class);
        assertEquals("Information", md.getTitle());
        // The dialog text comes from BOOTFILE_MESSAGE in lang.xml.
        assertTrue(find(md, JTextPane.class, null).getText().contains("geschrieben.\nBitte"));
        SwingUtilities.invokeAndWait(find(md, JButton.class, "Schließen")::doClick);
        assertFalse(md.isDisplayable());
    }

    @Test
    public void g_controllerSessionWritesFirmware() throws Exception {
        // Removing the id file ends the sender session before the controller unit is made.
        new File(unit, "vcontrol.id").delete();
        waitFor(() -> log.getText().contains("Sender entfernt"), 5000);
        MakeUnit.controller(unit, 0x11223344, 1, 5, 2, 3);
        IXMLElement status = server.await("STATUSV", 15000);
        assertNotNull(status);
        assertEquals("1 5 2 3 1.0.7", status.getAttribute("UnitType", "") + " " + status.getAttribute("Version", "")
                + " " + status.getAttribute("SubVersion", "") + " " + status.getAttribute("Patchlevel", "")
                + " " + status.getAttribute("Bl", ""));
        // The boot file gets the 5 bytes of firmware/1.bin, whose last byte is 5.
        waitFor(() -> new File(unit, "boot").length() == 5, 5000);
        assertEquals(5, read(unit, "boot")[4]);
        assertTrue(log.getText().contains("VBarControl2 detected Serial:11223344"));
    }

    @Test
    public void h_win10HelperDialogStartsAndStopsTheVm() throws Exception {
        File home = new File("home");
        home.mkdirs();
        // Redirects .vbmgr into the test folder.
        System.setProperty("user.home", home.getAbsolutePath());
        File vbmgr = new File(home, ".vbmgr");
        Win10HelperAction action = new Win10HelperAction(frame);

        SwingUtilities.invokeLater(() -> {
            MainFrame.win10Helper.setSelected(true);
            action.actionPerformed(null);
        });
        waitFor(() -> dialog(HelperDialog.class) != null, 5000);
        HelperDialog hd = dialog(HelperDialog.class);
        assertEquals("Windows-10-Helfer", hd.getTitle());
        SwingUtilities.invokeAndWait(find(hd, JButton.class, "INFO")::doClick);
        waitFor(() -> lastOpened().endsWith("http://www.localhost/de/node/2182"), 5000);
        SwingUtilities.invokeAndWait(find(hd, JButton.class, "Abbrechen")::doClick);
        // Cancel closes the dialog and also clears the tick.
        assertFalse(hd.isDisplayable() || MainFrame.win10Helper.isSelected());

        SwingUtilities.invokeLater(() -> {
            MainFrame.win10Helper.setSelected(true);
            action.actionPerformed(null);
        });
        waitFor(() -> dialog(HelperDialog.class) != null, 5000);
        SwingUtilities.invokeAndWait(find(dialog(HelperDialog.class), JButton.class, "Starten")::doClick);
        assertTrue(new String(Files.readAllBytes(vbmgr.toPath())).contains("Active=\"true\""));
        // no VirtualBox here: the VM launch fails and its error dialog is shown
        waitFor(() -> window("Problem with driver") != null, 5000);
        SwingUtilities.invokeAndWait(window("Problem with driver")::dispose);
        waitFor(() -> "Win10 Helper".equals(MainFrame.win10Helper.getText()), 5000);
        assertTrue(MainFrame.win10Helper.isEnabled());

        // unticking powers the VM off (which fails here too, if it still counts as running)
        SwingUtilities.invokeLater(() -> action.actionPerformed(null));
        // Either the VM state is written or the driver error appears first. Both outcomes are
        // accepted.
        waitFor(() -> new String(read(home, ".vbmgr")).contains("Active=\"false\"") || window("Problem with driver") != null, 5000);
        if (window("Problem with driver") != null) SwingUtilities.invokeAndWait(window("Problem with driver")::dispose);
        waitFor(() -> new String(read(home, ".vbmgr")).contains("Active=\"false\""), 5000);
        assertEquals("Wait....", MainFrame.win10Helper.getText());
    }

    static String lastOpened() {
        try {
            // An unset OPEN_LOG makes Paths.get throw. That case, and an unreadable file, give "".
            java.util.List<String> l = Files.readAllLines(Paths.get(System.getenv("OPEN_LOG")));
            return l.isEmpty() ? "" : l.get(l.size() - 1);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the first showing dialog of the given type, or null.
     */
    static <T extends JDialog> T dialog(Class<T> type) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing()) return type.cast(w);
        return null;
    }

    static Window window(String title) {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return w;
        return null;
    }

    /**
     * Depth-first search. A non-null text matches only buttons, compared after trimming.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || k instanceof AbstractButton
                    && text.equals(((AbstractButton) k).getText().trim())))
                return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * The condition is checked before the clock, so one already true passes at once. It is polled
     * every 50 ms.
     */
    static void waitFor(BooleanSupplier ok, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!ok.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static byte[] read(File dir, String name) {
        try {
            return Files.readAllBytes(new File(dir, name).toPath());
        } catch (Exception e) {
            // A missing file reads as 32 zero bytes, so index checks during waits do not throw.
            return new byte[32];
        }
    }

    static void write(String path, byte[] b) throws Exception {
        // The path must contain a folder. A bare file name has no parent.
        new File(path).getParentFile().mkdirs();
        Files.write(Paths.get(path), b);
    }

    static void delete(File f) {
        File[] l = f.listFiles();
        // Children are deleted first, because a folder must be empty to be removed. A missing file
        // is ignored.
        if (l != null) for (File k : l) delete(k);
        f.delete();
    }
}
