/*
 * Keeps a table from relative file path to plugin index and checksum, and stores it as an XML
 * document in the file named by the directory string plus "_pl". The constructor registers the
 * newest instance for getInstance. load replaces the table from disk, and every put or remove
 * rewrites the whole file through buildHashesElement and NativeBuffer. verify recomputes the
 * checksum of each listed file under a base path, deletes files that do not match, reports through
 * a LogSink, and drops entries whose files cannot be read.
 */
package obvador;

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

public final class ChecksumManager
{
  /**
   * Maps each path string to its ChecksumEntry; Hashtable takes neither null keys nor null values.
   */
  private Hashtable entries = new Hashtable();
  private String directory;
  private static ChecksumManager instance;		
	
  public ChecksumManager(String directory)
  {
    	// Static handle returned by getInstance; constructing a second manager replaces it.
    	instance = this;
    	this.directory = directory;
    	entries.clear();
  }
  
  private IXMLElement buildHashesElement() 
  {
      IXMLElement hashes =     new XMLElement("HASHES");
  	
      // Hashtable iteration order is unspecified, so the order of FILE elements may differ between
      // saves.
      for(Iterator ei = entries.keySet().iterator() ; ei.hasNext(); ) 
      {
        String hash = (String) ei.next();
        IXMLElement elem =  new XMLElement("FILE");
      
        elem.setAttribute("Name",hash);
        
        ChecksumEntry e = (ChecksumEntry) entries.get(hash);  
        // Both numbers are stored as decimal strings and read back by readEntries through the int
        // overloads of getAttribute.
        elem.setAttribute("Pl", e.plugin+"");
        elem.setAttribute("Csum", e.checksum+""); 
        hashes.addChild(elem);
  	}
      return hashes;
  }
  
  private void readEntries(IXMLElement hashes) 
  {
  	entries.clear();
  
     for (int i = 0 ; i < hashes.getChildrenCount() ; i++) 
     {
       IXMLElement elem = hashes.getChildAtIndex(i);
       ChecksumEntry e = new ChecksumEntry();
       // A missing Pl defaults to 0, the value getPluginIndex also gives for unknown paths; a
       // missing Csum defaults to -1, which verify treats as not to be checked.
       e.plugin = elem.getAttribute("Pl", 0);
       e.checksum = elem.getAttribute("Csum", -1);
       // If two FILE elements share a Name, only the last one is kept.
       entries.put(elem.getAttribute("Name", ""),e);
     }
  }
  
  public final void load()
  {
  	try
  	{	   
  	 NativeBuffer bf = new NativeBuffer();
  		
  	 // NativeBuffer.load throws if the file cannot be opened; the catch below then leaves the
  	 // table unchanged.
  	 bf.load(directory+"_pl");
  	 
  	 IXMLParser parser =XMLParserFactory.createDefaultXMLParser(); 
        
  	 // toText turns each byte into one char, so the XML is read one byte per character.
  	 StringReader r = new StringReader(bf.toText());
  	 
  	 parser.setReader(new StdXMLReader(r));
       
  	 IXMLElement hashes = (IXMLElement) parser.parse();
       
  	 r.close();
  	      	                  
  	 readEntries(hashes);
  	      	    
  	}
      catch (Exception e)
  	{
  		e.printStackTrace();
  	}	
  }
  
  private void save()
  {
 
  	try 
  	{
	   StringWriter sw =  new StringWriter(); 
         XMLWriter writer = new XMLWriter(sw);
         writer.write(buildHashesElement(),true); 
         
         NativeBuffer bf = new NativeBuffer();
         
        
         bf.appendString(sw.toString()); 
         // The whole table is written out each time; NativeBuffer.save writes nothing if the file
         // cannot be opened for writing.
         bf.save(directory+"_pl");
  	}
  	catch (IOException e)
  	{
  		e.printStackTrace();
  	}
  		
  }
    
  public final int getPluginIndex(String path)
  {
   ChecksumEntry e = (ChecksumEntry) entries.get(path);
   
   // An unknown path reports plugin 0.
   if (e == null)
    return 0;
 
   return e.plugin;
  }
  
  public final void put(String path, int plugin, int checksum)
  {
   ChecksumEntry e = new ChecksumEntry();
   e.plugin = plugin;
   e.checksum = checksum;
   
   entries.put(path, e);
      
   // Every single change rewrites the file on disk.
   save();
  } 

  public final void remove(String path)
  {
    entries.remove(path);	
    save();
  } 
 
public final boolean verify(String basePath, LogSink logSink)
  {
   boolean result = true;
   boolean clean = false;
   
   
   for(Enumeration enumeration = entries.keys() ; enumeration.hasMoreElements();)
   {
     String path = (String) enumeration.nextElement();
    
     ChecksumEntry e = (ChecksumEntry) entries.get(path);
     
     
     // A negative checksum, such as the -1 default, skips the file.
     if (e.checksum >=0)
     {
     try
     {   
     NativeBuffer bf = new NativeBuffer(); 
        
        // A .bxx file carries its own header. verifyChecksum checks the header CRC and compares
        // the stored checksum with the CRC of the body from byte 64. Other files are compared with
        // the CRC-16 of their whole content. indexOf > 0 requires ".bxx" to appear after at least
        // one character.
        if (path.indexOf(".bxx") > 0)
        {
        
      	  bf.load(basePath+path);
      
          if (!bf.verifyChecksum(e.checksum))
          {
        	 FileHandle file;

            if ((file=new FileHandle(basePath+path))!=null || true)
    	    {
            file.delete(); 
    	    }
        
         	logSink.appendLine(" Integrity Check of "+path+ " **** Error ****\n");
           
         	result = false;
          }
         else
          logSink.appendText("*");
        }
        else
        {
         bf.load(basePath+path);	
           
         int checksum = bf.computeCrc16();
          
         if (checksum != e.checksum)
         {
        	FileHandle file;

        	if ((file=new FileHandle(basePath+path))!=null || true)
    		{
            file.delete(); 
    	    }
        	
        	logSink.appendLine(" Resource Check of "+path+ " **** Error ****\n");
        	
        	result = false;
         }
         else
         {
           logSink.appendText("*");
           
         }
         
        }
     }  
      
      catch (Exception e2)
     {
      // remove entry
      
      entries.remove(path);
      // Only removed entries trigger a save; on a mismatch the file is deleted but its entry
      // stays.
      clean = true;
     }  
     }  
     else
     {
      System.out.println(" Integrity Check of "+path+ " not checked");  
     }
     
   }
   
   if (clean)
    save();
   
   // False if any file failed its check; unreadable files do not change the result.
   return  result; 
  } 
  
  public static ChecksumManager getInstance()
  {
   return instance;	
  }
  
 
}
