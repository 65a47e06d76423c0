/*
 * Passes every mouse press on the editor to the panel's handlePress; all other mouse events keep
 * MouseAdapter's empty handlers.
 */
package galrefen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class EditorPressListener extends MouseAdapter {

  private EditorPanel panel;
  
  EditorPressListener(EditorPanel p) {
    super();
    panel= p;
  }

  public final void mousePressed(MouseEvent ev) {
    panel.handlePress(ev);
  }

}
