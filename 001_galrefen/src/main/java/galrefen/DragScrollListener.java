/*
 * Passes drags from a component two levels inside a widget to the motion listeners of the
 * ContainerPanel that holds that widget, then scrolls the MultiFieldWidget's textPane back to its
 * top left corner.
 */
package galrefen;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

final class DragScrollListener extends MouseMotionAdapter
{
  private MultiFieldWidget panel;

  DragScrollListener(MultiFieldWidget paramMultiFieldWidget)
  {
    this.panel = paramMultiFieldWidget;
  }

  public final void mouseDragged(MouseEvent paramMouseEvent)
  {
    Component localComponent = (Component)paramMouseEvent.getSource();
    // A widget without a holder gives null and skips the forwarding; a holder of another type
    // makes the cast throw.
    ContainerPanel localContainerPanel = (ContainerPanel)localComponent.getParent().getParent().getParent();
    if (localContainerPanel != null) {
      // forward the drag to the enclosing panel, in the coordinates of the widget
      MouseMotionListener[] mouseMotionListeners = localContainerPanel.getMouseMotionListeners();
      // The shift is applied once, for all listeners.
      paramMouseEvent.translatePoint(
        localComponent.getParent().getParent().getX(), 
        localComponent.getParent().getParent().getY());
      for (int i = 0; i < mouseMotionListeners.length; i++)	{
        // Each listener sees the widget, not the inner component, as the source.
        paramMouseEvent.setSource(localComponent.getParent().getParent());
        mouseMotionListeners[i].mouseDragged(paramMouseEvent);
      }
    }
    this.panel.textPane.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
    this.panel.textPane.revalidate();
  }
}
