/*
 * Wraps a source text and looks up its translation in one static table shared by all instances,
 * falling back to the source text when there is no entry. loadLanguage fills that table from a
 * language file, so texts translate only after it has run. The XML constructor and saveToXml read
 * and write the untranslated source text through the Text attribute. formatHelpText builds HTML
 * help from a string of the form title~body.
 */
package galrefen;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import net.n3.nanoxml.IXMLElement;

 public final class LocalizedText
 {
   String text;
   private static Hashtable translations = new Hashtable();

   public LocalizedText(IXMLElement xmlElement, String str)
   {
     this.text = str;
     if (xmlElement.hasAttribute("Text"))
       this.text = xmlElement.getAttribute("Text", "");
   }

   public LocalizedText()
   {
     this.text = "";
   }

   public final String translate() {
     String translation = (String)translations.get(this.text);
     if (translation == null)
       return this.text;
     return translation;
   }

   public final String toString()
   {
     return translate();
   }

   public final void saveToXml(IXMLElement xmlElement)
   {
     // Each call removes only the first matching child, so the loop runs until no I18N child is
     // left, and only then stores the untranslated text.
     while (xmlElement.getFirstChildNamed("I18N") != null)
       xmlElement.removeChild(xmlElement.getFirstChildNamed("I18N"));
     xmlElement.setAttribute("Text", this.text);
   }

   public static Vector createVector() {
     return new Vector();
   }

   public static String formatHelpText(String text) {
     String s;
     // Strings under two characters give null, and strings without '~' or starting with it come
     // back unchanged. For example, "Gain~Sets the level" has 19 characters, so it takes the
     // branch without a fixed width, with bold title Gain and the rest as the body.
     if (text.length() < 2)
       return null;
     if (text.indexOf("~") <= 0)
     {
       return text;
     }
     if (text.length() > 85)
       s = "<html><div style=\"width: 300px;background-image: url(file:///" + CMainClass.dataDir + "/images/help_bg.png);background-repeat:no-repeat;padding-left: 0px\"><font color=\"#000099\"><b>&nbsp;&nbsp;";
     else {
       s = "<html><div style=\"background-image: url(file:///" + CMainClass.dataDir + "/images/help_bg.png);background-repeat:no-repeat;padding-left: 0px\"><font color=\"#000099\"><b>&nbsp;&nbsp;";
     }
     s = s + text.substring(0, text.indexOf("~"));
     s = s + "</b></font><br><br>";
     s = s + text.substring(text.indexOf("~") + 1);
     s = s + "</div></html>";
     // This turns every backslash in the whole result into a slash, including any in dataDir and
     // in the help text.
     s = s.replace('\\', '/');
     return s;
   }

   public static void loadLanguage(String language)
   {
     if (language.equalsIgnoreCase("EN")) {
       return;
     }
     try
     {
       // The file name is relative to the working directory, for example lang_de.xml for DE.
       File file = new File("lang_" + language.toLowerCase() + ".xml");
       FileInputStream fis = new FileInputStream(file);
       CheckedInputStream checkInputStream = new CheckedInputStream(fis, new CRC32());
       // The whole file is read once only to feed the CRC32, and the XML is then parsed again from
       // the file.
       BufferedInputStream brc = new BufferedInputStream(checkInputStream);

       while (brc.read() != -1);
       // The 32-bit CRC is cast to int, so it can print as a negative number.
       int checkSum = (int)checkInputStream.getChecksum().getValue();
       fis.close();
       IXMLElement root = util.xml.Message.read(file);
       for (int i = 0; i < root.getChildrenCount(); i++) {
         IXMLElement translation = root.getChildAtIndex(i);
         String key = translation.getAttribute("Ref", "");
         String text = translation.getContent();
         // Entries without content are skipped, and a repeated Ref keeps the last text.
         if (text != null) {
           translations.put(key, text);
         }
       }

       System.out.println("Lang Csum=" + checkSum);
       CMainClass.languageCsum = checkSum;
     } catch (Exception e) {
       // Any failure switches the default locale to English, and entries stored before the failure
       // stay in the table.
       Locale.setDefault(new Locale("en"));
     }
   }

   /**
    * Uses the same fallback as translate, but for any key string rather than an instance's text.
    */
   public static String translateKey(String key) {
     String curText = (String)translations.get(key);
     if (curText == null) return key;
     return curText;
   }
 }
