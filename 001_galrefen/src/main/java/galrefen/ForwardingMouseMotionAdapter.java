package galrefen;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

final class ForwardingMouseMotionAdapter extends MouseMotionAdapter {
  ForwardingMouseMotionAdapter(ShapeButton shapeButton) {
  }

  /**
   * Forwards drags to the parent ContainerPanel. As with presses, translatePoint runs once per
   * listener, so the offset builds up.
   */
  public final void mouseDragged(MouseEvent event) {
	Component component = (Component) event.getSource();
    ContainerPanel panel = (ContainerPanel) component.getParent();

    if (panel != null) {
      MouseMotionListener[] mouseMotionListeners = panel.getMouseMotionListeners();
      for (int i = 0; i < mouseMotionListeners.length; i++) {
        event.translatePoint(component.getX(), component.getY());
        mouseMotionListeners[i].mouseDragged(event);
      }
    }

  }
}
