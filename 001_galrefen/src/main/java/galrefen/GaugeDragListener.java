/*
 * Tracks mouse drags on a gauge. Each drag turns the pointer position into an angle about the
 * pivot, clamps it to the gauge's sweep and repaints, so the tracking line follows the mouse.
 */
package galrefen;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class GaugeDragListener
    implements MouseMotionListener {
  private Gauge gauge;

  GaugeDragListener(Gauge gauge) {
    this.gauge = gauge;
  }

  public final void mouseDragged(MouseEvent event) {
    Gauge target = gauge;
    int x = event.getX(), y = event.getY(),
        width = target.getBounds().width, height = target.getBounds().height;

    // Screen y grows downward, so pivotY - y makes up positive; a point straight above the pivot
    // gives 90.
    target.angle = (int) (Math.atan2(target.pivotY - y,
                                     -(target.pivotX - x))
                          * 180.0 / Math.PI);
    if ( (target.angle % 360) > (target.minAngle % 360)) {
      target.angle = target.minAngle;
    }
    if ( (target.angle % 360) < (target.maxAngle % 360)) {
      target.angle = target.maxAngle;
    }
    System.out.println( (new StringBuilder("Mouse dragged")).append(target.angle).
                       toString());
    target.repaint();
    return;
  }

  public final void mouseMoved(MouseEvent event) {
    return;
  }
}
