/*
 * On a mouse press, sets the gauge's tracking angle from the click position about the pivot,
 * clamps it between maxAngle and minAngle, and repaints.
 */
package galrefen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GaugePressListener extends MouseAdapter {
  private Gauge gauge;

  GaugePressListener(Gauge gauge) {
    this.gauge = gauge;
  }

  public final void mousePressed(MouseEvent event) {
    Gauge target = gauge;
    int x = event.getX(), y = event.getY(),
        width = target.getBounds().width, height = target.getBounds().height;

    target.angle = (int) (Math.atan2(target.pivotY - y,
                                     -(target.pivotX - x))
                          * 180.0 / Math.PI);
    System.out.println( (new StringBuilder("Mouse pressed :")).append(target.angle).
                       toString());

    // Clamping compares raw degrees. With the defaults 225 and -43, any atan2 result between -180
    // and -43 becomes -43.
    if (target.angle > target.minAngle) {
      target.angle = target.minAngle;
    }
    if (target.angle < target.maxAngle) {
      target.angle = target.maxAngle;
    }
    target.repaint();

    return;
  }
}
