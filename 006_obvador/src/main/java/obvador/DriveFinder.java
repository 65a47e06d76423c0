package obvador;

import java.io.File;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;

import util.xml.Message;

/**
 * Reads config.xml from the working directory once, when the class loads.
 */
public final class DriveFinder 
{
    private static DriveFinder instance = new DriveFinder();
    
    private IXMLElement config = null;
    
    /**
     * Each new DriveFinder reads config.xml again, but getInstance always returns the one created
     * when the class loaded.
     */
    public DriveFinder()
    {        
        try 
        {
            // On parse failure config stays null and getDrives returns an empty list.
            config = Message.read(new File("config.xml"));
        } 
        catch (Exception e) 
        {            
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the text content of every direct PATH child, in document order, matching the name
     * case-insensitively.
     */
    final Vector getDrives()
    {
        Vector paths = new Vector();
        if (config == null) return paths;
        
        for (int idx=0; idx<config.getChildrenCount(); idx++)
        {
            IXMLElement xml = config.getChildAtIndex(idx);
            if (xml.getName().equalsIgnoreCase("PATH"))
            {
                paths.add(xml.getContent());
            }
        }              
        return paths;
    }
    
    /**
     * Reads config.xml now, at start.
     */
    static void init()
    {
        // Any static call triggers class loading, so only the first call reads the file.
        getInstance();
    }
    
    static DriveFinder getInstance()
    {
        return instance;
    }
}
