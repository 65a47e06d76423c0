package obvador;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.MakeUnit;

public class FirmwareCheckerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The integrity check reads _pl, keeps files whose CRC-16/KERMIT matches (a .bxx: header CRC in
     * bytes 0/63, body from byte 64) and deletes the others.
     */
    @Test
    public void verifyDeletesFilesThatFailTheirChecksum() throws Exception {
        File dir = tmp.getRoot();
        String path = dir.getPath() + File.separator;
        Files.write(new File(dir, "good.txt").toPath(), "123456789".getBytes());
        Files.write(new File(dir, "bad.txt").toPath(), "123456780".getBytes());
        byte[] bxx = new byte[70];
        for (int i = 2; i < 70; i++) bxx[i] = (byte) (i * 7);
        // The header CRC covers bytes 2..61 and is stored low byte at 0, high byte at 63. The fill
        // loop starts at 2, so bytes 0 and 1 stay zero.
        int head = MakeUnit.crc(bxx, 2, 62);
        bxx[0] = (byte) head;
        bxx[63] = (byte) (head >> 8);
        Files.write(new File(dir, "m.bxx").toPath(), bxx);
        FirmwareChecker fc = new FirmwareChecker(path);
        // Both text files get the same expected CRC, though their last bytes differ, so at most
        // one can pass. The assertions expect bad.txt to be the one that fails.
        fc.addEntry("good.txt", 1, 0x2189);
        fc.addEntry("bad.txt", 1, 0x2189);
        // For a .bxx file the entry's CRC covers only the body, from byte 64 to the end.
        fc.addEntry("m.bxx", 2, MakeUnit.crc(bxx, 64, 70));
        // A second instance that calls load() sees only what addEntry left in _pl, not the first
        // instance's state.
        FirmwareChecker loaded = new FirmwareChecker(path);
        loaded.load();
        Recorder view = new Recorder();
        assertFalse(loaded.verify(path, view));
        assertTrue(new File(dir, "good.txt").exists() && new File(dir, "m.bxx").exists());
        assertFalse(new File(dir, "bad.txt").exists());
        assertTrue(view.log.toString(), view.log.toString().contains("Resource Check of bad.txt **** Error"));
        assertTrue(loaded.verify(path, view)); // the failed entry is dropped from _pl
    }
}
