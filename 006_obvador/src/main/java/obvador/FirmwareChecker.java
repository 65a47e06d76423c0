package obvador;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

/**
 * Stores a pl value and a checksum per file name, kept as XML in "<name>_pl". The last instance
 * created becomes the shared one.
 */
public final class FirmwareChecker {
	private Hashtable entries = new Hashtable ();
	private static FirmwareChecker instance;
	private String name;
	
	/**
	 * Starts empty; call load to read the existing file.
	 */
	public FirmwareChecker (String file) {
		instance = this;
		name = file;
		entries.clear ();
	}
	
	/**
	 * Children follow Hashtable order, not the order the entries were added.
	 */
	private IXMLElement buildXml () {
		IXMLElement toplevel = new XMLElement ("HASHES");
		
		Set keys = entries.keySet ();
		IXMLElement child;
		for (Iterator it = keys.iterator (); it.hasNext ();) {
			child = new XMLElement ("FILE");
			String name = (String)it.next ();
			child.setAttribute ("Name", name);
			HashEntry h = (HashEntry)entries.get (name);
			child.setAttribute ("Pl", String.valueOf (h.pl));
			child.setAttribute ("Csum", String.valueOf (h.checksum));
			toplevel.addChild (child);
		}
		
		return toplevel;
	}
	
	/**
	 * Every child is read whatever its tag. A missing Name gives an empty key, a missing Pl gives
	 * 0, and a repeated Name keeps the last one.
	 */
	private void loadXml (IXMLElement toplevel) {
		entries.clear ();
		IXMLElement child;

		for (int i = 0; i < toplevel.getChildrenCount (); i++) {
			child = toplevel.getChildAtIndex (i);
			HashEntry h = new HashEntry ();
			h.pl = child.getAttribute ("Pl", 0);
			// A missing Csum reads as -1, which verify treats as not to be checked.
			h.checksum = child.getAttribute ("Csum", 0xffffffff);
			entries.put (child.getAttribute ("Name", ""), h);
		}
	}
	
	/**
	 * Any read or parse failure is only printed, and the existing entries are kept.
	 */
	public final void load () {
		try {
			BinaryFile b = new BinaryFile ();
			b.readFile (name+"_pl");
			IXMLParser parser = XMLParserFactory.createDefaultXMLParser ();
			StringReader sreader = new StringReader (b.asString ());
			StdXMLReader reader = new StdXMLReader (sreader);
			parser.setReader (reader);
			IXMLElement tree = (IXMLElement)parser.parse ();
			sreader.close ();

			loadXml (tree);
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
	
	/**
	 * A failed write is only printed, and the in-memory table keeps the change.
	 */
	private void save () {
		try {
			StringWriter swriter = new StringWriter ();
			XMLWriter writer = new XMLWriter (swriter);
			writer.write (buildXml (), true);
			
			BinaryFile b = new BinaryFile ();
			b.appendString (swriter.toString ());
			b.writeFile (name+"_pl");
		} catch (IOException e) {
			e.printStackTrace ();
		}
	}
	
	/**
	 * Unknown names return 0, the same as a stored 0.
	 */
	public final int getPl (String name) {
		HashEntry h = (HashEntry)entries.get (name);
		if (h == null)
			return 0;
		else {
			return h.pl;
		}
	}
	
	/**
	 * Every addEntry and removeEntry rewrites the whole file immediately.
	 */
	public final void addEntry (String name, int pl, int chk) {
		HashEntry h = new HashEntry ();
		h.pl = pl;
		h.checksum = chk;
		entries.put (name, h);
		save ();
	}
	
	public final void removeEntry (String name) {
		entries.remove (name);
		save ();
	}

	/**
	 * Negative checksums are skipped. Files named with ".bxx" after the first character check
	 * themselves against the stored value, while others compare a computed checksum. On a mismatch
	 * the file is deleted and false is returned.
	 */
	public final boolean verify (String path, StatusView main) {
		boolean ret = true;
		boolean change = false;
		// Checking goes on after a mismatch, so every entry is tried; ret stays false once any
		// entry fails.
		for (Enumeration e = entries.keys (); e.hasMoreElements ();) {
			String name = (String)e.nextElement ();
			HashEntry h = (HashEntry)entries.get (name);
			if (h.checksum >= 0) {
				try {
					BinaryFile b = new BinaryFile ();
					if (name.indexOf (".bxx") > 0) {
						b.readFile (path+name);
						if (b.verify (h.checksum))
							main.appendText ("*");
						else {
							// Only the file is deleted; its entry stays in the table.
							DeviceFile f = new DeviceFile (path+name);
							f.deleteFile ();
							main.appendLog (" Integrity Check of "+name+" **** Error ****\n");
							ret = false;
						}
					}
					else {
						b.readFile (path+name);
						int chk = b.checksum ();
						if (chk == h.checksum)
							main.appendText ("*");
						else {
						DeviceFile f = new DeviceFile (path+name);
						f.deleteFile ();
						main.appendLog (" Resource Check of "+name+" **** Error ****\n");
						ret = false;
						}
					}
					
				} catch (Exception ex) {
					// Removing through the table while enumerating its keys is allowed for
					// Hashtable enumerations. Entries whose file cannot be read are dropped and
					// saved once at the end.
					entries.remove (name);
					change = true;
				}
			}
			else {
				System.out.println (" Integrity Check of "+name+" not checked");
			}
		}
		// Only dropped entries cause a save; mismatches leave the table unchanged.
		if (change)
			save ();
			
		return ret;
	}
	
	/**
	 * Null until the first FirmwareChecker is constructed.
	 */
	public static FirmwareChecker getInstance () {
		return instance;
	}
}
