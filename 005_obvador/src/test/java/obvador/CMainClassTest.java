package obvador;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The start with options, and the window it opens. */
public class CMainClassTest {
    @Test
    public void optionsPickLanguageAndSkipCheckAndWindowDrags() throws Exception {
        // Needs a real display to open the window.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // A config with no PATH, so no unit is found while the window is tested.
        Recorder.setUpFolder("<CONFIG/>");
        // MouseEvent is initialised before a window exists (its class init can deadlock with X events)
        new MouseEvent(new javax.swing.JPanel(), MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false);
        // -n sets skipIntegrityCheck. Without -s, production stays false.
        CMainClass.main(new String[] {"-l", "de", "-n"});
        assertTrue(CMainClass.skipIntegrityCheck);
        assertFalse(CMainClass.production);
        assertTrue(Recorder.waitUntil(() -> CMainFrame.instance != null && CMainFrame.instance.isShowing(), 5000));
        CMainFrame frame = (CMainFrame) CMainFrame.instance;
        assertEquals("Geräteverwaltung", frame.getTitle());

        // dragging the top panel moves the window by the mouse offset
        JComponent top = (JComponent) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
        Point before = frame.getLocation();
        SwingUtilities.invokeAndWait(() -> {
            // The press records the drag point. The drag to 30,25 then moves the window by 20,15.
            top.dispatchEvent(new MouseEvent(top, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON1));
            top.dispatchEvent(new MouseEvent(top, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 30, 25, 0, false));
        });
        // Waits, because the move may land after the events have been dispatched.
        assertTrue(Recorder.waitUntil(() -> frame.getLocation().equals(new Point(before.x + 20, before.y + 15)), 2000));
    }
}
