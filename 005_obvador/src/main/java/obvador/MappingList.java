/*
 * Keeps up to thirty 32-bit values in a byte file read through ByteList, each stored big-endian in
 * a 4-byte slot where zero means free. load must run first, since it sets the store and file name
 * that addValue and save use. It also lists the positive values as MAPPING children of a MAP
 * element.
 */
package obvador;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public final class MappingList
{

  private IXMLElement mapElement = new XMLElement("MAP");
  private ByteList store;
  private String fileName;

  final void load(String fileName)
  {
    this.store = new ByteList();
    try
    {
      this.store.readFile(fileName);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Pads to 120 bytes so at least 30 slots exist even when the file is short or unreadable.
    while (this.store.bytes.size() < 120) {
      this.store.bytes.add(new Integer(0));
    }
    this.fileName = fileName;
    for (int i = 0; i < this.store.bytes.size() / 4; i++)
    {
      int value = (((((Integer) this.store.bytes.get(i << 2)).intValue() << 8 | 
          ((Integer) this.store.bytes.get((i << 2) + 1)).intValue()) << 8 | 
          ((Integer) this.store.bytes.get((i << 2) + 2)).intValue()) << 8 | 
          ((Integer) this.store.bytes.get((i << 2) + 3)).intValue());
      // Zero and negative slots are left out of the element.
      if (value > 0)
      {
        IXMLElement valueElement = new XMLElement("MAPPING");
        valueElement.setAttribute("Value", String.valueOf(value));
        this.mapElement.addChild(valueElement);
      }
    }
  }

  final void addValue(int v)
  {
    for (int i = 0; i < this.store.bytes.size() / 4; i++)
    {
      int value = (((((Integer) this.store.bytes.get(i << 2)).intValue() << 8 | 
          ((Integer) this.store.bytes.get((i << 2) + 1)).intValue()) << 8 | 
          ((Integer) this.store.bytes.get((i << 2) + 2)).intValue()) << 8 | 
          ((Integer) this.store.bytes.get((i << 2) + 3)).intValue());
      // A value already present is not stored twice; a v of 0 matches any free slot and so is
      // never written.
      if (value == v) {
        return;
      }
    }
    for (int i = 0; i < this.store.bytes.size() / 4; i++)
    {
      int value = (((((Integer) this.store.bytes.get(i << 2)).intValue() << 8 | 
          ((Integer) this.store.bytes.get((i << 2) + 1)).intValue()) << 8 | 
          ((Integer) this.store.bytes.get((i << 2) + 2)).intValue()) << 8 | 
          ((Integer) this.store.bytes.get((i << 2) + 3)).intValue());
      if (value == 0)
      {
        // Writes big-endian, e.g. 0x01020304 becomes 1,2,3,4. When no slot is free the value is
        // dropped, and mapElement is not updated either way.
        this.store.bytes.set(i << 2, new Integer(v >>> 24));
        this.store.bytes.set((i << 2) + 1, new Integer(v >> 16 & 0xFF));
        this.store.bytes.set((i << 2) + 2, new Integer(v >> 8 & 0xFF));
        this.store.bytes.set((i << 2) + 3, new Integer(v & 0xFF));
        return;
      }
    }
  }

  final void save()
  {
    this.store.writeFile(this.fileName);
  }
}
