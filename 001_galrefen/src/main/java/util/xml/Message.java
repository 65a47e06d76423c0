package util.xml;

import java.io.File;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

/**
 * The one XML file helper of all parts: every caller that parses an XML file calls read.
 */
public class Message {
  // Parst die Datei; null bei jedem Fehler
  public static IXMLElement read(File file) {
    try {
      IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
      parser.setReader(StdXMLReader.fileReader(file.getPath()));
      return (IXMLElement) parser.parse();
    } catch (Exception e) {
      return null;
    }
  }
}
