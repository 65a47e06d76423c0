package galrefen;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class ForwardingMouseAdapter extends MouseAdapter {
  ForwardingMouseAdapter(ShapeButton shapeButton) {
  }

  /**
   * Forwards presses to the parent ContainerPanel in the panel's coordinates. The point is translated
   * again on every loop pass, so with several listeners each one gets a further offset.
   */
  public final void mousePressed(MouseEvent event) {
    Component component = (Component) event.getSource();
    ContainerPanel panel = (ContainerPanel) component.getParent();

    if (panel!=null) {
      MouseListener[] mouseListeners = panel.getMouseListeners();
      for (int i = 0; i < mouseListeners.length; i++) {
        event.translatePoint(component.getX(), component.getY());
        mouseListeners[i].mousePressed(event);
      }
    }

  }
}
