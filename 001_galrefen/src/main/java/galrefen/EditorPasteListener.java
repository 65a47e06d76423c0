/*
 * Rebuilds a widget from the shared clipboard XML through EditorPanel.createWidget, puts it in
 * edit mode, moves it to the panel's pressX/pressY point, then relays out the panel.
 */
package galrefen;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditorPasteListener implements ActionListener {

  private EditorPanel panel;
  
  EditorPasteListener(EditorPanel panel) {
    this.panel= panel;
  }

  public final void actionPerformed(ActionEvent e) {
    XmlPersistable widget= EditorPanel.createWidget(panel.panel, EditorPanel.clipboard);
    widget.setEditable(true);
    ((Component)widget).setLocation(panel.pressX, panel.pressY);
    panel.refreshLayout();
  }

}
