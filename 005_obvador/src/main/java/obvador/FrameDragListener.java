/*
 * Records the mouse-press point in the frame's dragPoint field, so later drag handling knows where
 * the press began.
 */
package obvador;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class FrameDragListener extends MouseAdapter
{
  private CMainFrame frame;

  FrameDragListener( CMainFrame frame )
  {
    this.frame = frame;
  }

  @Override
  public final void mousePressed( MouseEvent e )
  {
    frame.dragPoint = e.getPoint();
  }
}
