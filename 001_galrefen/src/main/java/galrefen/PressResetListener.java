/*
 * Clears the display's held peaks on every mouse press while this listener is attached.
 */
package galrefen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PressResetListener extends MouseAdapter
{
  private FftDisplay owner;

  PressResetListener(FftDisplay owner_)
    {
      owner = owner_;
    }

  public final void mousePressed(MouseEvent e)
    {
      owner.clearPeaks();
    }
}
