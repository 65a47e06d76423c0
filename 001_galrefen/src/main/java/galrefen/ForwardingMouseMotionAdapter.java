/*
 * Lets a ShapeButton on a design panel pass drags up to the panel's motion listeners, so a drag
 * that starts on a button is handled as a drag on the panel.
 */
package galrefen;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

final class ForwardingMouseMotionAdapter extends MouseMotionAdapter {
  ForwardingMouseMotionAdapter(ShapeButton shapeButton) {
  }

  /**
   * Forwards drags to the parent ContainerPanel in the panel's coordinates, as with presses.
   */
  public final void mouseDragged(MouseEvent event) {
	Component component = (Component) event.getSource();
    ContainerPanel panel = (ContainerPanel) component.getParent();

    // Without a parent the drag is dropped.
    if (panel != null) {
      MouseMotionListener[] mouseMotionListeners = panel.getMouseMotionListeners();
      // Shifts by the button's offset: a drag point (8,4) on a button at (30,40) arrives as
      // (38,44).
      event.translatePoint(component.getX(), component.getY());
      for (int i = 0; i < mouseMotionListeners.length; i++) {
        mouseMotionListeners[i].mouseDragged(event);
      }
    }

  }
}
