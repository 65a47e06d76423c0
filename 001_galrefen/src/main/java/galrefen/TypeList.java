/*
 * Holds a shared static list of type entries, each with an id, a name and a localized description.
 * loadTypes replaces the whole list from TYPE children, findById searches it, and toXml writes it
 * back using the same element and attribute names.
 */
package galrefen;

import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public final class TypeList {

	/**
	 * Shared by every caller; only loadTypes creates entries, since the constructor is private.
	 */
	private static Vector types = new Vector();
	
	private int id;
	private String name;
	LocalizedText description;

	private TypeList(int newId, String newName, LocalizedText newLocalizedText) {

		id = newId;
		name = newName;
		description = newLocalizedText;
		
	}

	public static void loadTypes(IXMLElement xml) {
		
		// Cleared first, so a null element leaves the list empty.
		types.clear();
		if (xml != null) {

			Vector list = xml.getChildrenNamed("TYPE");
			for (int i = 0; i < list.size(); i++) {

				IXMLElement e = (IXMLElement)list.get(i);
				types.add(new TypeList(e.getAttribute("Id", 0), e.getAttribute("Name", "Unknown"), 
						new LocalizedText(e, e.getAttribute("Descr", "Unknown"))));
				
			}
			
		}
		
	}

	public static IXMLElement toXml() {
		
		IXMLElement xml = new XMLElement("TYPELIST");
		for (int i = 0; i < types.size(); i++) {
			
			TypeList type = (TypeList)types.get(i);
			IXMLElement e = new XMLElement("TYPE");
			e.setAttribute("Id", String.valueOf(type.id));
			e.setAttribute("Name", type.name);
			e.setAttribute("Descr", type.description.text);
			type.description.saveToXml(e);
			xml.addChild(e);
			
		}
		return xml;
		
	}

	public static TypeList findById(int id) {
		
		// Linear search: with duplicate ids the first loaded entry is returned, and null when none
		// matches.
		for (int i = 0; i < types.size(); i++) {
			
			TypeList type = (TypeList)types.get(i);
			if (type.id == id)
				return type;
			
		}
		return null;
		
	}
}
