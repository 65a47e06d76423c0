/*
 * Drags the main window: each drag event shifts CMainFrame.instance by the pointer's offset from
 * frame.dragPoint. For example, a dragPoint of (10,5) and a pointer at (15,9) move the window by
 * (5,4).
 */
package obvador;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class FrameDragMotionListener
  extends MouseMotionAdapter
{
  
  private CMainFrame frame;

  FrameDragMotionListener(CMainFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public final void mouseDragged(MouseEvent e)
  {
    int curX =  CMainFrame.instance.getLocation().x;
    int curY =  CMainFrame.instance.getLocation().y;
    int moveX = e.getX() - this.frame.dragPoint.x;
    int moveY = e.getY() - this.frame.dragPoint.y;
    CMainFrame.instance.setLocation(curX + moveX, curY + moveY);
  }
  
}
