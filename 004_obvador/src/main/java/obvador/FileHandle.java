/*
 * Wraps a path as a java.io.File for existence, directory, delete and listing operations, and as a
 * NativeFile handle for opening, reading, writing and closing. read, write and close use the
 * handle field set by open, so open must come first. size and modified are filled only on handles
 * produced by listChildren.
 */
package obvador;

import java.io.File;

import nativefile.NativeFile;

public final class FileHandle  
{
    String name = null; // name without path
    private String path = null;   // full path
    long handle; // native handle     

    long size;
    long modified;
    File file;
  
  	public FileHandle(String name)
    {      
     // name is the last path component; path is the abstract path as given.
     this.file = new File(name);
     this.name = file.getName();
     path = file.getPath(); 
    }

    /**
     * Check if File exists
     * 
     */
    public final boolean exists()
    {
      return file.exists();	
    }

    /**
     * Tests if the file is a directory
     * 
     */
    public final boolean isDirectory()
    {
      return file.isDirectory();	
    }

    /**
     * open an File 
     * mode: 1 -> read
             2 -> write
     */
     public final boolean open(int mode)
    {    
     
     handle = NativeFile.CreateFile(path, mode);
     
     // A negative handle from NativeFile.CreateFile means the open failed.
     if (handle >= 0)
       return true;

     return false;
    }

    /**
     * close File
     * 
     */
    public final void close()
    {    
	   NativeFile.CloseFile(handle);
    }

    /**
     * write into File
     * 
     */
     public final int write(byte[] buffer,int count)
    {
     int result;
     
     result = NativeFile.WriteFile(handle, buffer, count);
       	
     return result;  
        
    }

	/**
	* read from File
	* 
	*/
	public final int read(byte[] buffer,int count)
	{
     int result;
     
     result = NativeFile.ReadFile(handle, buffer, count);
       	
     return result;  
    }
	
	public final void truncate(int count)
	{
	 NativeFile.TruncateFile(path,count);	
	}

	public final boolean delete()
    {
	 
	  return file.delete();
	} 


    /**
     * Deletes contents depth first so each subdirectory is empty before its own delete; the top
     * directory is left for deleteRecursive.
     */
    private static void deleteTree(File dir)  
    {  
      if (dir.isDirectory())
      {
       File[] list = dir.listFiles();  
       
       for (int i=0; i<list.length; i++) 
       {  
        if (list[i].isDirectory()) 
          deleteTree(list[i]);  
    
        list[i].delete();
       } 
      } 
    } 

    public final boolean deleteRecursive()
    {
	  deleteTree(file); 
	  return file.delete();
	}  
    
    public final boolean makeDirectories()
    {
     return file.mkdirs();	
    }
	

    
	
  /**
	 * Returns all files from a directory.
	 *
	 * @return  Array of FileHandle 
	 */
	 public final FileHandle[] listChildren() 
	{ 
		FileHandle[] newList;  
		
		// Returns null for non-directories, including paths that do not exist.
		if (!isDirectory())
		 return null;
		
		
		File[] list = file.listFiles();
		
		newList = new FileHandle[list.length];
        for(int i=0;i < list.length;i++)
        {
        	newList[i] = new FileHandle(list[i].getPath());
        	// Copies timestamp and length into the new handles; handles built any other way keep 0
        	// for both.
        	newList[i].modified=list[i].lastModified();
        	newList[i].size=list[i].length();  
        }
        
        System.out.println("GetDirectory "+path);
    
		return newList;
	}  
    
    public final String getPath()
    {
     return path;	
    }
    
}
