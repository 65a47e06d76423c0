package obvador;

import java.util.Date;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Builds an XML DIR tree of a device directory, with size, date and Pl for files, and nests
 * resource folders.
 */
public final class StatusReport 
{
    private XMLElement root = new XMLElement("DIR");
    
    public StatusReport(String path)
    {
        // path is relative to DeviceMonitor.sysPath and is simply concatenated with it.
        DeviceFile dir = new DeviceFile(DeviceMonitor.sysPath + path);
        DeviceFile[] files = dir.listFiles();
        for (int idx=0; idx<files.length; idx++)
        {
            IXMLElement file = new XMLElement("FILE");
            // Directories get only a Name, with no size, date or children.
            file.setAttribute("Name", files[idx].name);
            if (!files[idx].isDirectory())
            {
                file.setAttribute("Size", files[idx].size + "");
                // Date.toString uses the default time zone of the running JVM.
                file.setAttribute("Modify", new Date(files[idx].modified).toString());
                
                // A .bxx file whose name without the extension is also a directory gets that
                // directory nested as a RES child, scanned recursively.
                if (files[idx].name.endsWith(".bxx"))
                {
                    // Removes ".bxx", so "model.bxx" gives "model".
                    String shortName = files[idx].name.substring(0, files[idx].name.length()-4);
                    
                    // Looked up by bare file name. The same file also reaches the path lookup
                    // further down, which overwrites Pl when it finds a positive value there.
                    file.setAttribute("Pl", FirmwareChecker.getInstance().getPl(files[idx].name) + "");
                    
                    DeviceFile resDir = new DeviceFile(DeviceMonitor.sysPath + path + "/" + shortName);
                    if (resDir.isDirectory())
                    {
                        // Recursion follows each nested .bxx/folder pair. The nested report uses
                        // the extended path, so its own lookups stay relative.
                        StatusReport scanner = new StatusReport(path + "/" + shortName);
                        IXMLElement rootDir = scanner.toXml();
                        // Renamed so the nested listing reads as RES, not as a second DIR.
                        rootDir.setName("RES");
                        file.addChild(rootDir);
                    }                                        
                }
                
                // The mapping is always read from sysPath, whatever the current subdirectory
                // is.
                if (files[idx].name.startsWith("mapping.ena"))
                {
                    // Any name starting with mapping.ena, such as mapping.ena.old, reads this one
                    // file at sysPath.
                    BinaryFile bf = new BinaryFile();
                    try 
                    {
                        bf.readFile(DeviceMonitor.sysPath + "mapping.ena");
                        // Four bytes form one big-endian value, so trailing bytes beyond a
                        // multiple of 4 are ignored; for example 00 00 01 02 gives 258.
                        for (int idy=0; idy<bf.values.size()/4; idy++)
                        {
                            int a = (Integer) bf.values.get(idy<<2);
                            int b = (Integer) bf.values.get((idy<<2)+1); 
                            int c = (Integer) bf.values.get((idy<<2)+2);
                            int d = (Integer) bf.values.get((idy<<2)+3);
                            int ch = (a<<8) | b;
                            ch = (ch<<8) | c;
                            ch = (ch<<8) | d;
                            // Zero values are skipped, as are values with the top bit set, which
                            // come out negative.
                            if (ch > 0)
                            {
                                IXMLElement mapping = new XMLElement("MAPPING");
                                mapping.setAttribute("Value", ch + "");
                                file.addChild(mapping);
                            }
                        }
                    } 
                    catch (Exception e) 
                    {
                        // On a read error the FILE element keeps whatever MAPPING children were
                        // added before the failure.
                        e.printStackTrace();
                    } 
                }
                else
                {
                    // Drops everything before the first '/', then any leading slash; for example
                    // "a/b/c.x" becomes "b/c.x".
                    String lookup = (path + "/" + files[idx].name).substring((path + "/" + files[idx].name).indexOf('/'), (path + "/" + files[idx].name).length());
                    if (lookup.startsWith("/"))
                    {
                        lookup = lookup.substring(1, lookup.length());
                    }
                    
                    int plv = FirmwareChecker.getInstance().getPl(lookup);
                    // Pl is only written when positive.
                    if (plv > 0)
                    {
                        file.setAttribute("Pl", plv + "");
                    }
                }
            }            
            // Every listed entry, file or directory, becomes one FILE child.
            root.addChild(file);
        }
    }
    
    final IXMLElement toXml()
    {
        return root;
    }
}
