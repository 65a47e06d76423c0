package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start job: main with a parameter file builds the frame from dataDir's config.xml and
 * dispatches the file's values.
 */
public class CMainClassTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  static File write(String name, String text) throws IOException {
    File f = new File(tmp.getRoot(), name);
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  @BeforeClass
  public static void start() throws Exception {
    write("config.xml", "<ROOT Version='5.0' W='640' H='400'><PARAMETER>"
        + "<PAR Id='10' Symbol='GAIN' Value='1' Minimum='0' Maximum='100'/>"
        + "<PAR Id='20' Value='1' Minimum='0' Maximum='100' SetOnLoad='false'/>"
        + "<PAR Id='996' Symbol='A'/><PAR Id='997' Symbol='TAB'/><PAR Id='998' Symbol='REF'/><PAR Id='999' Symbol='CON'/>"
        + "</PARAMETER><UI_OBJECT Type='Panel' Name='Main'><COLOR rgb='#d0d0d0'/>"
        + "<UI_OBJECT Type='Label'><POSITION x='10' y='10' Width='60' Height='20'/><COLOR rgb='#ffffff'/>"
        + "<PARAMETER><EINGANG><FORMEL Berechnung='R10 + 1' Register='0'/></EINGANG><AUSGANG/></PARAMETER>"
        + "</UI_OBJECT></UI_OBJECT></ROOT>");
    File params = write("params.xml",
        "<ROOT><VALUE Register='10' Value='42'/><VALUE Register='20' Value='7'/><VALUE Register='55' Value='3'/></ROOT>");
    // The parameter registry is static and shared by every test in the JVM, so it is emptied
    // before main loads config.xml into it.
    Parameter.parameters.clear();
    // dataDir must be set before main runs, because main reads config.xml from it.
    CMainClass.dataDir = tmp.getRoot().getPath();
    CMainClass.main(new String[] { params.getPath() });
    // main builds the frame on the event thread (a blocking error dialog would leave it null)
    for (int i = 0; i < 200 && CMainClass.mainFrame == null; i++)
      Thread.sleep(100);
    // The empty task runs only after everything main queued on the event thread, so the frame is
    // complete before any test looks at it.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
  }

  @Test(timeout = 20000)
  public void mainBuildsTheFrameAndDispatchesTheParameterFile() throws Exception {
    CMainFrame frame = CMainClass.mainFrame;
    assertTrue(frame.isVisible());
    assertTrue(frame.getTitle().endsWith("params.xml ]"));
    assertEquals("Main", frame.tabbedPane.getTitleAt(0));
    assertEquals(42, Parameter.findById(10).value);
    // only SetOnLoad parameters take the file's value
    assertEquals(1, Parameter.findById(20).value);
    ContainerPanel tab = (ContainerPanel) ((JScrollPane) frame.tabbedPane.getComponentAt(0)).getViewport().getComponent(0);
    // The label's formula R10 + 1 gives 42 + 1 = 43 once the parameter file has been dispatched.
    assertEquals("43", ((ShapeButton) tab.getComponent(0)).getText());
  }

  @Test(timeout = 20000)
  public void connectEntryWithAnotherValueLeavesTheLinkQueue() throws Exception {
    for (int i = 0; i < 100 && !RegistrationDialog.shown; i++)
      Thread.sleep(100);
    // pending is private, so it is read by reflection. The same Vector object is then polled until
    // the link has emptied it.
    java.lang.reflect.Field field = UsbSerialLink.class.getDeclaredField("pending");
    field.setAccessible(true);
    java.util.Vector pending = (java.util.Vector) field.get(UsbSerialLink.getInstance());
    // Source 1 is no widget's serial, since serials start above 100000, so no widget ignores these
    // messages as its own.
    Parameter.dispatch(new AdjustmentParameter(1, 999, 0.0));
    Parameter.dispatch(new AdjustmentParameter(1, 999, 1.0));
    for (int i = 0; i < 100 && !pending.isEmpty(); i++)
      Thread.sleep(100);
    assertTrue(pending.toString(), pending.isEmpty());
  }
}
