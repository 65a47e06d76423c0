/*
 * Adds a new editable ShapeButton, 100 by 30 pixels, to the panel at the mouseX and mouseY that
 * handlePress stores on a right press, then redraws the panel.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddLabelListener implements ActionListener
{
  private ContainerPanel panel;

  AddLabelListener(ContainerPanel paramContainerPanel)
  {
    this.panel = paramContainerPanel;
  }

  public final void actionPerformed(ActionEvent paramActionEvent) {
    ShapeButton localShapeButton = new ShapeButton();
    localShapeButton.setEditable(true);

    localShapeButton.setLocation(this.panel.mouseX, this.panel.mouseY);
    localShapeButton.setSize(100, 30);
    this.panel.add(localShapeButton);
    this.panel.refresh();
  }
}
