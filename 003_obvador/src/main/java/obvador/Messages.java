/*
 * Holds UI strings read from lang.xml, keyed by each entry's Name attribute. load fills the table
 * in two passes: English texts first, then texts of the requested language, which overwrite them,
 * so any entry missing in that language falls back to English. get reads the shared instance, so
 * load must run on that instance before get returns anything but null.
 */
package obvador;

import java.io.File;
import java.util.Hashtable;

import net.n3.nanoxml.IXMLElement;

import util.xml.Message;

public final class Messages 
{
    private static Messages instance = new Messages();
    
    private IXMLElement xml = null;
    private Hashtable strings = new Hashtable();
    
    public Messages()
    {        
    }
    
    public final void load(String language)
    {
        try 
        {
            xml = Message.read(new File("lang.xml"));
            for (int idx=0; idx<xml.getChildrenCount(); idx++)
            {
                IXMLElement child = xml.getChildAtIndex(idx);
                for (int cidx=0; cidx<child.getChildrenCount(); cidx++)
                {
                    IXMLElement str = child.getChildAtIndex(cidx);
                    if (str.getAttribute("Lang", "").equalsIgnoreCase("en"))
                    {
                        String value = str.getContent();
                        // [N] in the file marks a line break.
                        value = value.replaceAll("\\[N\\]", "\n");
                        strings.put(child.getAttribute("Name", ""), value);
                    }
                }    
            }

            for (int idx=0; idx<xml.getChildrenCount(); idx++)
            {
                IXMLElement child = xml.getChildAtIndex(idx);
                for (int cidx=0; cidx<child.getChildrenCount(); cidx++)
                {
                    IXMLElement str = child.getChildAtIndex(cidx);
                    // With language "en" this pass rewrites the same values.
                    if (language.equalsIgnoreCase(str.getAttribute("Lang", "")))
                    {
                        String value = str.getContent();
                        value = value.replaceAll("\\[N\\]", "\n");
                        strings.put(child.getAttribute("Name", ""), value);
                    }
                }    
            }
            
        } 
        catch (Exception e) 
        {            
            // Strings stored before the failure stay available.
            e.printStackTrace();
        }
    }
    
    static String get(String id)
    {
        // Returns null for an unknown id.
        return (String) instance.strings.get(id);
    }
    
    static Messages getInstance()
    {
        return instance;
    }
}
