/*
 * Lets a ShapeButton on a design panel pass mouse presses up to the panel's own listeners, so
 * pressing on a button acts like pressing on the panel at that spot.
 */
package galrefen;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class ForwardingMouseAdapter extends MouseAdapter {
  ForwardingMouseAdapter(ShapeButton shapeButton) {
  }

  /**
   * Forwards presses to the parent ContainerPanel in the panel's coordinates.
   */
  public final void mousePressed(MouseEvent event) {
    Component component = (Component) event.getSource();
    ContainerPanel panel = (ContainerPanel) component.getParent();

    // A button with no parent simply drops the press.
    if (panel!=null) {
      MouseListener[] mouseListeners = panel.getMouseListeners();
      // Shifts by the button's offset in the panel: a press at (5,5) on a button at (10,20)
      // reaches the panel as (15,25).
      event.translatePoint(component.getX(), component.getY());
      for (int i = 0; i < mouseListeners.length; i++) {
        mouseListeners[i].mousePressed(event);
      }
    }

  }
}
