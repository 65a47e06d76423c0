/*
 * Adds a new editable LineWidget, 100 by 20 pixels, to the panel at the mouseX and mouseY recorded
 * by a right press in handlePress, then refreshes the panel.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddLineListener implements ActionListener
{
  private ContainerPanel panel;

  AddLineListener(ContainerPanel paramContainerPanel)
  {
    this.panel = paramContainerPanel;
  }
  public final void actionPerformed(ActionEvent paramActionEvent) {
    LineWidget localLineWidget = new LineWidget();
    localLineWidget.setEditable(true);

    localLineWidget.setLocation(this.panel.mouseX, this.panel.mouseY);
    localLineWidget.setSize(100, 20);
    this.panel.add(localLineWidget);
    this.panel.refresh();
  }
}
