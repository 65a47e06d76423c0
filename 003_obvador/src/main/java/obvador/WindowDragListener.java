/*
 * Moves the main window while the header is dragged so the pressed point stays under the cursor;
 * the offset reduces to event position minus dragPoint, so a press at 50,20 dragged to 60,25 moves
 * the window by 10,5.
 */
package obvador;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class WindowDragListener extends MouseMotionAdapter {
    private MainWindow mainWindow;
    
    WindowDragListener (MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }
    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    @Override
	public final void mouseDragged(MouseEvent evt) {
        int x = MainWindow.instance.getLocation ().x;
        int y = MainWindow.instance.getLocation ().y;

        int dx = x + evt.getX () - (x + mainWindow.dragPoint.x);
        int dy = y + evt.getY () - (y + mainWindow.dragPoint.y);
        MainWindow.instance.setLocation (x + dx, y + dy);
    }
}
