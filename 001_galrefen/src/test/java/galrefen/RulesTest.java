package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * The rules the jobs rest on: parameter clamping, the edit password check and the configuration
 * language check (LCSUM).
 */
public class RulesTest {

  /**
   * The folder is shared by the whole class, so each call to start overwrites the same config.xml.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Register 10 has its own range of 0..100, while 11 and 12 have none, so the default range
   * applies to them.
   */
  static final String PARAMS = "<PARAMETER><PAR Id='10' Symbol='GAIN' Value='50' Minimum='0' Maximum='100'/>"
      + "<PAR Id='11' Value='3' ReadOnSave='false'/><PAR Id='12' Value='1' SetOnLoad='false'/>"
      + "<PAR Id='996'/><PAR Id='997'/><PAR Id='998'/><PAR Id='999'/></PARAMETER>";

  @Before
  public void registers() throws Exception {
    // The register table is static and would otherwise still hold registers loaded by other test
    // classes.
    Parameter.parameters.clear();
    Parameter.loadAll(WidgetParameterTest.xml(PARAMS));
  }

  @After
  public void english() {
    // The default locale and languageCsum are JVM-wide and start changes both, so they are reset
    // to keep later tests in English.
    Locale.setDefault(Locale.ENGLISH);
    CMainClass.languageCsum = 0;
  }

  @Test
  public void valuesAreClampedToMinimumAndMaximum() throws Exception {
    // 150 is above register 10's Maximum of 100.
    AdjustmentParameter high = new AdjustmentParameter(1, 10, 150.0);
    Parameter.dispatch(high);
    assertEquals(100, Parameter.findById(10).value);
    // the clamped value is written back into the message the listeners get
    assertEquals(100, high.getValueRounded());
    Parameter.dispatch(new AdjustmentParameter(1, 10, -5.0));
    assertEquals(0, Parameter.findById(10).value);
    // without Minimum/Maximum the range is -127..127
    Parameter.dispatch(new AdjustmentParameter(1, 11, 200.0));
    assertEquals(127, Parameter.findById(11).value);
    // a message for an unknown register is dropped
    Parameter.dispatch(new AdjustmentParameter(1, 4711, 1.0));
    assertEquals(null, Parameter.findById(4711));
  }

  @Test(timeout = 20000)
  public void thePasswordCheckTakesOnlyTheDecodedPassword() throws Exception {
    IXMLElement password = new XMLElement("PASSWORD");
    // The dialog gets the encoded form, as the configuration stores it.
    password.setAttribute("Value", CMainClass.codec.encode("secret12345"));
    // the stored value itself is refused
    for (final String entry : new String[] { password.getAttribute("Value", ""), "secret12345" }) {
      final PasswordPromptDialog d = new PasswordPromptDialog(password);
      d.passwordField.setText(entry);
      JobsTest.later(() -> new PasswordCheckListener(d).actionPerformed(null));
      if (entry.equals("secret12345")) {
        // An empty task on the event thread waits until the queued check has run.
        JobsTest.edt(() -> {});
        assertTrue(d.accepted);
      } else {
        // A refusal shows a modal "Achtung" box, which has to be closed before the listener
        // returns and d.accepted can be read.
        JobsTest.close(JobsTest.window(JDialog.class, "Achtung"));
        JobsTest.edt(() -> {});
        assertFalse(d.accepted);
      }
    }
  }

  /** As main does: the serial link first, then the frame. */
  static CMainFrame frame() {
    // The link is made only when none exists, so repeated frames share one.
    if (UsbSerialLink.getInstance() == null)
      new UsbSerialLink();
    return new CMainFrame();
  }

