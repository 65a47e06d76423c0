package stubs;

/*
 * Stand-in for the update server the device managers (003-006) talk to. Not part of the product.
 *
 * Protocol: TCP; each message is one XML element (no declaration), a line end, then a line ":".
 * Ports 20178 (sender units) and 20180 (controller units) use the XOR stream cipher with the
 * all-zero 9-byte key (one state per direction); port 30902 (006/004 controller serials
 * 0x11xxxxxx) is plain.
 *
 * What it does, per session:
 *  - CONNECT Id=<128 hex>: decodes the serial, answers PING (and PING every 30 s after).
 *  - STATUS (sender): compares every file of the update folder with the unit's list (Name, Size,
 *    Pl; files under "<base>/" are looked up in the RES of "<base>.bxx") and sends
 *    UPDATE Name [Mkdir] Pl Csum + hex for each missing/different one, then ACCESS_KEY and
 *    INFO_ISCURRENT. Csum = CRC-16/KERMIT of the file (from byte 64 on for .bxx files).
 *  - STATUSV (controller): compares firmware/<UnitType>.bin's Pl with Patchlevel and sends
 *    UPDATE_FIRM Pl + hex when they differ, else INFO_ISCURRENT; then ACCESS_KEY.
 *  - After the first STATUS/STATUSV answer it sends, once per server run, the messages given
 *    with -send (MESSAGE, COMMAND, DELETE, ENABLE, FORCE, GATHER, a wrong UPDATE ...).
 *
 * Update folder: any files; "manifest.txt" holds lines "<relative path> <Pl>" ('#' comments),
 * unlisted files have Pl 1; "firmware/<UnitType>.bin" are controller firmware files (their Pl
 * from the manifest too, e.g. "firmware/1.bin 4"). Only top-level files and files in
 * "<base>/" next to a "<base>.bxx" are seen by the unit's STATUS.
 *
 * Usage (from the repo root, after mvn package):
 *   java -cp "stubs/target/classes:stubs/target/dependency/*" stubs.UpdateServer
 *        [-u <update folder, default stubs/updates>] [-ports <sender>,<controller>,<plain>]
 *        [-send '<XML element>']...
 *   e.g. -send '<MESSAGE/>' -send '<ENABLE Value="7"/>' -send '<COMMAND Value="2"/>'
 *        -send '<DELETE Name="model"/>' -send '<FORCE/>' -send '<GATHER/>'
 *        -send '<UPDATE Name="bad.txt" Pl="1" Csum="1">4142</UPDATE>'
 * From tests: new UpdateServer(dir).start(20178, 20180, 30902); once.add(xml); await("STATUS", ms);
 * sendAll(xml); close(). Binds to 127.0.0.1 only.
 */

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.*;

import net.n3.nanoxml.*;

public class UpdateServer {
    public final File dir;
    /** Messages sent once, after the first STATUS/STATUSV answer. */
    public final List<String> once = Collections.synchronizedList(new ArrayList<>());
    /** Every element received, in order. */
    public final List<IXMLElement> received = new ArrayList<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Session> sessions = Collections.synchronizedList(new ArrayList<>());

