package obvador;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import stubs.MakeUnit;
import stubs.UpdateServer;

/** The rules the jobs rest on: id file, CRC, integrity check, _pl list, cipher. */
public class RulesTest {
    static final File DIR = new File("rules");

    @Test
    public void idFileDecodesSerialOnlyWithMatchingCrc() throws Exception {
        int crc = 0;
        // The CRC is fed one byte at a time, starting from 0.
        for (byte c : "123456789".getBytes()) crc = ByteList.crcStep(crc, c);
        assertEquals(0x2189, crc); // CRC-16/KERMIT check value

        byte[] raw = MakeUnit.id(0x10203040);
        SerialNumber id = load(raw);
        assertTrue(id.isValid());
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) hex.append(String.format("%02X", b));
        assertEquals(hex.toString(), id.toHexString());
        id.decodeFields();
        assertEquals(0x10203040, id.serialNo);

        // One flipped bit breaks the CRC, and decodeFields then leaves serialNo at 0.
        raw[5] ^= 1;
        SerialNumber bad = load(raw);
        assertFalse(bad.isValid());
        bad.decodeFields();
        assertEquals(0, bad.serialNo);
    }

    static SerialNumber load(byte[] raw) throws Exception {
        SerialNumber id = new SerialNumber();
        id.loadFile(Recorder.write(new File(DIR, "vcontrol.id"), raw).getPath());
        return id;
    }

    @Test
    public void integrityCheckDeletesFilesFailingTheirCrc() throws Exception {
        Recorder.deleteAll(DIR);
        String dir = DIR.getPath() + File.separator;
        IntegrityChecker pl = new IntegrityChecker(dir);
        byte[] text = "some text".getBytes();
        Recorder.write(new File(DIR, "good.txt"), text);
        Recorder.write(new File(DIR, "bad.txt"), "other".getBytes());
        pl.put("good.txt", 1, MakeUnit.crc(text, 0, text.length));
        // bad.txt is registered with the CRC of other content, so its check fails.
        pl.put("bad.txt", 1, MakeUnit.crc(text, 0, text.length));
        // An 80-byte .bxx file: a 64-byte header and 16 body bytes. The header CRC covers bytes 2
        // to 61 and is stored low byte at 0, high byte at 63, as BinaryFile.verify reads it.
        byte[] bxx = new byte[80];
        Arrays.fill(bxx, 2, 80, (byte) 0xA5);
        int head = MakeUnit.crc(bxx, 2, 62);
        bxx[0] = (byte) head;
        bxx[63] = (byte) (head >> 8);
        int body = MakeUnit.crc(bxx, 64, 80);
        Recorder.write(new File(DIR, "good.bxx"), bxx);
        // Only the stored header CRC changes; the body still matches, so head.bxx fails on its
        // header alone.
        bxx[63] ^= 1;
        Recorder.write(new File(DIR, "head.bxx"), bxx);
        pl.put("good.bxx", 1, body);
        pl.put("head.bxx", 1, body);
        // A listed file that does not exist is dropped from _pl.
        pl.put("gone.txt", 1, 5);

        Recorder rec = new Recorder();
        // False because at least one file failed.
        assertFalse(pl.verify(dir, rec));
        assertTrue(new File(DIR, "good.txt").exists());
        assertTrue(new File(DIR, "good.bxx").exists());
        assertFalse(new File(DIR, "bad.txt").exists());
        assertFalse(new File(DIR, "head.bxx").exists());
        assertTrue(rec.log.toString().contains("Integrity Check of head.bxx **** Error ****"));
        assertFalse(new String(Files.readAllBytes(new File(DIR, "_pl").toPath())).contains("gone.txt"));
    }

    @Test
    public void plListKeepsPutAndRemoveOnDisk() throws Exception {
        Recorder.deleteAll(DIR);
        DIR.mkdirs();
        String dir = DIR.getPath() + File.separator;
        IntegrityChecker pl = new IntegrityChecker(dir);
        pl.put("a/x.txt", 3, 7);
        pl.put("b.bxx", 4, 8);
        pl.remove("b.bxx");
        // A fresh instance reads _pl from disk, which proves that put and remove were written
        // through.
        IntegrityChecker again = new IntegrityChecker(dir);
        again.load();
        assertEquals(3, again.getPl("a/x.txt"));
        // Removed names read as patch level 0.
        assertEquals(0, again.getPl("b.bxx"));
    }

    @Test
    public void cipherStreamsMatchTheServerBothWays() throws Exception {
        // The umlaut makes the UTF-8 multi-byte. The newline and ":" line end a message, as the
        // session framing expects.
        byte[] plain = "<UPDATE Name=\"\u00e4.txt\">FF</UPDATE>\n:\n".getBytes("UTF-8");

        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        new EncryptingOutputStream(wire).write(plain);
        byte[] sent = wire.toByteArray();
        assertArrayEquals(Arrays.copyOf(plain, 9), Arrays.copyOf(sent, 9)); // zero key: first round clear
        assertFalse(Arrays.equals(plain, sent));
        assertArrayEquals(plain, new UpdateServer.XorIn(new ByteArrayInputStream(sent)).readAllBytes());

        wire.reset();
        new UpdateServer.XorOut(wire).write(plain);
        DecryptingInputStream in = new DecryptingInputStream(new ByteArrayInputStream(wire.toByteArray()));
        byte[] got = new byte[plain.length];
        // Reads byte by byte to exercise the single-byte read path.
        for (int i = 0; i < got.length; i++) got[i] = (byte) in.read();
        assertArrayEquals(plain, got);
        assertEquals(-1, in.read(got)); // end of stream
    }
}
