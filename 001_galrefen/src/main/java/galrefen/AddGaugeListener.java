/*
 * Adds a new editable Gauge, 30 by 30 pixels, at the panel's stored mouseX and mouseY from the
 * last right press, then refreshes the panel.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddGaugeListener implements ActionListener
{
  private ContainerPanel panel;

  AddGaugeListener(ContainerPanel paramContainerPanel)
  {
    this.panel = paramContainerPanel;
  }

  public final void actionPerformed(ActionEvent paramActionEvent) {
    Gauge localGauge = new Gauge();
    localGauge.setEditable(true);

    localGauge.setLocation(this.panel.mouseX, this.panel.mouseY);
    localGauge.setSize(30, 30);
    this.panel.add(localGauge);
    this.panel.refresh();
  }
}
