package obvador;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** Test helper: a StatusListener that records what the program shows, plus the test folder setup. */
class Recorder implements StatusListener {
    /**
     * StringBuffer, because listener calls come from program threads while the test thread reads
     * the log.
     */
    final StringBuffer log = new StringBuffer();
    volatile String message;
    volatile boolean busy, connected;

    public void setProgress(int p) {}
    public void setBusy(boolean b, int type) { busy = b; }
    public void appendLog(String m) { log.append("\n").append(m); }
    public void appendStatus(String m) { log.append(m); }
    public void setConnected(boolean c) { connected = c; }
    public void keepAlive() {}
    public void reset() {}
    public void showMessage(String m) { message = m; }

    boolean waitLog(String text, int times, long ms) {
        // A limit of -1 keeps trailing empty parts, so n occurrences always give n + 1 parts. For
        // example, "x" once at the very end gives 2 parts, which is > 1. The quote makes the text
        // match literally.
        return waitUntil(() -> log.toString().split(java.util.regex.Pattern.quote(text), -1).length > times, ms);
    }

    static boolean waitUntil(BooleanSupplier c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            // An interrupt ends the wait as a failure.
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
        return true;
    }

    /** Working folder (surefire's target/test-run): English texts from run/lang.xml and the given config.xml. */
    static void setUpFolder(String config) throws Exception {
        // Relative to the working folder, two levels up to the repository's run folder.
        Files.copy(Paths.get("../../run/lang.xml"), Paths.get("lang.xml"), StandardCopyOption.REPLACE_EXISTING);
        Files.write(Paths.get("config.xml"), config.getBytes());
        Messages.getInstance().loadLanguage("en");
    }

    static void deleteAll(File f) {
        File[] fs = f.listFiles();
        // listFiles is null for a plain or missing file, which ends the recursion.
        if (fs != null) for (File c : fs) deleteAll(c);
        f.delete();
    }

    static File write(File f, byte[] b) throws Exception {
        // Creates missing parent folders, such as firmware/ for firmware/1.bin.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
        return f;
    }
}
