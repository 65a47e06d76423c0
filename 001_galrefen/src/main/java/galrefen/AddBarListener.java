/*
 * Adds a new editable BarWidget, 100 by 30 pixels, to the panel at its stored mouseX and mouseY,
 * which handlePress sets on a right press, then redraws the panel.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddBarListener implements ActionListener
{
  private ContainerPanel panel;

  AddBarListener(ContainerPanel paramContainerPanel)
  {
    this.panel = paramContainerPanel;
  }

  public final void actionPerformed(ActionEvent paramActionEvent) {
    BarWidget localBarWidget = new BarWidget();
    localBarWidget.setEditable(true);

    localBarWidget.setLocation(this.panel.mouseX, this.panel.mouseY);
    localBarWidget.setSize(100, 30);
    this.panel.add(localBarWidget);
    this.panel.refresh();
  }
}
