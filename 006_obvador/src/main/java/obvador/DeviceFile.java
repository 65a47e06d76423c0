package obvador;

import java.io.File;

import nativefile.NativeFile;

/**
 * A file that is either local or, when the path starts with "XX:" and a connection exists, remote.
 * The prefix is stripped and backslashes become slashes before remote calls.
 */
public final class DeviceFile {
	/**
	 * In this class, size and modified are set only by the local branch of listFiles.
	 */
	String name = null;
	String path = null;
	/**
	 * Set by open and used by read, write and close.
	 */
	private long handle;
	long size;
	long modified;
	private File file;
	
	public DeviceFile (String path) {
		// Which side the file is on is decided again on every call. If the connection appears or
		// disappears later, file may be null on the local branch.
		if (path.startsWith ("XX:") && (ConnectionListener.getInstance ().connection != null)) {
			File fi = new File (path);
			name = fi.getName ();
			this.path = fi.getPath ();
			file = null;
		}
		else {
			file = new File (path);
			name = file.getName ();
			this.path = file.getPath ();
		}
	}
	
	
    //==================================================================================

    public final boolean isPresent () {
		// Remote existence is tested by opening and closing under BinaryFile.lock, so the probe
		// does not interleave with other transfers.
		if (path.startsWith ("XX:") && (ConnectionListener.getInstance ().connection != null)) {
            synchronized (BinaryFile.lock) {
                boolean ok = open(NativeFile.MODE_READ);
                if (ok)
                    close();
                return ok;
            }
		}
		return file.exists ();
	}
	
    //==================================================================================

    public final boolean isDirectory () {
		if (path.startsWith ("XX:") && ConnectionListener.getInstance ().connection != null) {
			// path is rewritten in place, so getPath afterwards returns the slash form.
			path = path.replace ('\\', '/');
			return (ConnectionListener.getInstance ().connection.isDirectory (path.substring (3)));
		}
		else
			return file.isDirectory ();
	}
	
    //==================================================================================

    public final boolean open (int mode) {
		// Mode is passed unchanged to the connection or to NativeFile. Success is a non-negative
		// handle.
		if (path.startsWith ("XX:") && (ConnectionListener.getInstance ().connection != null)) {
			path = path.replace ('\\', '/');
			// For example, "XX:\sys\a.txt" is sent as "/sys/a.txt".
			handle = ConnectionListener.getInstance ().connection.openFile (mode, path.substring (3));
            if (handle >= 0)
                return true;
            else
                return false;
        }
		else {
			handle = NativeFile.CreateFile (path, mode);
            if (handle >= 0)
                return true;
            else
                return false;
    	}
	}
	
    //==================================================================================

    public final void close () {
		// Closing must take the same branch as open, so the connection must not change in between.
		if (path.startsWith ("XX:") && (ConnectionListener.getInstance ().connection != null)) {
            // The remote side takes int handles, so the long handle is narrowed.
            ConnectionListener.getInstance ().connection.closeFile ((int)handle);
        }
		else {
			NativeFile.CloseFile (handle);
		}
	}
	
    //==================================================================================

    public final int write (byte buffer[], int length) {
		if (path.startsWith ("XX:") && (ConnectionListener.getInstance ().connection != null)) {
			return ConnectionListener.getInstance ().connection.writeBlock ((int)handle, buffer, length);
        }
		else {
			return NativeFile.WriteFile (handle, buffer, length);
		}
	}
	
    //==================================================================================

    public final int read (byte buffer[], int length) {
		if (path.startsWith ("XX:") && (ConnectionListener.getInstance ().connection != null)) {
			// Returns the count read; callers stop at 0 or less.
			return ConnectionListener.getInstance ().connection.readBlock ((int)handle, buffer, length);
        }
		else {
			return NativeFile.ReadFile (handle, buffer, length);
		}
	}
	
    //==================================================================================

	public final void setSize (int size) {
		if (path.startsWith ("XX:") && (ConnectionListener.getInstance ().connection != null)) {
			path = path.replace ('\\', '/');
			// The remote side truncates by path, not by handle.
			ConnectionListener.getInstance ().connection.truncateFile (path.substring (3), size);
		}
		else
			NativeFile.TruncateFile (path, size);
	}
	
    //==================================================================================

    public final boolean deleteFile () {
		if (path.startsWith ("XX:") && (ConnectionListener.getInstance ().connection != null)) {
			path = path.replace ('\\', '/');
			// The remote result is ignored, so this returns true.
			ConnectionListener.getInstance ().connection.deleteFile (path.substring (3));
			return true;
		}
		// A non-empty local folder is not deleted here; delete() empties it first.
		return file.delete ();
	}

    //==================================================================================

    private static void deleteRecursively (File directory) {
		// Nothing happens for a plain file.
		if (!directory.isDirectory ())
			return;
		File [] sub = directory.listFiles ();
		// listFiles returns null if the directory cannot be read, which throws here.
		for (int c = 0; c < sub.length; c++) {
			if (sub [c].isDirectory ())
				deleteRecursively (sub [c]);
			// A subfolder is emptied first so that its own delete can succeed.
			sub [c].delete ();
		}
		return;
	}
	
    //==================================================================================

    public final boolean delete () {
		// Remote deletion always reports true. The result of deleteTree is not checked.
		if (path.startsWith ("XX:") && (ConnectionListener.getInstance ().connection != null)) {
			path = path.replace ('\\', '/');
			ConnectionListener.getInstance ().connection.deleteTree (path.substring (3));
			return true;
		}
		// Contents go first, then the folder itself.
		deleteRecursively (file);
		return file.delete ();
	}
	
    //==================================================================================

    public final boolean createDirectory () {
		if (path.startsWith ("XX:") && (ConnectionListener.getInstance ().connection != null)) {
			path = path.replace ('\\', '/');
			return ConnectionListener.getInstance ().connection.createDirectory (path.substring (3));
		}
		// mkdirs also creates parents, and returns false if the folder already exists.
		return file.mkdirs ();
	}
	
    //==================================================================================

    public final byte[] readBytes () throws Exception {
		// Reads the whole file under the shared lock; a file that cannot be opened throws.
		synchronized (BinaryFile.lock) {
			if (!open (NativeFile.MODE_READ))
				throw new Exception ("Cannot open "+path);
			java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream ();
			byte buffer[] = new byte [1024];
			int n;
			// Both sides end the loop on 0 or a negative count.
			while ((n = read (buffer, 1024)) > 0)
				data.write (buffer, 0, n);
			close ();
			return data.toByteArray ();
		}
	}
	
    //==================================================================================

    public final String getPath () {
		return path;
	}
	
    //==================================================================================

    public final DeviceFile[] listFiles () {
		if (path.startsWith ("XX:") && (ConnectionListener.getInstance ().connection != null)) {
			path = path.replace ('\\', '/');
			return ConnectionListener.getInstance ().connection.listFiles (path.substring (3));
		}
		else if (!isDirectory ())  {
			// Returns null for a non-directory, like File.listFiles does.
			return null;
		}
		else {
			File [] filelist = file.listFiles ();
			DeviceFile [] vlist = new DeviceFile [filelist.length];
			for (int i = 0; i < filelist.length; i++) {
				vlist [i] = new DeviceFile (filelist [i].getPath ());
				vlist [i].modified = filelist [i].lastModified ();
				vlist [i].size = filelist [i].length ();
			}
    		System.out.println ("GetDirectory "+path);
			return vlist;
		}
	}

}
