package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.n3.nanoxml.IXMLElement;
import util.xml.Message;

/**
 * The jobs of the main window with the shipped data folder (the tests run in run/, as the start
 * command does): menus, bank files, event log, edit mode, settings, plugins and the serial link.
 */
public class JobsTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  static CMainFrame frame;

  /**
   * Unlike Runnable, run may throw checked exceptions.
   */
  interface Job { void run() throws Exception; }

  /**
   * Any Exception, runtime ones included, is carried back and rethrown on the test thread. An
   * AssertionError is an Error, not an Exception, so invokeAndWait wraps it in
   * InvocationTargetException instead.
   */
  static void edt(final Job job) throws Exception {
    final Exception[] error = new Exception[1];
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {
      try { job.run(); } catch (Exception e) { error[0] = e; } } });
    if (error[0] != null)
      throw error[0];
  }

  /** Starts the job on the event thread without waiting (it may open a modal dialog). */
  static void later(final Job job) {
    // An exception here ends up on the event thread's uncaught handler, not in the test.
    SwingUtilities.invokeLater(new Runnable() { public void run() {
      try { job.run(); } catch (Exception e) { throw new RuntimeException(e); } } });
  }

  /** The first shown window of the type whose title starts with title (null: any). */
  static <T extends Window> T window(Class<T> type, String title) throws Exception {
    // The loop polls 100 times 50 ms, so it waits up to 5 s before failing.
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows())
        if (type.isInstance(w) && w.isShowing() && (title == null
            || (w instanceof java.awt.Dialog && ((java.awt.Dialog) w).getTitle().startsWith(title))))
          return type.cast(w);
      Thread.sleep(50);
    }
    throw new AssertionError("no window " + type.getSimpleName() + " " + title);
  }

  static void close(final Window w) throws Exception {
    edt(() -> w.dispose());
  }

  static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component child : c.getComponents()) {
      // When text is given, the match is cast to AbstractButton, so type must then be a button
      // type. The search is depth first and returns the first match.
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
        return type.cast(child);
      if (child instanceof Container) {
        T found = find((Container) child, type, text);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /** The file chooser of the shown dialog that holds one. */
  static JFileChooser chooser() throws Exception {
    // The loop polls for up to 5 s, like window.
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JFileChooser.class, null) != null)
          return find((JDialog) w, JFileChooser.class, null);
      Thread.sleep(50);
    }
    throw new AssertionError("no file chooser");
  }

  /** Runs the job, then picks file in the file chooser it opens. */
  static void choose(Job job, final File file) throws Exception {
    later(job);
    final JFileChooser fc = chooser();
    edt(() -> { fc.setSelectedFile(file); fc.approveSelection(); });
    // The empty task lets the work queued by the closing chooser finish before the caller checks
    // its result.
    edt(() -> {});
  }

  static JMenuItem item(int menu, int item) {
    return frame.getJMenuBar().getMenu(menu).getItem(item);
  }

  static ContainerPanel tab(int i) {
    // Each tab holds a JScrollPane whose view is the ContainerPanel.
    return (ContainerPanel) ((JScrollPane) frame.tabbedPane.getComponentAt(i)).getViewport().getComponent(0);
  }

  /**
   * waitFor gives up silently after 5 s, so a missing file then fails at the read that follows.
   */
  static void waitFor(File f) throws Exception {
    for (int i = 0; i < 100 && !f.exists(); i++)
      Thread.sleep(50);
  }

  /** Stops System.exit and keeps its status. */
  static class NoExit extends SecurityManager {
    int status = -1;
    public void checkPermission(Permission p) {}
    /**
     * Throwing stops the exit. checkPermission allows everything else, including the later
     * setSecurityManager(null).
     */
    public void checkExit(int s) { status = s; throw new SecurityException("exit " + s); }
  }

  @BeforeClass
  public static void start() throws Exception {
    // MouseEvent is initialised before a window exists (its class init can deadlock with X events)
    new MouseEvent(new javax.swing.JPanel(), MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false);
    // the data folder is copied, so the jobs write into the copy; relative files (errors.xml) are
    // read from run/ itself
    for (String name : new String[] { "config.xml", "errors.xml", "params.xml", "plugins/demo.sec" }) {
      new File(tmp.getRoot(), name).getParentFile().mkdirs();
      // Files.copy fails if the target exists, which the TemporaryFolder, fresh for each class,
      // rules out. The sources are resolved against the working directory.
      Files.copy(new File(name).toPath(), new File(tmp.getRoot(), name).toPath());
    }
    // The registry is static and shared with other test classes in the JVM, so it is emptied
    // before the frame loads the copied configuration.
    Parameter.parameters.clear();
    CMainClass.dataDir = tmp.getRoot().getPath();
    CMainClass.configPath = null;
    edt(() -> { frame = RulesTest.frame(); frame.setVisible(true); });
  }

  @Test(timeout = 20000)
  public void startShowsTheShippedPanelAndThePluginMenu() throws Exception {
    assertEquals("Main", frame.tabbedPane.getTitleAt(0));
    assertEquals("Setup", frame.tabbedPane.getTitleAt(1));
    // the plugin's page is appended and its menu item selects it; Home goes back
    assertEquals("Plugin Page", frame.tabbedPane.getTitleAt(2));
    assertEquals("Plugins", frame.getJMenuBar().getMenu(4).getText());
    edt(() -> item(4, 2).doClick());
    assertEquals(2, frame.tabbedPane.getSelectedIndex());
    edt(() -> item(4, 0).doClick());
    assertEquals(0, frame.tabbedPane.getSelectedIndex());
  }

  @Test(timeout = 20000)
  public void sliderAndComboChangeTheLabelThroughTheFormulas() throws Exception {
    final Component[] w = tab(0).getComponents();
    // This test relies on the order of the shipped tab 0: the slider at index 0, the label at 1,
    // the combo box at 2. The combo box's value 90 is also written back to the slider.
    edt(() -> ((RegisterSlider) w[0]).setValue(70));
    assertEquals(70, Parameter.findByName("GAIN").value);
    assertEquals("70", ((ShapeButton) w[1]).getText());
    edt(() -> ((JComboBox) w[2]).setSelectedIndex(1));
    assertEquals("90", ((ShapeButton) w[1]).getText());
    assertEquals(90, ((RegisterSlider) w[0]).getValue());
  }

  @Test(timeout = 30000)
  public void parameterAndBankFilesAreSavedAndLoadedBack() throws Exception {
    final File bank = new File(tmp.getRoot(), "bank.xml");
    // Source 1 is no widget's serial, since serials start above 100000, so every bound widget
    // reacts.
    Parameter.dispatch(new AdjustmentParameter(1, 10, 33.0));
    // Parameter > Save ...
    choose(() -> item(1, 1).doClick(), bank);
    assertTrue(Files.readString(bank.toPath()).contains("<VALUE Register=\"10\" Value=\"33\"/>"));
    // toolbar Load with the shipped parameter file, then Parameter > Load ... with the saved bank
    final AbstractButton load = find(frame.getContentPane(), AbstractButton.class, "Load");
    // The relative file resolves in run/, and the shipped parameter file sets register 10 to 75.
    choose(() -> load.doClick(), new File("params.xml"));
    assertEquals(75, Parameter.findById(10).value);
    choose(() -> item(1, 0).doClick(), bank);
    assertEquals(33, Parameter.findById(10).value);
    // toolbar Save writes the same bank
    final File bank2 = new File(tmp.getRoot(), "bank2.xml");
    final AbstractButton save = find(frame.getContentPane(), AbstractButton.class, "Save");
    choose(() -> save.doClick(), bank2);
    // Equal contents show that the toolbar and the menu write the same bank.
    assertEquals(Files.readString(bank.toPath()), Files.readString(bank2.toPath()));
  }

  @Test(timeout = 20000)
  public void infoShowsTheAboutDialog() throws Exception {
    // The dialog is modal, so it is opened with later. Waiting on the event thread would block
    // until the dialog was closed.
    later(() -> item(3, 0).doClick());
    AboutDialog about = window(AboutDialog.class, "Info");
    assertTrue(about.isModal());
    close(about);
  }

  @Test(timeout = 30000)
  public void eventLogRequestsListsAndSavesTheEntries() throws Exception {
    later(() -> item(3, 1).doClick());
    final EventLogDialog log = window(EventLogDialog.class, "Event Log");
    edt(() -> find(log, AbstractButton.class, "Get 100 Entries").doClick());
    assertEquals(0x3F, Parameter.findByName("SP_MI_COMMAND").value);
    // the buttons come back after a second without log values
    for (int i = 0; i < 100 && !find(log, AbstractButton.class, "Get All Entries").isEnabled(); i++)
      Thread.sleep(50);
    edt(() -> find(log, AbstractButton.class, "Get All Entries").doClick());
    assertEquals(0x40, Parameter.findByName("SP_MI_COMMAND").value);
    // the unit answers with ST_LOGFILE values
    final int id = Parameter.findByName("ST_LOGFILE").id;
    // Both values are dispatched in one task on the event thread. The rows keep their arrival
    // order, and the texts come from the copied data.
    edt(() -> {
      Parameter.dispatch(new AdjustmentParameter(1, id, 14.0));
      Parameter.dispatch(new AdjustmentParameter(1, id, 30.0)); });
    assertEquals(2, log.table.getRowCount());
    assertEquals("Power on", log.table.getValueAt(0, 3));
    assertEquals("Sensor fault", log.table.getValueAt(1, 3));
    // Save Log proposes log-<serial>-<date>.log
    for (int i = 0; i < 100 && !find(log, AbstractButton.class, "Save Log").isEnabled(); i++)
      Thread.sleep(50);
    later(() -> find(log, AbstractButton.class, "Save Log").doClick());
    final JFileChooser fc = chooser();
    final File file = new File(tmp.getRoot(), fc.getSelectedFile().getName());
    assertTrue(file.getName().matches("log-00000000-.*\\.log"));
    edt(() -> { fc.setSelectedFile(file); fc.approveSelection(); });
    // The file appears before its content is complete, so the event thread is flushed again before
    // reading.
    waitFor(file);
    // the log is written on the event thread once the chooser has closed
    edt(() -> {});
    String text = Files.readString(file.toPath());
    assertTrue(text, text.contains("Info     0:00   Power on") && text.contains("Critical 0:01   Sensor fault"));
    close(log);
  }

  @Test(timeout = 30000)
  public void editModeAsksTheDefaultPasswordAndRefusesAWrongOne() throws Exception {
    final java.awt.event.ActionListener altE = frame.getJMenuBar().getActionForKeyStroke(
        KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_MASK));
    // The order matters: the wrong password must leave edit mode off, and only then does the
    // second entry turn it on.
    for (final String password : new String[] { "wrong", "ups..." }) {
      later(() -> altE.actionPerformed(null));
      final PasswordPromptDialog d = window(PasswordPromptDialog.class, null);
      later(() -> { d.passwordField.setText(password); d.passwordField.postActionEvent(); });
      if (password.equals("wrong")) {
        // A refused password shows a warning dialog, which has to be closed before the next prompt
        // can appear.
        close(window(JDialog.class, "Achtung"));
        edt(() -> {});
        assertFalse(frame.editing || frame.settingsMenu.isVisible());
      }
    }
    edt(() -> {});
    assertTrue(frame.editing && frame.settingsMenu.isVisible() && frame.saveConfigButton.isVisible());
    // Alt+E again leaves edit mode without asking
    edt(() -> altE.actionPerformed(null));
    assertFalse(frame.editing || frame.settingsMenu.isVisible());
  }

  @Test(timeout = 20000)
  public void panelSettingsAddsMovesAndDeletesTabs() throws Exception {
    later(() -> item(2, 0).doClick());
    final ManagePanelsDialog d = window(ManagePanelsDialog.class, null);
    final int tabs = frame.tabbedPane.getTabCount();
    assertEquals(tabs, d.table.getRowCount());
    edt(() -> {
      d.addPanel();
      d.table.setRowSelectionInterval(tabs, tabs);
      d.moveUp(); });
    // The new tab is appended at index tabs, and moveUp shifts it to tabs - 1. With 3 tabs it goes
    // from 3 to 2.
    assertEquals("Neu", frame.tabbedPane.getTitleAt(tabs - 1));
    // Alt+E switches the new tab with the others (the password was given: passwordAccepted)
    final java.awt.event.ActionListener altE = frame.getJMenuBar().getActionForKeyStroke(
        KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_MASK));
    // Both flags are saved and restored, because the other tests share this frame.
    final boolean editing = frame.editing, dirty = frame.passwordAccepted;
    frame.passwordAccepted = true;
    edt(() -> altE.actionPerformed(null));
    assertEquals(!editing, frame.editing);
    edt(() -> altE.actionPerformed(null));
    assertEquals(editing, frame.editing);
    frame.passwordAccepted = dirty;
    // Deleting the row at tabs - 1 removes the new tab and brings the count back to tabs.
    edt(() -> { d.table.setRowSelectionInterval(tabs - 1, tabs - 1); d.deletePanel(); });
    assertEquals(tabs, frame.tabbedPane.getTabCount());
    assertFalse(frame.tabbedPane.indexOfTab("Neu") >= 0);
    close(d);
  }

  @Test(timeout = 20000)
  public void parameterSettingsListsEveryParameter() throws Exception {
    later(() -> item(2, 2).doClick());
    ParametersDialog d = window(ParametersDialog.class, null);
    assertEquals(13, d.table.getColumnCount());
    assertEquals(Parameter.parameters.size(), d.table.getRowCount());
    // GAIN in the first row depends on the parameter order in the shipped config.xml.
    assertEquals("GAIN", d.table.getValueAt(0, 2));
    close(d);
  }

  @Test(timeout = 20000)
  public void changePasswordStoresTheEncodedPassword() throws Exception {
    later(() -> item(2, 4).doClick());
    final PasswordDialog d = window(PasswordDialog.class, null);
    final javax.swing.JPasswordField[] f = { find(d, javax.swing.JPasswordField.class, null), null };
    edt(() -> {
      f[1] = (javax.swing.JPasswordField) f[0].getParent().getComponent(3);
      f[0].setText("secret12345");
      f[1].setText("secret12345");
      find(d, AbstractButton.class, "Ok").doClick(); });
    // The stored value must decode back to the typed text and must not equal it in plain form.
    assertEquals("secret12345", CMainClass.codec.decode(frame.password.getAttribute("Value", "")));
    assertFalse(frame.password.getAttribute("Value", "").equals("secret12345"));
    // The other tests share frame, so the attribute is set back here.
    frame.password.setAttribute("Value", "ups...");
  }

  @Test(timeout = 20000)
  public void saveConfigurationAndAStartWithOnlyTheSecFile() throws Exception {
    Parameter.dispatch(new AdjustmentParameter(1, 10, 44.0));
    edt(() -> frame.saveConfigButton.doClick());
    File plain = new File(tmp.getRoot(), "config.xml");
    // plugin tabs are not saved
    assertEquals(2, Message.read(plain).getChildrenNamed("UI_OBJECT").size());
    assertTrue(plain.delete());
    // Constructing a new CMainFrame refills the static registry, so the registry is saved here and
    // restored in finally.
    java.util.Vector shown = new java.util.Vector(Parameter.parameters);
    Parameter.parameters.clear();
    final CMainFrame[] second = new CMainFrame[1];
    edt(() -> second[0] = new CMainFrame());
    try {
      assertEquals("Main", second[0].tabbedPane.getTitleAt(0));
      // With config.xml deleted, the second frame reads only the .sec file, and register 10 still
      // holds the 44 saved above.
      assertEquals(44, Parameter.findById(10).value);
    } finally {
      close(second[0]);
      Parameter.parameters.clear();
      Parameter.parameters.addAll(shown);
    }
  }

  /** A mouse press or drag on the panel; returns the context menu a right press opens. */
  static JPopupMenu mouse(final Component p, final int id, final int button, final int x, final int y)
      throws Exception {
    // The button mask is passed as the event's modifiers, and popupTrigger is false, so the
    // panel's own press handling opens the context menu. The first element of the selected path is
    // that menu.
    edt(() -> p.dispatchEvent(new MouseEvent(p, id, 0, button, x, y, 1, false)));
    MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
    return path.length > 0 ? (JPopupMenu) path[0] : null;
  }

  static void click(final JMenuItem item) throws Exception {
    edt(() -> item.doClick());
  }

  @Test(timeout = 30000)
  public void designModeAddsEveryWidgetKindMovesResizesCopiesAndCuts() throws Exception {
    final ContainerPanel p = tab(1);
    edt(() -> { frame.tabbedPane.setSelectedIndex(1); p.setEditable(true); });
    int kinds = find(mouse(p, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 10, 10), JMenu.class, "New").getItemCount();
    // Widgets are placed 10 to a row, 90 px apart, with rows 200 px apart. Entry 13 goes to 280,
    // 210.
    for (int i = 0; i < kinds; i++)
      click(find(mouse(p, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 10 + 90 * (i % 10), 10 + 200 * (i / 10)),
          JMenu.class, "New").getItem(i));
    Set<String> types = new HashSet<String>();
    for (Component c : p.getComponents())
      types.add(((XmlPersistable) c).getXml().getAttribute("Type", ""));
    // A set as large as the entry count shows that every entry created a widget of a different
    // Type.
    assertEquals(kinds, types.size());
    assertEquals(21, kinds);

    // drag the slider by 50,30 on the 5 pixel grid, then drag its lower right corner
    Component slider = p.getComponent(0);
    Rectangle b = slider.getBounds();
    mouse(p, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, b.x + 5, b.y + 5);
    mouse(p, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_MASK, b.x + 55, b.y + 35);
    // The 50, 30 offset is a multiple of the 5 pixel grid, so the move is not rounded.
    assertEquals(new Rectangle(b.x + 50, b.y + 30, b.width, b.height), slider.getBounds());
    b = slider.getBounds();
    // The press lands 5 px inside the lower right corner, and the drag of 40, 20 grows the size by
    // exactly that.
    mouse(p, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, b.x + b.width - 5, b.y + b.height - 5);
    mouse(p, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_MASK, b.x + b.width + 35, b.y + b.height + 15);
    assertEquals(new Dimension(b.width + 40, b.height + 20), slider.getSize());

    // Copy the slider, Paste it at another place, Cut the copy
    click(find(mouse(p, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, b.x + 10, b.y + 10), JMenuItem.class, "Copy"));
    // Copy goes through clipbrd.xml in the data folder.
    assertTrue(new File(tmp.getRoot(), "clipbrd.xml").exists());
    click(find(mouse(p, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 900, 500), JMenuItem.class, "Paste"));
    assertEquals(kinds + 1, p.getComponentCount());
    // The copy is pasted at 900, 500, so 905, 505 lies inside it.
    assertTrue(p.getComponentAt(905, 505) instanceof RegisterSlider);
    click(find(mouse(p, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 905, 505), JMenuItem.class, "Cut"));
    assertEquals(kinds, p.getComponentCount());
    edt(() -> { p.setEditable(false); frame.tabbedPane.setSelectedIndex(0); });
  }

  @Test(timeout = 30000)
  public void calculationAndSettingsEditTheSelectedWidget() throws Exception {
    final ContainerPanel p = tab(0);
    final ShapeButton label = (ShapeButton) p.getComponent(1);
    Point at = new Point(label.getX() + 5, label.getY() + 5);
    edt(() -> { frame.tabbedPane.setSelectedIndex(0); p.setEditable(true); });
    // Calculation: the formula editor of the label; a new input formula rebinds it
    for (final String formula : new String[] { "GAIN * 2", "R10" }) {
      click(find(mouse(p, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, at.x, at.y), JMenuItem.class, "Calculation ..."));
      final ConfigDialog calc = window(ConfigDialog.class, null);
      edt(() -> { calc.expressionField.setText(formula); calc.expressionField.postActionEvent(); });
      close(calc);
      Parameter.dispatch(new AdjustmentParameter(1, 10, 21.0));
      // Dispatching 21 to register 10 gives 42 for GAIN * 2 and 21 for R10. Each value shows that
      // the new formula was bound.
      assertEquals(formula.equals("R10") ? "21" : "42", label.getText());
    }
    // Settings: tooltip and image of the label
    click(find(mouse(p, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, at.x, at.y), JMenuItem.class, "Settings ..."));
    final ObjectSettingsDialog settings = window(ObjectSettingsDialog.class, null);
    edt(() -> {
      for (Object entry : settings.entries) {
        // The entry with index 2 is the tooltip editor, as the TOOLTIP check below confirms.
        if (entry instanceof TextEditor && ((TextEditor) entry).index == 2)
          find((TextEditor) entry, JTextField.class, null).setText("Gain in %");
        if (entry instanceof ImageEditor)
          ((ImageEditor) entry).textField.setText("images/sample.png");
      }
      find(settings, AbstractButton.class, "Ok").doClick(); });
    assertEquals("images/sample.png", label.getImagePath());
    IXMLElement xml = label.getXml();
    assertEquals("Gain in %", xml.getFirstChildNamed("TOOLTIP").getAttribute("Value", ""));
    edt(() -> p.setEditable(false));
  }

  @Test(timeout = 20000)
  public void exitEndsTheProgram() throws Exception {
    NoExit noExit = new NoExit();
    System.setSecurityManager(noExit);
    try {
      // The exit is called on the test thread, where NoExit turns it into a SecurityException.
      item(0, 0).doClick();
    } catch (SecurityException e) {
      // System.exit was called
    } finally {
      System.setSecurityManager(null);
    }
    assertEquals(0, noExit.status);
  }

  @Test(timeout = 20000)
  public void serialLinkOpensTheUnitAndAsksForItsRegistration() throws Exception {
    for (int i = 0; i < 100 && !RegistrationDialog.shown; i++)
      Thread.sleep(100);
    assertEquals(Color.green, CMainFrame.usbLabel.getBackground());
    // the unit has no keys.sto record: the registration dialog is shown
    assertTrue(RegistrationDialog.shown);
    // keys.sto is looked up in the working directory.
    assertFalse(new File("keys.sto").exists());
  }

  @Test(timeout = 20000)
  public void logEntryWithOnlyAGermanTextIsWrittenAndTheFileCompleted() throws Exception {
    java.util.Vector entries = new java.util.Vector();
    for (int code : new int[] { 21, 30 }) {
      EventLogEntry entry = new EventLogEntry();
      entry.code = code;
      entries.add(entry);
    }
    // The default locale applies to the whole JVM, so it stays English for every test that runs
    // after this one.
    Locale.setDefault(Locale.ENGLISH);
    File file = new File(tmp.getRoot(), "german.log");
    new LogWriter(entries, file);
    String text = Files.readString(file.toPath());
    // Code 21 has only a German text, and the file ends with CRLF line endings and the end marker.
    assertTrue(text, text.contains("Warn     0:00   -- unnamed --\r\n") && text.endsWith("---- end ----\r\n"));
  }

  @Test(timeout = 20000)
  public void widgetsForwardPressesAndDragsToEveryPanelListenerInThePanelsCoordinates() throws Exception {
    final List<Point> seen = new ArrayList<Point>();
    final MouseAdapter record = new MouseAdapter() {
      public void mousePressed(MouseEvent e) { seen.add(e.getPoint()); }
      public void mouseDragged(MouseEvent e) { seen.add(e.getPoint()); } };
    edt(() -> {
      ContainerPanel p = new ContainerPanel();
      Component[] widgets = { new RegisterSlider(), new ToggleCheckBox(), new SwitchImageLabel(), new ShapeButton(),
          new NumericField(), new BarWidget() };
      for (Component w : widgets) {
        p.add(w);
        // The widget is placed at 40, 30, so its point 5, 5 is 45, 35 in the panel.
        w.setBounds(40, 30, 100, 60);
        ((XmlPersistable) w).setEditable(true);
      }
      // two listeners on the panel: both get the point of the widget's 5,5 in the panel
      for (int i = 0; i < 2; i++) {
        // The same listener is added twice, so each event is recorded twice, once for each
        // registration.
        p.addMouseListener(record);
        p.addMouseMotionListener(record);
      }
      for (Component w : widgets)
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED }) {
          seen.clear();
          w.dispatchEvent(new MouseEvent(w, id, 0, InputEvent.BUTTON1_MASK, 5, 5, 1, false));
          assertEquals(w.getClass().getSimpleName() + " " + id, Arrays.asList(new Point(45, 35), new Point(45, 35)), seen);
        }
    });
  }

  // widgets and dialogs: design menu entries, presets, sweeps, ranges and cancelled questions

  @Test(timeout = 30000)
  public void editorMenuAddsOneWidgetPerEntryAndSettingsNeedsNoSelection() throws Exception {
    final EditorPanel editor = new EditorPanel();
    final javax.swing.JFrame window = new javax.swing.JFrame();
    edt(() -> {
      // With the null layout, each widget keeps the bounds it gets at the press point.
      editor.setLayout(null);
      window.setContentPane(editor);
      window.setSize(500, 500);
      window.setVisible(true); });
    try {
      String[] kinds = { "Transient", "Gauge" };
      for (int k = 0; k < kinds.length; k++) {
        // Presses are 100 px apart, so the second one does not land on the first widget.
        JMenu neu = find(mouse(editor, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 10, 10 + 100 * k),
            JMenu.class, "Neu");
        for (int i = 0; i < neu.getItemCount(); i++)
          if (kinds[k].equals(neu.getItem(i).getText()))
            click(neu.getItem(i));
        assertEquals(k + 1, editor.getComponentCount());
      }
      assertTrue(editor.getComponent(0) instanceof TransientGraphPanel && editor.getComponent(1) instanceof Gauge);
      // the settings entry on an empty place does nothing
      click(find(mouse(editor, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, 400, 400),
          JMenuItem.class, "Einstellungen ..."));
    } finally {
      close(window);
    }
  }

  @Test(timeout = 20000)
  public void expoPresetKeepsTheCurveEndsInRange() throws Exception {
    final CurveWidget curve = new CurveWidget();
    // "Expo -50" of the curve's menu
    edt(() -> { curve.setEditable(true); new ResetCurveListener(curve).actionPerformed(null); });
    // The curve has 17 points, indices 0 to 16, and both ends stay at the limits -127 and 127.
    assertEquals(-127, curve.values[0]);
    assertEquals(127, curve.values[16]);
  }

  @Test(timeout = 20000)
  public void fftSweepWrapsAfterTheLastBin() throws Exception {
    final FftDisplay fft = new FftDisplay();
    // values in a row, less than 20 timer ticks apart
    edt(() -> {
      // The test passes if no exception is thrown while the sweep wraps past its last bin.
      for (int i = 0; i < 200; i++)
        fft.handleMessage(new AdjustmentParameter(1, 130, i)); });
  }

  @Test(timeout = 20000)
  public void gaugeNeedleSpansItsValueRange() throws Exception {
    Gauge gauge = (Gauge) EditorPanel.createWidget(new javax.swing.JPanel(), WidgetParameterTest.xml(
        "<UI_OBJECT Type='Gauge'><POSITION x='0' y='0' Width='200' Height='200'/><COLOR f_rgb='#000000'/>"
        + "<SETTINGS MinValue='0' MaxValue='1000'/></UI_OBJECT>"));
    // 500 is half of 0..1000, so the needle points straight up. The pixel at 100, 30 lies 70 px
    // above the pivot.
    gauge.setScale(500);
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200,
        java.awt.image.BufferedImage.TYPE_INT_ARGB);
    gauge.paint(image.getGraphics());
    // half the range between 180 and 0 degrees: the needle points up from its pivot at 100,100
    assertEquals(Color.black.getRGB(), image.getRGB(100, 30));
  }

  @Test(timeout = 20000)
  public void xyGraphDrawsAScaledSample() throws Exception {
    XyGraph graph = new XyGraph();
    graph.setScale(5);
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(100, 100,
        java.awt.image.BufferedImage.TYPE_INT_RGB);
    graph.paint(image.getGraphics());
    // the newest point near the centre, in the lightest red
    assertEquals(new Color(255, 250, 250).getRGB(), image.getRGB(48, 48));
  }

  @Test(timeout = 30000)
  public void imageChosenBelowTheImagesFolderKeepsItsPath() throws Exception {
    final ImageEditor editor = new ImageEditor(new ShapeButton());
    // A file below images keeps its relative path.
    choose(() -> find(editor, AbstractButton.class, "Select").doClick(),
        new File(tmp.getRoot(), "images/icons/a.png"));
    assertEquals("images/icons/a.png", editor.textField.getText());
    // images2 starts with the same letters as images but is not below it, so its full path is
    // kept.
    File sibling = new File(tmp.getRoot(), "images2/b.png");
    choose(() -> find(editor, AbstractButton.class, "Select").doClick(), sibling);
    assertEquals(sibling.getPath(), editor.textField.getText());
  }

  @Test(timeout = 20000)
  public void cancelledConfirmationLeavesTheCheckBoxAsItWas() throws Exception {
    final ToggleCheckBox box = new ToggleCheckBox();
    box.setCellValue(0, 1);
    later(() -> box.doClick());
    // Closing the confirmation counts as cancelling it.
    close(window(JDialog.class, "Warning"));
    edt(() -> {});
    assertFalse(box.getModel().isSelected());
  }

  @Test(timeout = 30000)
  public void closingTheOverwriteQuestionKeepsTheFile() throws Exception {
    final File bank = new File(tmp.getRoot(), "kept.xml");
    // An existing file makes Save ask before overwriting, and closing that question must keep the
    // old content.
    Files.writeString(bank.toPath(), "kept");
    // Parameter > Save ...
    choose(() -> item(1, 1).doClick(), bank);
    close(window(JDialog.class, "Error"));
    edt(() -> {});
    assertEquals("kept", Files.readString(bank.toPath()));
  }

  @Test(timeout = 20000)
  public void closingTheEventLogStopsItsTimer() throws Exception {
    later(() -> item(3, 1).doClick());
    final EventLogDialog log = window(EventLogDialog.class, "Event Log");
    assertTrue(log.timer.isRunning());
    edt(() -> find(log, AbstractButton.class, "Close").doClick());
    assertFalse(log.timer.isRunning());
  }
}
