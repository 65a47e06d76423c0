package obvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.MakeUnit;

/** The id decode: XOR chain with the placeholder key, CRC over bytes 0..61, serial from the plain bytes. */
public class DeviceIdTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void validIdGivesSerialAndRawHex() throws Exception {
        // The id file is written for serial 0x8899AABB.
        File f = MakeUnit.sender(tmp.getRoot(), 0x8899AABB);
        DeviceId id = new DeviceId();
        id.load(f.getPath());
        assertTrue(id.isValid());
        // Taken before parse(). It must equal the raw file bytes as two upper-case hex digits
        // each.
        String hex = id.toHexString();
        id.parse();
        assertEquals(0x8899AABB, id.serialNo);
        StringBuilder raw = new StringBuilder();
        for (byte b : Files.readAllBytes(f.toPath()))
            raw.append(String.format("%02X", b));
        assertEquals(raw.toString(), hex);
    }

    @Test
    public void damagedIdIsInvalidAndKeepsSerialZero() throws Exception {
        File f = MakeUnit.sender(tmp.getRoot(), 0x01020304);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            // One changed byte at offset 20 must fail the CRC, and parse() then leaves serialNo at
            // 0.
            r.seek(20);
            r.write(0x55);
        }
        DeviceId id = new DeviceId();
        id.load(f.getPath());
        assertFalse(id.isValid());
        id.parse();
        assertEquals(0, id.serialNo);
    }

    @Test
    public void shortIdFileIsNotValid() throws Exception {
        File f = tmp.newFile("vcontrol.id");
        // 10 bytes are too few for a valid id.
        Files.write(f.toPath(), new byte[10]);
        DeviceId id = new DeviceId();
        id.load(f.getPath());
        assertFalse(id.isValid());
    }
}
