package stubs;

/*
 * Stand-in for a unit (a mass-storage drive of the device): writes a valid id file into a folder.
 * Not part of the product.
 *
 *   sender:     <folder>/vcontrol.id, 64 bytes
 *   controller: <folder>/vbar.id, 128 bytes (version fields little-endian: UnitType 80, Version 84,
 *               SubVersion 88, Patchlevel 92, Bl major 124, minor 125, patch 126-127), plus an
 *               empty <folder>/boot for the firmware update to write into.
 * Id layout: plain bytes 0..61 (serial = p4<<24|p14<<16|p8<<8|p12, netId = p11<<16|p6<<8|p16),
 * bytes 62..63 = CRC-16/KERMIT of plain[0..61], little-endian; bytes 0..61 stored as an XOR chain
 * with the all-zero key table: raw[i] = plain[i] ^ raw[i-1], raw[-1] = 0x32.
 *
 * Usage (from the repo root, after mvn package):
 *   java -cp stubs/target/classes stubs.MakeUnit <folder> [sender|controller] [serial hex]
 *        [UnitType Version SubVersion Patchlevel]
 *   defaults: sender, serial 1234ABCD; controller versions 1 5 2 3, Bl 1.0.7.
 *   e.g. java -cp stubs/target/classes stubs.MakeUnit 005_obvador/run/unit sender 10203040
 * From tests: MakeUnit.sender(dir, serial), MakeUnit.controller(dir, serial, type, v, sv, pl).
 */

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class MakeUnit {
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.out.println("usage: MakeUnit <folder> [sender|controller] [serial hex] [type ver sub pl]");
            return;
        }
        File dir = new File(args[0]);
        boolean ctrl = args.length > 1 && args[1].startsWith("c");
        int serial = args.length > 2 ? (int) Long.parseLong(args[2], 16) : 0x1234ABCD;
        int[] v = {1, 5, 2, 3};
        for (int i = 0; i < 4 && 3 + i < args.length; i++) v[i] = Integer.parseInt(args[3 + i]);
        File f = ctrl ? controller(dir, serial, v[0], v[1], v[2], v[3]) : sender(dir, serial);
        System.out.println("wrote " + f + " (serial " + Integer.toHexString(serial) + ")");
    }

    /** The 64 raw id bytes for this serial. */
    public static byte[] id(int serial) {
        int[] p = new int[64];
        for (int i = 0; i < 62; i++) p[i] = (i * 37 + 11) & 0xFF;
        p[4] = serial >>> 24;
        p[14] = serial >> 16 & 0xFF;
        p[8] = serial >> 8 & 0xFF;
        p[12] = serial & 0xFF;
        byte[] plain = new byte[62];
        for (int i = 0; i < 62; i++) plain[i] = (byte) p[i];
        int crc = crc(plain, 0, 62);
        byte[] raw = new byte[64];
        int prev = 0x32;
        for (int i = 0; i < 62; i++) {
            raw[i] = (byte) (p[i] ^ prev);
            prev = raw[i] & 0xFF;
        }
        raw[62] = (byte) crc;
        raw[63] = (byte) (crc >> 8);
        return raw;
    }

    /** CRC-16/KERMIT register (poly 0x8408 reflected, init 0, no xorout), as the units use it. */
    public static int crc(byte[] b, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= b[i] & 0xFF;
            for (int j = 0; j < 8; j++) crc = (crc >> 1) ^ ((crc & 1) != 0 ? 0x8408 : 0);
        }
        return crc;
    }

    public static File sender(File dir, int serial) throws IOException {
        dir.mkdirs();
        File f = new File(dir, "vcontrol.id");
        Files.write(f.toPath(), id(serial));
        return f;
    }

    public static File controller(File dir, int serial, int type, int ver, int sub, int pl) throws IOException {
        dir.mkdirs();
        byte[] b = new byte[128];
        System.arraycopy(id(serial), 0, b, 0, 64);
        int[] v = {type, ver, sub, pl};
        for (int i = 0; i < 4; i++)
            for (int k = 0; k < 4; k++) b[80 + 4 * i + k] = (byte) (v[i] >> (8 * k));
        b[124] = 1;
        b[125] = 0;
        b[126] = 7;
        File f = new File(dir, "vbar.id");
        Files.write(f.toPath(), b);
        File boot = new File(dir, "boot");
        if (!boot.exists()) Files.write(boot.toPath(), new byte[0]);
        return f;
    }
}
