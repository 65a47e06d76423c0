package obvador;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.FileAgent;
import stubs.UpdateServer;

/**
 * Starts the program once per test run as a user does, in target/ (the tests' working folder):
 * config.xml with the unit paths unit1/ and unit2/, lang.xml from run/, option -l de, the update
 * server stand-in (stubs/updates) and the helper file agent stand-in serving vm/ as XX:/.
 */
final class TestProgram {
    static UpdateServer server;

    static synchronized void start() throws Exception {
        // Runs once per test run; every later call returns here once the server is set.
        if (server != null)
            return;
        // Removes what a previous run left behind so each run starts with empty folders.
        for (String d : new String[] {"unit1", "unit2", "vm"})
            delete(new File(d));
        new File("vm").mkdirs();
        Files.write(new File("config.xml").toPath(), "<CONFIG><PATH>unit1/</PATH><PATH>unit2/</PATH></CONFIG>".getBytes());
        Files.copy(new File("../run/lang.xml").toPath(), new File("lang.xml").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = new UpdateServer(new File("../../stubs/updates")).start(20178, 20180, 0);
        CMainClass.main(new String[] {"-l", "de"});
        // main only queues the window on the event thread, so this waits until the controller
        // exists.
        waitFor(() -> MainWindow.controller != null, 10000);
        Thread agent = new Thread(new FileAgent(new File("vm")));
        agent.setDaemon(true);
        agent.start();
        // The file agent starts only after the window is up; XX: paths work only once this
        // connection is set.
        waitFor(() -> ConnectionListener.getInstance().connection != null, 10000);
    }

    /**
     * Polls every 100 ms and throws AssertionError once ms has passed. The condition is checked at
     * least once, even with ms 0.
     */
    static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(100);
        }
    }

    /**
     * Returns "" on any failure, including a missing file. ISO-8859-1 maps each byte to exactly
     * one char.
     */
    static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Deletes children first, because File.delete does not remove a folder that still has entries.
     * A missing path does nothing.
     */
    static void delete(File f) {
        File[] sub = f.listFiles();
        if (sub != null)
            for (File s : sub)
                delete(s);
        f.delete();
    }
}
