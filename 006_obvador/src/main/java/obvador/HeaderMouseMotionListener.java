package obvador;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class HeaderMouseMotionListener
  extends MouseMotionAdapter
{
  
  private ControlFrame frame;

  HeaderMouseMotionListener(ControlFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public final void mouseDragged(MouseEvent e)
  {
    int curX =  ControlFrame.mainFrame.getLocation().x;
    int curY =  ControlFrame.mainFrame.getLocation().y;
    // The window moves by the offset from the press point: a press at (10,5) and an event at
    // (14,5) move it 4 pixels right.
    int moveX = e.getX() - this.frame.dragStart.x;
    int moveY = e.getY() - this.frame.dragStart.y;
    ControlFrame.mainFrame.setLocation(curX + moveX, curY + moveY);
  }
  
}
