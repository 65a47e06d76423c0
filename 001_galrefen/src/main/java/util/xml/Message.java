package util.xml;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import galrefen.CMainClass;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

/**
 * The one XML file helper of all parts: every caller that parses an XML file calls read.
 */
public class Message {
  // Parst die Datei; null bei jedem Fehler
  public static IXMLElement read(File file) {
    // Any failure gives null, including a missing file, an I/O error or malformed XML, so every
    // caller has to check the result.
    try {
      IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
      parser.setReader(StdXMLReader.fileReader(file.getPath()));
      return (IXMLElement) parser.parse();
    } catch (Exception e) {
      return null;
    }
  }

  // Liest eine mit CMainClass.codec verschluesselte Datei; null bei jedem Fehler
  public static IXMLElement readSecure(File file) {
    try {
      StringBuilder text = new StringBuilder();
      // FileReader uses the platform's default charset, so the file is decoded correctly only if
      // it was written with that same charset.
      FileReader reader = new FileReader(file);
      try {
        char[] buf = new char[4096];
        // read returns -1 at the end of the file. With a non-empty buffer it never returns 0, so
        // the loop cannot stall.
        for (int n; (n = reader.read(buf)) > 0;)
          text.append(buf, 0, n);
      } finally {
        reader.close();
      }
      IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
      parser.setReader(StdXMLReader.stringReader(CMainClass.codec.decode(text.toString())));
      return (IXMLElement) parser.parse();
    } catch (Exception e) {
      return null;
    }
  }

  // Schreibt die Datei mit ISO-8859-1-Kopfzeile, eingerueckt
  public static void saveXml(File file, IXMLElement xml) throws IOException {
    PrintWriter writer = new PrintWriter(new FileWriter(file));
    try {
      writer.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
      new XMLWriter(writer).write(xml, true);
    } finally {
      writer.close();
    }
  }

  // Tiefe Kopie: Name, Attribute, Inhalt und Kinder
  public static IXMLElement copyXml(IXMLElement xml) {
    // The copy is recursive, so it holds no element of the source, and changing it leaves the
    // source unchanged.
    IXMLElement copy = new XMLElement(xml.getFullName());
    Enumeration names = xml.enumerateAttributeNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      copy.setAttribute(name, xml.getAttribute(name));
    }
    copy.setContent(xml.getContent());
    for (int i = 0; i < xml.getChildrenCount(); i++)
      copy.addChild(copyXml(xml.getChildAtIndex(i)));
    return copy;
  }
}
