package obvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.MakeUnit;

public class IdFileTest {
    /** CONNECT Id is the raw id in hex; decode yields the serial when the CRC matches. */
    @Test
    public void idAndSerial() {
        byte[] raw = MakeUnit.id(0x11223344);
        IdFile id = new IdFile();
        id.parse(raw);
        assertTrue(id.isValid());
        StringBuilder hex = new StringBuilder();
        // Two uppercase hex digits per byte, so the 64 raw bytes give 128 characters.
        for (byte b : raw) hex.append(String.format("%02X", b & 0xFF));
        assertEquals(hex.toString(), id.getId());
        id.decode();
        assertEquals(0x11223344, id.serial);
    }

    /** A changed byte fails the CRC: a controller gets no session, a sender keeps serial 0. */
    @Test
    public void changedByteFailsTheCrc() {
        byte[] raw = MakeUnit.id(0x11223344);
        // Byte 20 lies inside the range the stored CRC covers, so this one bit flip must fail the
        // check.
        raw[20] ^= 1;
        IdFile id = new IdFile();
        id.parse(raw);
        assertFalse(id.isValid());
        // Decoding after a failed check must leave serial at 0.
        id.decode();
        assertEquals(0, id.serial);
    }
}
