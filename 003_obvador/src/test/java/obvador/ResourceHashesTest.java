package obvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The integrity check over the _pl list (CRC-16/KERMIT), as a unit connect runs it. */
public class ResourceHashesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * CRC over b[from, to) via BinaryFile.checksum, with each byte masked to 0..255.
     */
    static int crc(byte[] b, int from, int to) {
        BinaryFile f = new BinaryFile();
        for (int i = from; i < to; i++)
            f.values.add(b[i] & 0xff);
        return f.checksum();
    }

    @Test
    public void checksumIsKermit() {
        // 0x2189 is the published CRC-16/KERMIT check value for "123456789".
        assertEquals(0x2189, crc("123456789".getBytes(), 0, 9));
    }

    @Test
    public void failingFilesAreDeletedAndMissingOnesDropped() throws Exception {
        String dir = tmp.getRoot().getPath() + File.separator;
        byte[] good = "good".getBytes(), bxx = new byte[80];
        // The header CRC covers bytes 2..61 and is stored with the low byte at 0 and the high byte
        // at 63.
        for (int i = 2; i < 80; i++)
            bxx[i] = (byte) i;
        int head = crc(bxx, 2, 62);
        bxx[0] = (byte) head;
        bxx[63] = (byte) (head >> 8);
        byte[] badHead = bxx.clone();
        // Changes only the header. Bytes 64..79 and their listed Csum still match, so h.bxx must
        // fail on the header alone.
        badHead[10]++;
        Files.write(new File(dir + "good.txt").toPath(), good);
        Files.write(new File(dir + "bad.txt").toPath(), good);
        Files.write(new File(dir + "m.bxx").toPath(), bxx);
        Files.write(new File(dir + "h.bxx").toPath(), badHead);
        Files.write(new File(dir + "free.txt").toPath(), good);
        String e = "<FILE Name=\"%s\" Pl=\"1\" Csum=\"%d\"/>";
        // A .bxx Csum starts at byte 64, matching what an UPDATE counts. free.txt has no Csum, and
        // missing.txt is not on disk.
        Files.write(new File(dir + "_pl").toPath(), ("<HASHES>" + String.format(e, "good.txt", crc(good, 0, 4))
                + String.format(e, "bad.txt", 1) + String.format(e, "m.bxx", crc(bxx, 64, 80))
                + String.format(e, "h.bxx", crc(badHead, 64, 80)) + "<FILE Name=\"free.txt\" Pl=\"1\"/>"
                + String.format(e, "missing.txt", 5) + "</HASHES>").getBytes());
        ResourceHashes hashes = new ResourceHashes(dir);
        hashes.load();
        StringBuilder log = new StringBuilder();
        // Returns false when any entry fails.
        assertFalse(hashes.verify(dir, new ControlListener() {
            public void appendLog(String s) { log.append(s); }
            public void appendText(String s) { log.append(s); }
            public void setStatus(boolean b, int i) {}
            public void setProgress(int i) {}
            public void setRunning(boolean b) {}
            public void reset() {}
            public void refresh() {}
            public void setText(String s) {}
        }));
        assertTrue(new File(dir + "good.txt").exists() && new File(dir + "m.bxx").exists() && new File(dir + "free.txt").exists());
        assertFalse(new File(dir + "bad.txt").exists() || new File(dir + "h.bxx").exists());
        // A wrong Csum is logged as a resource check and a bad header as an integrity check.
        assertTrue(log.toString().contains("Resource Check of bad.txt") && log.toString().contains("Integrity Check of h.bxx"));
        String pl = new String(Files.readAllBytes(new File(dir + "_pl").toPath()));
        assertFalse("an unreadable entry is dropped", pl.contains("missing.txt"));
    }
}
