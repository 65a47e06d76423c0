/*
 * Builds a DIR element tree for the files of a directory under DeviceMonitor.basePath, with size,
 * modification time and plugin index from ChecksumManager. For each .bxx file whose name minus the
 * suffix is also a directory, it recurses and attaches that subtree as a RES child. A file whose
 * name starts with mapping.ena gets MAPPING children built from the 32-bit values of mapping.ena
 * in the base path. ChecksumManager must already be constructed, because getInstance is used.
 */
package obvador;

import java.util.Date;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public final class DirectoryXml  
{
	private XMLElement root;
	
    final IXMLElement getRoot()
    {
         return root;   	
    }
	public DirectoryXml(String path)
    {
        root  = new XMLElement("DIR");
        FileHandle[] dir;
        
        
         // listChildren returns null when the path is not a directory, so the path must name an
         // existing directory.
         dir = new FileHandle(DeviceMonitor.basePath+path).listChildren();
         
         for(int i=0;i < dir.length;i++)
         {
          IXMLElement file = new XMLElement("FILE");
           file.setAttribute("Name",(( dir[i]).name));
           // Directories get only a Name attribute.
           if(!(( dir[i]).isDirectory()))
           {
           file.setAttribute("Size",("" + ( dir[i]).size));
           file.setAttribute("Modify",((new Date(( dir[i]).modified).toString())));
           
           if (((dir[i]).name).endsWith(".bxx"))
           {
        	 String base = (dir[i]).name;
        	 // Strips the four-character ".bxx" suffix, so "maps.bxx" gives "maps".
        	 base = base.substring(0,base.length()-4);
        	   
        	 // Looked up by bare file name, unlike the path-based key used below for other files.
        	 file.setAttribute("Pl","" + ChecksumManager.getInstance().getPluginIndex((dir[i]).name));
        	 
        	 if ((new FileHandle(DeviceMonitor.basePath+path+"/"+base)).isDirectory())
        	 {
        		 DirectoryXml d = new DirectoryXml(path+"/"+base);
        		 
        		 d.root.setName("RES");
        		 file.addChild(d.root);
        	 }
           }
        	 
           if ((( dir[i]).name).startsWith("mapping.ena"))
           {
        	   NativeBuffer n=null;
        	   try{
        	     n = new NativeBuffer();
        	     n.load(DeviceMonitor.basePath+"mapping.ena");
        	     int value;
        	     int capacity = n.bytes.size()/4;
        	     for(int k=0; k<capacity;k++)
        	     {
        	    	 // Joins bytes 4k to 4k+3 big-endian; for example, bytes 0,0,1,2 give 258.
        	    	 // Trailing bytes beyond a multiple of four are ignored. Only positive values
        	    	 // become MAPPING elements, so zero and values with the top bit set are
        	    	 // skipped.
        	    	 value = ((((((((Integer)(n.bytes.get(((k<<2))))).intValue()))<<8) | ((Integer)(n.bytes.get((k<<2)+1))).intValue())<<8 | ((Integer)(n.bytes.get((k<<2)+2))).intValue())<<8 | ((Integer)(n.bytes.get((k<<2)+3))).intValue());
        	     	 if (value > 0)
        	     	 {
        	     		IXMLElement mapping =  new XMLElement("MAPPING");
        	     		mapping.setAttribute("Value", String.valueOf(value));
        	     		file.addChild(mapping);	 
        	     	 }
        	     }
        	     
        	     
        	     
        	   }
        	   catch(Exception e)
        	   {
        	      e.printStackTrace();
        	   }
           }
           else
           {
           String path2 = path + "/"+ (dir[i]).name;
           
           
           // Drops everything up to and including the first slash. For example, path "data/sub"
           // with file "a.bin" gives "data/sub/a.bin", then "/sub/a.bin", then "sub/a.bin", which
           // is the key form stored by ChecksumManager.
           path2 = path2.substring(path2.indexOf('/'),path2.length());
           
           if (path2.startsWith("/"))
            path2 = path2.substring(1, path2.length()); 
           
           
           int id = ChecksumManager.getInstance().getPluginIndex(path2);
           
           
           // Only indices above 0 are written, so files without an entry get no Pl attribute.
           if (id > 0)
           file.setAttribute("Pl","" + id);
           }
          }
         
           root.addChild(file);
         }
       
		 
         
    } 

}
