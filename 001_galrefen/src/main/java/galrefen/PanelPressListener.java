/*
 * Passes each mouse press on a ContainerPanel to its handlePress, and setEditable attaches it only
 * in edit mode.
 */
package galrefen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PanelPressListener extends MouseAdapter
{
  private ContainerPanel panel;

  PanelPressListener(ContainerPanel paramContainerPanel)
  {
    this.panel = paramContainerPanel;
  }

  public final void mousePressed(MouseEvent paramMouseEvent)	{
    this.panel.handlePress(paramMouseEvent);
  }
}
