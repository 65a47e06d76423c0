/*
 * Adds a new editable NumericField, 100 by 20 pixels, at the panel's stored mouseX and mouseY,
 * which handlePress sets on a right press, then revalidates and repaints the panel.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddTextListener	implements ActionListener	{
  private ContainerPanel panel;

  AddTextListener(ContainerPanel paramContainerPanel)	{
    this.panel = paramContainerPanel;
  }

  public final void actionPerformed(ActionEvent paramActionEvent) {
    NumericField localNumericField = new NumericField();
    localNumericField.setEditable(true);

    localNumericField.setLocation(this.panel.mouseX, this.panel.mouseY);
    localNumericField.setSize(100, 20);
    this.panel.add(localNumericField);
    this.panel.refresh();
  }
}