  /** Builds a frame from a configuration with LCSUM; returns the exit status it asked for, or -1. */
  static int start(String language, int csum, String sums) throws Exception {
    FileWriter w = new FileWriter(new File(tmp.getRoot(), "config.xml"));
    w.write("<ROOT>" + PARAMS + "<UI_OBJECT Type='Panel' Name='Main'><COLOR rgb='#d0d0d0'/></UI_OBJECT>"
        + "<LCSUM>" + sums + "</LCSUM></ROOT>");
    w.close();
    Parameter.parameters.clear();
    CMainClass.dataDir = tmp.getRoot().getPath();
    CMainClass.configPath = null;
    Locale.setDefault(new Locale(language));
    // as LocalizedText.loadLanguage sets it from the language file
    CMainClass.languageCsum = csum;
    // The security manager records an exit request instead of ending the test JVM, and the status
    // stays -1 if no exit is asked for.
    JobsTest.NoExit noExit = new JobsTest.NoExit();
    System.setSecurityManager(noExit);
    try {
      final CMainFrame[] frame = new CMainFrame[1];
      JobsTest.later(() -> frame[0] = frame());
      // Waits up to 100 × 50 ms = 5 s for the frame and closes any message box meanwhile, since a
      // modal box would keep frame() from returning.
      for (int i = 0; i < 100 && frame[0] == null; i++) {
        for (java.awt.Window d : java.awt.Window.getWindows())
          if (d instanceof JDialog && d.isShowing() && JobsTest.find((JDialog) d, javax.swing.JOptionPane.class, null) != null)
            JobsTest.close(d);
        Thread.sleep(50);
      }
      JobsTest.close(frame[0]);
    } finally {
      // This is cleared in finally, so a failed start does not leave exits blocked for the rest of
      // the run.
      System.setSecurityManager(null);
    }
    return noExit.status;
  }

  @Test(timeout = 30000)
  public void theLanguageCheckEndsTheProgramOnAForeignLanguageFile() throws Exception {
    assertEquals(-1, start("de", 1234, "<SUM Lang='DE' Value='1234'/><SUM Lang='FR' Value='7'/>"));
    // languageSums is keyed by each SUM's Lang attribute.
    assertEquals(1234, CMainClass.languageSums.get("DE"));
    // a German language file with another checksum: "Corrupt File!!!", then exit
    assertEquals(0, start("de", 999, "<SUM Lang='DE' Value='1234'/>"));
    // English needs no language file and always passes
    assertEquals(-1, start("en", 0, "<SUM Lang='DE' Value='1234'/>"));
  }

  @Test
  public void widgetsWithoutAColorElementLoadTheirOtherSettings() throws Exception {
    // a channel selector whose channel registers are not defined
    ChannelComboBox combo = (ChannelComboBox) EditorPanel.createWidget(new JPanel(), WidgetParameterTest.xml(
        "<UI_OBJECT Type='Combo'><SETTINGS ChannelSelector='1'/><ITEMS><ITEM Name='Off' Value='0'/>"
        + "<ITEM Name='On' Value='1'/></ITEMS><TOOLTIP Value='Mode'/></UI_OBJECT>"));
    assertEquals(2, combo.getItemCount());
    assertEquals("Mode", combo.getToolTipText());
    SwitchImageLabel image = (SwitchImageLabel) EditorPanel.createWidget(new JPanel(), WidgetParameterTest.xml(
        "<UI_OBJECT Type='SwitchImage'><ITEMS><ITEM Value='1' Path='images/sample.png'/></ITEMS>"
        + "<TOOLTIP Value='Switch'/></UI_OBJECT>"));
    assertEquals(1, image.getItems().size());
    assertEquals("Switch", image.getToolTipText());
    MultiFieldWidget text = (MultiFieldWidget) EditorPanel.createWidget(new JPanel(), WidgetParameterTest.xml(
        "<UI_OBJECT Type='MultiField'><FONT Name='Dialog' Style='1' Size='17'/><TEXT Value='Hello'/></UI_OBJECT>"));
    assertEquals("Hello", text.textPane.getText());
    assertEquals(17, text.textPane.getFont().getSize());
    // the font chosen in the settings dialog is the text's, and is saved
    text.setContentFont(new Font("Dialog", Font.PLAIN, 23));
    assertEquals(23, text.getContentFont().getSize());
    assertEquals(23, text.getXml().getFirstChildNamed("FONT").getAttribute("Size", 0));
  }
}
