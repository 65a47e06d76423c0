package obvador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowTest {
    @BeforeClass
    public static void start() throws Exception {
        TestProgram.start();
    }

    /**
     * Depth-first search for the first button with exactly this text. Returns null if there is
     * none.
     */
    static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
                return (AbstractButton) k;
            if (k instanceof Container && button((Container) k, text) != null)
                return button((Container) k, text);
        }
        return null;
    }

    /** The window: header with its icons, app button, log area. */
    @Test
    public void windowShowsHeaderAndLog() {
        // The header is the first child of the content pane and needs at least two icon labels.
        Container header = (Container) MainWindow.instance.getContentPane().getComponent(0);
        int icons = 0;
        for (Component k : header.getComponents())
            if (k instanceof JLabel && ((JLabel) k).getIcon() != null)
                icons++;
        assertTrue(icons >= 2);
        assertEquals(480, MainWindow.instance.getWidth());
        assertTrue(button(header, Messages.get("APP_BUTTON")) != null);
    }

    /** The app button opens the portal page with the access key the server sent. */
    @Test(timeout = 20000)
    public void appButtonOpensPageWithAccessKey() throws Exception {
        File log = new File("open.log");
        // Deleted first so waitFor only sees the log from this click.
        log.delete();
        MainWindow.controller.accessKey = "0A0B0C0D";
        for (ActionListener l : button(MainWindow.instance, Messages.get("APP_BUTTON")).getActionListeners())
            l.actionPerformed(null);
        TestProgram.waitFor(log::exists, 10000);
        assertTrue(TestProgram.read(log).contains("http://www.controlhub.example/VBarControl?Id=0A0B0C0D"));
    }

    /** The Win10 helper box is placed only on Windows 10; ticking asks in a dialog, unticking saves it off. */
    @Test(timeout = 20000)
    public void win10HelperBoxAndDialog() throws Exception {
        // Expects a system other than Windows 10, where the box is never added to a container.
        assertNull("not on this system", MainWindow.win10HelperBox.getParent());
        Win10HelperListener listener = new Win10HelperListener(null);
        MainWindow.win10HelperBox.setSelected(true);
        // Run on its own thread because the dialog blocks until answered. It is a daemon so a
        // dialog left open cannot keep the JVM alive.
        Thread tick = new Thread(() -> listener.actionPerformed(null));
        tick.setDaemon(true);
        tick.start();
        HelperDialog[] dlg = new HelperDialog[1];
        TestProgram.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof HelperDialog && w.isVisible())
                    dlg[0] = (HelperDialog) w;
            return dlg[0] != null;
        }, 10000);
        assertEquals(Messages.get("HELPER_TITLE"), dlg[0].getTitle());
        // Clicked on the event thread. Cancel must leave the box unticked.
        SwingUtilities.invokeAndWait(() -> button(dlg[0], Messages.get("CANCEL")).doClick());
        tick.join(5000);
        assertFalse(MainWindow.win10HelperBox.isSelected());

        // Unticking shows "Wait...." and saves Active="false" to .vbmgr in the user's home.
        listener.actionPerformed(null);
        assertEquals("Wait....", MainWindow.win10HelperBox.getText());
        assertTrue(TestProgram.read(new File(System.getProperty("user.home"), ".vbmgr")).contains("Active=\"false\""));
        // Resets the running state for the tests that follow.
        MainWindow.setWin10HelperRunning(false);
    }
}
