/*
 * Passes mouse drags on the editor to the panel's handleDrag. Plain mouse movement is ignored.
 */
package galrefen;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class EditorDragListener implements MouseMotionListener {

  private EditorPanel panel;
  
  EditorDragListener(EditorPanel panel) {
    this.panel= panel;
  }

  public final void mouseDragged(MouseEvent ev) {
    panel.handleDrag(ev);
  }

  public final void mouseMoved(MouseEvent ev) {}
}
