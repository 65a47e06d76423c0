/*
 * Adds a new editable ToggleCheckBox, 30 by 30 pixels, to the panel at the mouseX and mouseY that
 * handlePress records on a right press, then revalidates and repaints the panel.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddCheckboxListener implements ActionListener
{
  private ContainerPanel panel;

  AddCheckboxListener(ContainerPanel paramContainerPanel)
  {
    this.panel = paramContainerPanel;
  }

  public final void actionPerformed(ActionEvent paramActionEvent) {
    ToggleCheckBox localToggleCheckBox = new ToggleCheckBox();
    localToggleCheckBox.setEditable(true);

    localToggleCheckBox.setLocation(this.panel.mouseX, this.panel.mouseY);
    localToggleCheckBox.setSize(30, 30);
    this.panel.add(localToggleCheckBox);
    this.panel.refresh();
  }
}
