package obvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CMainClassTest {
    /** -l takes its language argument (the Getopt string), so all options parse up to -?. */
    @Test(timeout = 30000)
    public void optionsParseUpToUsage() throws Exception {
        // Runs in its own JVM, so the exit code and the complete output can be checked.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "obvador.CMainClass",
                "-s", "localhost", "-n", "-p", "-l", "de", "-?").redirectErrorStream(true).start();
        // readAllBytes returns only once the process closes its output.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        assertTrue(out, out.startsWith("Usage:") && !out.contains("Cannot evaluate"));
    }
}
