package obvador;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

import nativefile.NativeFile;
import stubs.MakeUnit;

/** The rules the jobs rest on: the integrity check, the id check, the language fallback. */
public class RulesTest {
    static {
        // The checks below read files through NativeFile, so it is set up once per class.
        NativeFile.Init();
    }

    final StringBuilder log = new StringBuilder();
    final LogSink sink = new LogSink() {
        // Each line starts with a newline, which keeps the texts searchable as separate lines.
        public void appendLine(String text) { log.append('\n').append(text); }
        public void appendText(String text) { log.append(text); }
        public void setDeviceState(boolean state, int mode) {}
        public void setProgress(int value) {}
        public void setInternetState(boolean state) {}
        public void startAnimation() {}
        public void advanceAnimation() {}
        public void setStatus(String status) {}
    };

    @Test
    public void integrityCheckDeletesDamagedFilesOnly() throws Exception {
        File dir = new File("rules/sys");
        dir.mkdirs();
        byte[] bxx = new byte[70];
        bxx[66] = 9;
        int head = MakeUnit.crc(bxx, 2, 62);
        bxx[0] = (byte) head;
        bxx[63] = (byte) (head >> 8);
        Files.write(new File(dir, "good.bxx").toPath(), bxx);
        // Changed after good.bxx was written. The body bytes stay the same, so only the header
        // check can fail.
        bxx[5] = 1; // header no longer matches its CRC
        Files.write(new File(dir, "bad.bxx").toPath(), bxx);
        Files.write(new File(dir, "good.txt").toPath(), "good".getBytes());
        Files.write(new File(dir, "bad.txt").toPath(), "bad".getBytes());
        Files.write(new File(dir, "free.txt").toPath(), "any".getBytes());
        String base = dir.getPath() + "/";
        ChecksumManager m = new ChecksumManager(base);
        // Taken after the change at byte 5, but the body range is untouched, so the value fits
        // both files.
        int body = MakeUnit.crc(bxx, 64, 70);
        m.put("good.bxx", 3, body);
        m.put("bad.bxx", 3, body);
        m.put("good.txt", 1, MakeUnit.crc("good".getBytes(), 0, 4));
        m.put("bad.txt", 1, MakeUnit.crc("good".getBytes(), 0, 4));
        // free.txt carries -1 and survives the check despite its contents.
        m.put("free.txt", 1, -1);
        m.put("gone.txt", 1, 5);

        // A second manager loads _pl, so the entries must have been saved by put.
        ChecksumManager loaded = new ChecksumManager(base);
        loaded.load();
        assertEquals(3, loaded.getPluginIndex("good.bxx"));
        // Returns false when any file failed its check.
        assertFalse(loaded.verify(base, sink));
        assertTrue(new File(dir, "good.bxx").exists() && new File(dir, "good.txt").exists());
        assertTrue(new File(dir, "free.txt").exists());
        assertFalse(new File(dir, "bad.bxx").exists() || new File(dir, "bad.txt").exists());
        assertTrue(log.toString(), log.toString().contains("Integrity Check of bad.bxx **** Error ****"));
        assertTrue(log.toString().contains("Resource Check of bad.txt **** Error ****"));
        // an entry whose file cannot be read is dropped from _pl; the damaged ones stay listed
        String pl = new String(Files.readAllBytes(new File(dir, "_pl").toPath()));
        assertFalse(pl.contains("gone.txt"));
        assertTrue(pl.contains("bad.txt"));
    }

    @Test
    public void idFileNeedsItsCrc() throws Exception {
        File f = MakeUnit.sender(new File("rules/id"), 0x1234ABCD);
        DeviceId id = new DeviceId();
        id.load(f.getPath());
        assertTrue(id.isValid());
        id.parse();
        assertEquals(0x1234ABCD, id.serialNo);

        byte[] b = Files.readAllBytes(f.toPath());
        // One flipped bit breaks the CRC. The serial then parses as 0.
        b[20] ^= 1;
        Files.write(f.toPath(), b);
        DeviceId bad = new DeviceId();
        bad.load(f.getPath());
        assertFalse(bad.isValid());
        bad.parse();
        assertEquals(0, bad.serialNo);
    }

    @Test
    public void languageFallsBackToEnglish() throws Exception {
        Files.copy(new File("../../run/lang.xml").toPath(), new File("lang.xml").toPath(), REPLACE_EXISTING);
        // Italian falls back to English. An unknown key gives null.
        Messages.getInstance().load("it");
        assertEquals("Close", Messages.getString("CLOSE"));
        assertNull(Messages.getString("NO_SUCH_KEY"));
        Messages.getInstance().load("de");
        assertEquals("Schließen", Messages.getString("CLOSE"));
        assertTrue(Messages.getString("BOOTFILE_MESSAGE").contains(".\nBitte"));
    }

    /** The server's lines read through the cipher stream end with null when the stream ends. */
    @Test(timeout = 10000)
    public void cipherStreamEndsWithNull() throws Exception {
        BufferedReader r = new BufferedReader(new InputStreamReader(new WrappedInputStream(new ByteArrayInputStream(":\n".getBytes()))));
        assertEquals(":", r.readLine());
        assertNull(r.readLine());
    }
}
