/*
 * Exposes file operations implemented in a native library as static Java methods, loading that
 * library once when the class initializes.
 */
package nativefile;

public class NativeFile {
   static {
      // The platform maps this name to a file such as libNativeFile.so or NativeFile.dll, and if
      // none is found, class initialization fails with UnsatisfiedLinkError.
      System.loadLibrary("NativeFile");
   }

   public static final int MODE_READ = 1;
   public static final int MODE_WRITE = 2;
   public static final int MODE_WRITE_EXISTING = 3;

   native static public void Init();
   native static public long CreateFile(String pathname, int mode);
   native static public int WriteFile(long handle, byte[] buffer, int length);
   native static public int ReadFile(long handle, byte[] buffer, int length);
   native static public void CloseFile(long handle);
   native static public void TruncateFile(String pathname, int size);
   native static public int GetLastError();
   native static public void SetLastError(int error);
   native static public boolean isWindows();
}
