package stubs;

/*
 * Stand-in for the helper file agent that runs in the Win10 helper VM of the 2017 device manager
 * (003): it connects to the PC on 127.0.0.1:20233 and serves a unit folder, so the manager sees
 * the unit as "XX:/". Not part of the product.
 *
 * Protocol (binary): request = 4 big-endian ints cmd, a, b, len, then len bytes (a path such as
 * "/sys/_pl", relative to the served folder; for cmd 3 the data). Reply = 4 ints r0..r3.
 *   1 open (b = mode 1 read, 2 create/truncate, 3 write existing) -> r1 = handle, -1 = fail
 *   2 read (a = handle, b = max) -> r3 = n, then n bytes       3 write (a = handle) -> r3 = n
 *   4 close (a = handle)   5 truncate (b = size)   6 delete (b = 1: the whole tree)
 *   7 list -> r3 = total, then 112-byte entries: name[100], size @104, mtime (seconds) @108
 *   8 mkdirs -> r2 = 1 ok   9 isDir -> r2 = 1 for a directory
 * Reconnects every second while the manager is not listening.
 *
 * Usage (from the repo root, after mvn package):
 *   java -cp stubs/target/classes stubs.FileAgent <unit folder>
 * From tests: new Thread(new FileAgent(dir)) (daemon), started before or after the manager.
 */

import java.io.*;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class FileAgent implements Runnable {
    private final File root;
    private final Map<Integer, RandomAccessFile> open = new HashMap<>();
    private int next = 1;

    public FileAgent(File root) {
        this.root = root;
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            System.out.println("usage: FileAgent <unit folder>");
            return;
        }
        new FileAgent(new File(args[0])).run();
    }

    public void run() {
        while (true) {
            try (Socket s = new Socket("127.0.0.1", 20233)) {
                System.out.println("FileAgent: connected, serving " + root);
                serve(new DataInputStream(new BufferedInputStream(s.getInputStream())),
                        new DataOutputStream(new BufferedOutputStream(s.getOutputStream())));
            } catch (IOException e) {
                // manager not (yet) listening, or connection closed
            }
            for (RandomAccessFile f : open.values()) {
                try { f.close(); } catch (IOException e) { }
            }
            open.clear();
            try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
        }
    }

    private File file(String p) {
        return new File(root, p.replaceFirst("^/+", ""));
    }

    private void serve(DataInputStream in, DataOutputStream out) throws IOException {
        while (true) {
            int cmd = in.readInt(), a = in.readInt(), b = in.readInt(), len = in.readInt();
            byte[] data = new byte[len];
            in.readFully(data);
            String p = new String(data, "ISO-8859-1");
            int r1 = 0, r2 = 0, r3 = 0;
            byte[] extra = new byte[0];
            RandomAccessFile raf = open.get(a);
            try {
                switch (cmd) {
                    case 1: {
                        File f = file(p);
                        r1 = -1;
                        if (b == 1 && f.isFile() || b == 2 && !f.isDirectory() || b == 3 && f.isFile()) {
                            RandomAccessFile o = new RandomAccessFile(f, b == 1 ? "r" : "rw");
                            if (b == 2) o.setLength(0);
                            r1 = next++;
                            open.put(r1, o);
                        }
                        break;
                    }
                    case 2:
                        extra = new byte[Math.max(b, 0)];
                        int n = raf == null ? -1 : raf.read(extra);
                        r3 = Math.max(n, 0);
                        byte[] got = new byte[r3];
                        System.arraycopy(extra, 0, got, 0, r3);
                        extra = got;
                        break;
                    case 3:
                        if (raf != null) { raf.write(data); r3 = len; } else r3 = -1;
                        break;
                    case 4:
                        if (raf != null) raf.close();
                        open.remove(a);
                        break;
                    case 5: {
                        RandomAccessFile t = new RandomAccessFile(file(p), "rw");
                        t.setLength(b);
                        t.close();
                        break;
                    }
                    case 6:
                        if (b == 1) deleteTree(file(p)); else file(p).delete();
                        break;
                    case 7: {
                        File[] list = file(p).listFiles();
                        ByteArrayOutputStream bo = new ByteArrayOutputStream();
                        for (File f : list == null ? new File[0] : list) {
                            byte[] e = new byte[112];
                            byte[] name = f.getName().getBytes("ISO-8859-1");
                            System.arraycopy(name, 0, e, 0, Math.min(name.length, 100));
                            putInt(e, 104, (int) f.length());
                            putInt(e, 108, (int) (f.lastModified() / 1000));
                            bo.write(e);
                        }
                        extra = bo.toByteArray();
                        r3 = extra.length;
                        break;
                    }
                    case 8:
                        r2 = file(p).mkdirs() || file(p).isDirectory() ? 1 : 0;
                        break;
                    case 9:
                        r2 = file(p).isDirectory() ? 1 : 0;
                        break;
                    default:
                        r1 = -1;
                }
            } catch (IOException e) {
                r1 = -1;
            }
            out.writeInt(cmd);
            out.writeInt(r1);
            out.writeInt(r2);
            out.writeInt(r3);
            out.write(extra);
            out.flush();
        }
    }

    private static void putInt(byte[] e, int at, int v) {
        e[at] = (byte) (v >>> 24);
        e[at + 1] = (byte) (v >> 16);
        e[at + 2] = (byte) (v >> 8);
        e[at + 3] = (byte) v;
    }

    private static void deleteTree(File f) {
        File[] sub = f.listFiles();
        if (sub != null)
            for (File s : sub) deleteTree(s);
        f.delete();
    }
}
