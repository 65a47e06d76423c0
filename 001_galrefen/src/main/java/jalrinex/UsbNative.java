/*
 * Static native bindings to a USB device library; the poll task calls them by device number, 0 for
 * the first device, to set timeouts, open, set baud rate, read and write.
 */
package jalrinex;

public class UsbNative {
  static {
    // Runs once, on the first use of this class, so that first native call fails with an error if
    // the library cannot be found.
    System.loadLibrary("UsbNative");
  }
  public static native boolean SI_SetTimeouts (int ReadTimeout, int WriteTimeout);
  public static native int SI_GetNumDevices();
  public static native boolean SI_Open(int DevNum);
  public static native int SI_Write(int DevNum, byte[] data, int buflen);
  public static native int SI_Read(int DevNum, byte[] data, int buflen);
  public static native boolean SI_SetBaudRate(int DevNum, int BaudRate);
  public static native int SI_GetError();
  public static native String SI_GetProductString(int DevNum, int Flags);
}
