/*
 * Stores the press position in mainWindow.dragPoint, which WindowDragListener needs on each
 * following drag event to compute the offset.
 */
package obvador;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class WindowDragStartListener extends MouseAdapter {
    private MainWindow mainWindow;

    WindowDragStartListener (MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
	public final void mousePressed (MouseEvent evt) {
        mainWindow.dragPoint = evt.getPoint ();
    }
}
