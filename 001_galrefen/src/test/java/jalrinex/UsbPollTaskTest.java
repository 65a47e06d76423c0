package jalrinex;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UsbPollTaskTest {
  // Die Abfrage findet das Device des Stand-ins, öffnet es und schreibt "C\n\r" (3 Bytes)
  @Test
  public void pollLoopOpensDeviceAndWritesC() throws Exception {
    PrintStream console = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The task reports only on System.out, and autoflush makes each line visible to the waiting
    // loop at once.
    System.setOut(new PrintStream(out, true));
    try {
      Thread poll = new Thread(new UsbPollTask());
      // As a daemon, the poll thread cannot keep the JVM alive after the test.
      poll.setDaemon(true);
      poll.start();
      // Waits up to 50 × 100 ms = 5 s for the error line that ends one write.
      for (int i = 0; i < 50 && !out.toString().contains("Write Err="); i++)
        Thread.sleep(100);
    } finally {
      System.setOut(console);
    }
    String log = out.toString();
    assertTrue(log, log.contains("Anz Devices:1"));
    assertTrue(log, log.contains("Open=true"));
    assertTrue(log, log.contains("Write: erg=3"));
    assertTrue(log, log.contains("Write Err=0"));
  }
}
