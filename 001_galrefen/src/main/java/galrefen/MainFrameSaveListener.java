/*
 * Action listener that forwards every event to the main frame's saveToFile and ignores the event's
 * details.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainFrameSaveListener implements ActionListener
{
  private CMainFrame adaptee;

  MainFrameSaveListener(CMainFrame adaptee)
  {
    this.adaptee = adaptee;
  }

  public final void actionPerformed(ActionEvent e)
  {
    adaptee.saveToFile();
  }
}