    public UpdateServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        File dir = new File("stubs/updates");
        int[] ports = {20178, 20180, 30902};
        List<String> send = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-u")) dir = new File(args[++i]);
            else if (args[i].equals("-ports")) {
                String[] p = args[++i].split(",");
                for (int k = 0; k < p.length; k++) ports[k] = Integer.parseInt(p[k]);
            } else if (args[i].equals("-send")) send.add(args[++i]);
            else {
                System.out.println("usage: UpdateServer [-u dir] [-ports s,c,p] [-send xml]...");
                return;
            }
        }
        UpdateServer s = new UpdateServer(dir);
        s.once.addAll(send);
        s.start(ports[0], ports[1], ports[2]);
        System.out.println("update server on 127.0.0.1:" + ports[0] + "," + ports[1] + "," + ports[2]
                + " (plain), folder " + dir);
        Thread.currentThread().join(); // the listeners are daemon threads
    }

    /** Listens on the ports (0 = not at all); sender and controller ports ciphered, the third plain. */
    public UpdateServer start(int sender, int controller, int plain) throws IOException {
        listen(sender, true);
        listen(controller, true);
        listen(plain, false);
        return this;
    }

    private void listen(int port, boolean cipher) throws IOException {
        if (port == 0) return;
        ServerSocket ss = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        servers.add(ss);
        daemon(() -> {
            try {
                while (true) {
                    Session s = new Session(ss.accept(), cipher);
                    sessions.add(s);
                    daemon(s::run);
                }
            } catch (IOException e) { /* closed */ }
        });
    }

    public void close() throws IOException {
        for (ServerSocket ss : servers) ss.close();
        synchronized (sessions) {
            for (Session s : sessions) s.socket.close();
        }
    }

    /** Sends a message to every open session. */
    public void sendAll(String xml) throws Exception {
        synchronized (sessions) {
            for (Session s : sessions) s.send(parse(xml));
        }
    }

    /** Waits for the next received element with this name (from the given index on); null on timeout. */
    public IXMLElement await(String name, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (received) {
            int seen = 0;
            while (true) {
                for (; seen < received.size(); seen++)
                    if (received.get(seen).getName().equals(name)) return received.remove(seen);
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
        }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    static IXMLElement parse(String xml) throws Exception {
        IXMLParser p = XMLParserFactory.createDefaultXMLParser();
        p.setReader(new StdXMLReader(new StringReader(xml)));
        return (IXMLElement) p.parse();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    /** Serial of a CONNECT Id: plain[i] = raw[i] ^ raw[i-1], raw[-1] = 0x32 (zero key table). */
    static int serial(String id) {
        int[] p = new int[64];
        int prev = 0x32;
        for (int i = 0; i < 62 && 2 * i + 2 <= id.length(); i++) {
            int raw = Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
            p[i] = raw ^ prev;
            prev = raw;
        }
        return p[4] << 24 | p[14] << 16 | p[8] << 8 | p[12];
    }

    Map<String, Integer> manifest() throws IOException {
        Map<String, Integer> m = new HashMap<>();
        File f = new File(dir, "manifest.txt");
        if (f.exists())
            for (String line : Files.readAllLines(f.toPath())) {
                String[] w = line.trim().split("\\s+");
                if (w.length == 2 && !w[0].startsWith("#")) m.put(w[0], Integer.parseInt(w[1]));
            }
        return m;
    }

    void files(File d, String prefix, List<String> out) {
        File[] fs = d.listFiles();
        if (fs == null) return;
        Arrays.sort(fs);
        for (File f : fs) {
            String rel = prefix + f.getName();
            if (f.isDirectory()) {
                if (!rel.equals("firmware")) files(f, rel + "/", out);
            } else if (!rel.equals("manifest.txt")) out.add(rel);
        }
    }

    /** The unit's FILE element for a relative path, from the STATUS DIR (RES of base.bxx for base/x). */
    static IXMLElement find(IXMLElement dirEl, String rel) {
        if (dirEl == null) return null;
        int slash = rel.indexOf('/');
        String first = slash < 0 ? rel : rel.substring(0, slash);
        for (int i = 0; i < dirEl.getChildrenCount(); i++) {
            IXMLElement f = dirEl.getChildAtIndex(i);
            if (slash < 0 && first.equals(f.getAttribute("Name", ""))) return f;
            if (slash >= 0 && (first + ".bxx").equals(f.getAttribute("Name", "")))
                return find(f.getFirstChildNamed("RES"), rel.substring(slash + 1));
        }
        return null;
    }

    class Session {
        final Socket socket;
        final BufferedReader in;
        final PrintWriter out;
        int serial;

        Session(Socket socket, boolean cipher) throws IOException {
            this.socket = socket;
            InputStream is = socket.getInputStream();
            OutputStream os = socket.getOutputStream();
            if (cipher) {
                is = new XorIn(is);
                os = new XorOut(os);
            }
            in = new BufferedReader(new InputStreamReader(is));
            out = new PrintWriter(os);
        }

        synchronized void send(IXMLElement e) throws IOException {
            new XMLWriter(out).write(e, false);
            out.println();
            out.println(":");
            out.flush();
            String c = e.getContent();
            System.out.println("-> " + e.getName() + " " + e.getAttributes()
                    + (c == null ? "" : " (" + c.length() / 2 + " bytes)"));
        }

        void run() {
            try {
                StringBuilder buf = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.startsWith(":")) {
                        buf.append(line).append('\n');
                        continue;
                    }
                    IXMLElement e = parse(buf.toString());
                    buf.setLength(0);
                    System.out.println("<- " + e.getName() + " " + e.getAttributes());
                    handle(e);
                    synchronized (received) {
                        received.add(e);
                        received.notifyAll();
                    }
                }
            } catch (Exception e) {
                System.out.println("session: " + e);
            }
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException e) { /* gone */ }
        }

        void handle(IXMLElement e) throws Exception {
            String name = e.getName();
            if (name.equals("CONNECT")) {
                serial = serial(e.getAttribute("Id", ""));
                System.out.println("   unit serial " + Integer.toHexString(serial));
                send(new XMLElement("PING"));
                daemon(() -> {
                    try {
                        while (!socket.isClosed()) {
                            Thread.sleep(30000);
                            send(new XMLElement("PING"));
                        }
                    } catch (Exception x) { /* gone */ }
                });
            } else if (name.equals("STATUS")) {
                Map<String, Integer> pl = manifest();
                List<String> rels = new ArrayList<>();
                files(dir, "", rels);
                int sent = 0;
                for (String rel : rels) {
                    byte[] data = Files.readAllBytes(new File(dir, rel).toPath());
                    int p = pl.getOrDefault(rel, 1);
                    IXMLElement have = find(e.getFirstChildNamed("DIR"), rel);
                    if (have != null && have.getAttribute("Pl", 0) == p
                            && have.getAttribute("Size", -1) == data.length) continue;
                    IXMLElement u = new XMLElement("UPDATE");
                    u.setAttribute("Name", rel);
                    if (rel.contains("/")) u.setAttribute("Mkdir", rel.substring(0, rel.lastIndexOf('/')));
                    u.setAttribute("Pl", "" + p);
                    u.setAttribute("Csum", "" + MakeUnit.crc(data, rel.contains(".bxx") ? 64 : 0, data.length));
                    u.setContent(hex(data));
                    send(u);
                    sent++;
                }
                accessKey();
                current("Files", sent + " file(s) sent");
                sendOnce();
            } else if (name.equals("STATUSV")) {
                String rel = "firmware/" + e.getAttribute("UnitType", "0") + ".bin";
                File fw = new File(dir, rel);
                int p = manifest().getOrDefault(rel, 1);
                accessKey();
                if (fw.exists() && e.getAttribute("Patchlevel", -1) != p) {
                    IXMLElement u = new XMLElement("UPDATE_FIRM");
                    u.setAttribute("Pl", "" + p);
                    u.setContent(hex(Files.readAllBytes(fw.toPath())));
                    send(u);
                } else
                    current("Firmware", e.getAttribute("Version", "?") + "." + e.getAttribute("SubVersion", "?")
                            + "." + e.getAttribute("Patchlevel", "?"));
                sendOnce();
            }
        }

        void accessKey() throws IOException {
            IXMLElement k = new XMLElement("ACCESS_KEY");
            k.setAttribute("Value", String.format("%08X", serial));
            send(k);
        }

        void current(String n, String d) throws IOException {
            IXMLElement c = new XMLElement("INFO_ISCURRENT");
            c.setAttribute("Name", n);
            c.setAttribute("Description", d);
            send(c);
        }

        void sendOnce() throws Exception {
            List<String> l;
            synchronized (once) {
                l = new ArrayList<>(once);
                once.clear();
            }
            for (String x : l) send(parse(x));
        }
    }

    /** Receiving side of the cipher: p = c ^ key[k]; key[k] = (key[k] ^ (p + 3)) & 0xFF. */
    public static class XorIn extends FilterInputStream {
        private final int[] key = new int[9];
        private int k;

        public XorIn(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int c = in.read();
            return c < 0 ? c : step(c);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = in.read(b, off, len);
            for (int i = 0; i < n; i++) b[off + i] = (byte) step(b[off + i] & 0xFF);
            return n;
        }

        private int step(int c) {
            int p = (c ^ key[k]) & 0xFF;
            key[k] = (key[k] ^ (p + 3)) & 0xFF;
            k = (k + 1) % 9;
            return p;
        }
    }

    /** Sending side of the cipher: c = p ^ key[k]; key[k] = (key[k] ^ (p + 3)) & 0xFF. */
    public static class XorOut extends FilterOutputStream {
        private final int[] key = new int[9];
        private int k;

        public XorOut(OutputStream out) {
            super(out);
        }

        @Override
        public void write(int p) throws IOException {
            p &= 0xFF;
            out.write(p ^ key[k]);
            key[k] = (key[k] ^ (p + 3)) & 0xFF;
            k = (k + 1) % 9;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            for (int i = 0; i < len; i++) write(b[off + i]);
        }
    }
}
