package galrefen;

import java.io.File;
import java.io.IOException;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;
import util.xml.Message;

/**
 * Parameter bank file: one VALUE element with Register and Value for each parameter marked
 * ReadOnSave, the format CMainFrame.loadParameters reads.
 */
final class BankFile {

  static void save(String path) throws IOException {
    IXMLElement xml = new XMLElement("ROOT");
    for (int i = 0; i < Parameter.parameters.size(); i++) {
      Parameter p = (Parameter) Parameter.parameters.get(i);
      // Unmarked parameters are skipped, so with none marked the file still gets an empty ROOT.
      if (p.readOnSave) {
        IXMLElement value = new XMLElement("VALUE");
        value.setAttribute("Register", "" + p.id);
        // The id and the value are written in their decimal string form.
        value.setAttribute("Value", "" + p.value);
        xml.addChild(value);
      }
    }
    Message.saveXml(new File(path), xml);
  }
}
