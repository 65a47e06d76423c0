/*
 * Turns the mouse x into a bin index. On a 256 px wide display, x = 100 gives (100 << 7) / 256 =
 * 50; dragging does nothing.
 */
package galrefen;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class MouseMoveListener implements MouseMotionListener
{
private FftDisplay owner;

  MouseMoveListener(FftDisplay owner_)
    {
      owner = owner_;
    }

  public final void mouseDragged(MouseEvent e)
    {
    }

  public final void mouseMoved(MouseEvent e)
    {
      owner.cursor = (e.getX() << 7) / owner.getBounds().width;
      owner.repaint();
    }
}
