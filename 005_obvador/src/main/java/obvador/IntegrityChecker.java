/*
 * Keeps a table from file names to stored pl values and checksums, saved as XML in the file
 * directory+"_pl" and used to check device files. Construction registers the newest instance for
 * getInstance, and load then replaces the table from disk. put and remove rewrite the file at
 * once. verify reads each listed file below a location and deletes any whose checksum no longer
 * matches.
 */
package obvador;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

public final class IntegrityChecker
{
  /**
   * Maps each file name to a HashEntry; a later entry with the same name overwrites the earlier
   * one.
   */
  private Hashtable entries = new Hashtable();
  private String directory;
  private static IntegrityChecker instance;
  
  public IntegrityChecker(String location)
  {
    // The last checker built is the one getInstance returns, so DeviceMonitor builds and loads a
    // checker before verifying.
    instance = this;
    this.directory = location;
    this.entries.clear();
  }
  
  /**
   * Builds a HASHES element with one FILE child, carrying Name, Pl and Csum, per entry, in the
   * table's iteration order.
   */
  private IXMLElement toXml()
    {
      IXMLElement root = new XMLElement("HASHES");
      Iterator it = this.entries.keySet().iterator();
      while (it.hasNext())
      {
        String name = (String)it.next();
        IXMLElement hash = new XMLElement("FILE");
        hash.setAttribute("Name", name);
        HashEntry he = (HashEntry)this.entries.get(name);
        hash.setAttribute("Pl", he.pl + "");
        hash.setAttribute("Csum", he.checksum + "");
        root.addChild(hash);
      }
      return root;
    }
  
  /**
   * Replaces the table. A missing Pl reads as 0, a missing Csum as -1 so that verify skips it, and
   * a missing Name as empty.
   */
  private void readXml(IXMLElement content)
    {
      this.entries.clear();
      for (int i = 0; i < content.getChildrenCount(); i++)
      {
        IXMLElement he = content.getChildAtIndex(i);
        HashEntry entr = new HashEntry();
        entr.pl = he.getAttribute("Pl", 0);
        entr.checksum = he.getAttribute("Csum", -1);
        
        this.entries.put(he.getAttribute("Name", ""), entr);
      }
    }
  
  public final void load()
  {
    try
    {
      ByteList store = new ByteList();
      
      // Any read or parse failure is only printed and leaves the table as it was.
      store.readFile(this.directory + "_pl");
      IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
      StringReader sr = new StringReader(store.toText());
      parser.setReader(new StdXMLReader(sr));
      IXMLElement xml = (IXMLElement)parser.parse();
      sr.close();
      readXml(xml);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  private void save()
  {
    try
    {
      StringWriter sw = new StringWriter();
      new XMLWriter(sw).write(toXml(), true);
      ByteList store = new ByteList();
      store.appendString(sw.toString());
      // Rewrites the whole file each time, so every put or remove costs one full save.
      store.writeFile(this.directory + "_pl");
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }
  
  public final int getPl(String name)
  {
    HashEntry e = (HashEntry)this.entries.get(name);
    if (e == null) {
      // Unknown names give 0, the same as a stored pl of 0.
      return 0;
    }
    return e.pl;
  }
  
  public final void put(String name, int pl, int checksum)
  {
    HashEntry e = new HashEntry();
    e.pl = pl;
    e.checksum = checksum;
    this.entries.put(name, e);
    save();
  }
  
  public final void remove(String name)
  {
    this.entries.remove(name);
    save();
  }
  
  public final boolean verify(String location, StatusListener listener)
  {
    Enumeration keys = this.entries.keys();
    boolean rtn = true;
    boolean modified = false;
    while (keys.hasMoreElements())
    {
      String name = (String)keys.nextElement();
      
      HashEntry e = (HashEntry)this.entries.get(name);
      // Negative checksums, such as the -1 default, mark entries that are listed but not checked.
      if (e.checksum >= 0)
      {
        try
        {
          ByteList store = new ByteList();
          // Names with .bxx after the first character, e.g. a.bxx, use ByteList's own checksum
          // test; other names compare the computed sum.
          if (name.indexOf(".bxx") > 0)
          {
            store.readFile(location + name);
            if (store.verifyChecksum(e.checksum))
            {
              listener.appendStatus("*");
            }
            else
            {
              File fi = new File(location + name);
              // A mismatching file is deleted and the result becomes false, but the loop still
              // checks the remaining files.
              fi.delete();
              listener.appendLog(" Integrity Check of " + name + " **** Error ****\n");
              
              rtn = false;
            }
          }
          else
          {
            store.readFile(location + name);
            if (store.checksum() == e.checksum)
            {
              listener.appendStatus("*");
            }
            else
            {
              File fi = new File(location + name);
              fi.delete();
              listener.appendLog(" Resource Check of " + name + " **** Error ****\n");
              
              rtn = false;
            }
          }
        }
        catch (Exception ex)
        {
          // A file that cannot be read is dropped from the table rather than failing the check;
          // the change is saved once after the loop.
          this.entries.remove(name);
          modified = true;
        }
      }
      else
      {
        System.out.println(" Integrity Check of " + name + " not checked");
      }
    }
    if (modified) {
      save();
    }
    return rtn;
  }
  
  public static IntegrityChecker getInstance()
  {
    return instance;
  }



}
