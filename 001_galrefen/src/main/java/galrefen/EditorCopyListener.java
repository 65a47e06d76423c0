/*
 * Stores a copy of the selected element's XML in the static EditorPanel.clipboard, which every
 * editor panel shares; with no selection the clipboard keeps its content.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import util.xml.Message;

final class EditorCopyListener implements ActionListener {

  private EditorPanel panel;
  
  EditorCopyListener(EditorPanel panel) {
    this.panel= panel;
  }

  public final void actionPerformed(ActionEvent e) {
    if(panel.selectedElement != null)
      EditorPanel.clipboard= Message.copyXml(panel.selectedElement.getXml());
  }

}
