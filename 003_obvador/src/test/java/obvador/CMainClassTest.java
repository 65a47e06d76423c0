package obvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CMainClassTest {
    /** -l picks the lang.xml language for the window the start opens. */
    @Test(timeout = 30000)
    public void startLoadsChosenLanguageAndOpensWindow() throws Exception {
        // Starts the program in this JVM. The expected texts come from the language chosen with
        // -l.
        TestProgram.start();
        assertEquals("Geräte-Manager 1.3", MainWindow.instance.getTitle());
        assertEquals("Abbrechen", Messages.get("CANCEL"));
        assertTrue(MainWindow.instance.isVisible());
    }

    /** A wrong option prints the usage and ends the program before any window. */
    @Test(timeout = 30000)
    public void wrongOptionPrintsUsage() throws Exception {
        // A separate JVM is needed because the wrong option ends the program. Headless mode keeps
        // any window from opening.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        File out = File.createTempFile("usage", ".txt");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp", cp,
                "obvador.CMainClass", "-x").redirectErrorStream(true).redirectOutput(out).start();
        assertTrue(p.waitFor(20, TimeUnit.SECONDS));
        String text = new String(Files.readAllBytes(out.toPath()));
        out.delete();
        // A wrong option still exits with code 0.
        assertEquals(0, p.exitValue());
        assertTrue(text, text.contains("invalid option -- x") && text.contains("-n  Do not do a file integrity check"));
    }
}
