package obvador;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Moves the frame so the grab point stays under the cursor.
 */
final class PanelMouseMotionListener extends MouseMotionAdapter {
    private MainFrame mainWindow;
    
    PanelMouseMotionListener (MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }
    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    @Override
	public final void mouseDragged(MouseEvent evt) {
        // The position comes from MainFrame.instance while the grab point comes from mainWindow,
        // so both must be the same frame.
        int x = MainFrame.instance.getLocation ().x;
        int y = MainFrame.instance.getLocation ().y;

        // The x terms cancel, leaving the offset from the grab point. For example, grab at 10 and
        // cursor at 25 gives dx 15.
        int dx = x + evt.getX () - (x + mainWindow.dragPoint.x);
        int dy = y + evt.getY () - (y + mainWindow.dragPoint.y);
        // The panel moves with the frame, so the next event again measures from the grab point.
        MainFrame.instance.setLocation (x + dx, y + dy);
    }
}
