package obvador;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Fixed table of 32-bit values stored as four bytes each, big-endian, padded to 120 bytes, which
 * gives 30 slots. A slot holding 0 is empty.
 */
public final class MappingEditor  {
	private BinaryFile values;
	private String currentName;
	private IXMLElement xml = new XMLElement ("MAP");
	
	
	/**
	 * Each call adds MAPPING children to the same xml element, so a second call repeats the
	 * entries.
	 */
	final void setPath (String name) {
		values = new BinaryFile ();
		try {
			// A read failure only prints the trace. The padding below still gives 30 empty slots.
			values.readFile (name);
		} catch (Exception e) {
			e.printStackTrace ();
		}
		// A missing or short file is padded with zeros, so there are always at least 30 slots.
		while (values.values.size () < 120)
			values.values.add (new Integer (0));
		currentName = name;

		// each entry is stored as four bytes, most significant first
		for (int i = 0; i < values.values.size () / 4; i++) {
			int j = (((Integer) values.values.get (i << 2)) << 8) | ((Integer) values.values.get ((i << 2)+1));
			j =  (j << 8) | ((Integer) values.values.get ((i << 2)+2));
			j =  (j << 8) | ((Integer) values.values.get ((i << 2)+3));
			// Positive values only. A value with the top bit set reads as negative and gets no XML
			// entry.
			if (j > 0) {
				IXMLElement child = new XMLElement ("MAPPING");
				child.setAttribute ("Value", String.valueOf (j));
				xml.addChild (child);
			}
		}
	}
	
	/**
	 * Does nothing if the value is already stored, otherwise writes it to the first zero slot. If
	 * the table is full, the value is silently dropped.
	 */
	final void setValue (int value) {
		for (int i = 0; i < values.values.size () / 4; i++) {
			int j = (((Integer) values.values.get (i << 2)) << 8) | ((Integer) values.values.get ((i << 2)+1));
			j =  (j << 8) | ((Integer) values.values.get ((i << 2)+2));
			j =  (j << 8) | ((Integer) values.values.get ((i << 2)+3));
			// An exact match, including 0, ends the call before any slot is written.
			if (j == value) {
				return;
			}
		}
		// Reached only when the value is absent. The lowest empty slot wins.
		for (int i = 0; i < values.values.size () / 4; i++) {
			int j = (((Integer) values.values.get (i << 2)) << 8) | ((Integer) values.values.get ((i << 2)+1));
			j =  (j << 8) | ((Integer) values.values.get ((i << 2)+2));
			j =  (j << 8) | ((Integer) values.values.get ((i << 2)+3));
			if (j == 0) {
				// Example: 0x01020304 is stored as bytes 1, 2, 3, 4. Adding 0 only finds an
				// existing empty slot, so it never changes anything.
				values.values.set (i << 2, new Integer (value >>> 24));
				values.values.set ((i << 2)+1, new Integer ((value >> 16) & 0xff));
				values.values.set ((i << 2)+2, new Integer ((value >> 8) & 0xff));
				values.values.set ((i << 2)+3, new Integer (value & 0xff));
				return;
			}
		}
	}
	
	/**
	 * Writes back to the path given to setPath, so setPath has to run first.
	 */
	final void save () {
		values.writeFile (currentName);
	}
}
