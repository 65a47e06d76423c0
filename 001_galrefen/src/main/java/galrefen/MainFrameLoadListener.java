/*
 * Action listener that forwards every event to the main frame's loadFromFile and ignores the
 * event's details.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainFrameLoadListener implements ActionListener
{
  private CMainFrame adaptee;

  MainFrameLoadListener(CMainFrame adaptee)
  {
    this.adaptee = adaptee;
  }

  public final void actionPerformed(ActionEvent e)
  {
    adaptee.loadFromFile();
  }
}
