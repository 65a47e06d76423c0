package galrefen;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Leitet Mausklicks aus dem Textfeld an das umgebende Panel weiter.
 */
final class MultiFieldPressForwarder extends MouseAdapter
{
  /**
   * The widget argument is not kept.
   */
  MultiFieldPressForwarder(MultiFieldWidget multiFieldWidget)
  {
  }

  /**
   * Sends a press from the text pane to every mouse listener of the enclosing ContainerPanel. This
   * assumes the hierarchy text pane, viewport, scroll pane, ContainerPanel; any other parent fails
   * the cast.
   */
  public final void mousePressed(MouseEvent e)
  {
    Component comp = (Component) e.getSource();
    ContainerPanel dp = (ContainerPanel) comp.getParent().getParent().getParent();
    // A null third ancestor skips forwarding, but a missing nearer ancestor throws before this
    // check.
    if (dp != null)
    {
      MouseListener ml[] = dp.getMouseListeners();
      // The point is shifted into the panel's coordinates once, for all listeners.
      e.translatePoint(comp.getParent().getParent().getX(),
                       comp.getParent().getParent().getY());
      for (int i = 0; i < ml.length; i++)
      {
        // Each listener sees the scroll pane as the source, which matches the translated point.
        e.setSource(comp.getParent().getParent());
        ml[i].mousePressed(e);
      }
    }
  }
}
