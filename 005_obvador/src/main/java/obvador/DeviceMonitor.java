/*
 * Background thread that watches for a device, found by a vcontrol.id or vbar.id file at a drive
 * root, and keeps a server session open while the device stays attached. run polls the file-system
 * roots, then RemovableDriveList, every three seconds until one of them holds an id file, then
 * makes five passes over that path. On a vcontrol device it reads the serial, may run the
 * IntegrityChecker, reports the directory tree and may write a clock-setting command; on a vbar
 * device it reports version data. Each pass waits until the id file vanishes or the server link
 * drops, reporting progress through the StatusListener.
 */
package obvador;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import nativefile.NativeFile;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public final class DeviceMonitor
  extends Thread
{
  
  private StatusListener listener;
  private SerialNumber idFile = null;
  private String deviceId = "-?-";
  private String previousId = "--";
  /**
   * Static, so every monitor shares it. It is set here when the server stops running, which ends
   * the wait loop and suppresses the normal disconnect message, and it is then cleared.
   */
  public static boolean connectionLost = false;
  /**
   * Set when a vcontrol id differs from the last one, or whenever CMainClass.production is set.
   * The clock command is then written once for that connection.
   */
  private boolean clockPending = false;
  
  /**
   * Stays true until an integrity check passes, so a failing check runs again on the next vcontrol
   * connection.
   */
  static boolean idChanged = false;
  /**
   * Folder of the current device: the root's sys folder for vcontrol, or the root itself for vbar.
   */
  public static String devicePath = "";
  /**
   * Read by OpenWebPageListener as the Id value in the page address.
   */
  public String accessKey = "";

  public DeviceMonitor(StatusListener listener)
  {
    this.listener = listener;
    // Because start is called in the constructor, the thread runs as soon as the monitor exists.
    start();
  }
  
  @Override
  public final void run()
  {
    while (true)
    {
      int i = 0;
      String connectedPath = null;
      ServerConnection serverConnection = null;
      // i becomes 1 once any root or removable drive holds an id file; a later match in the same
      // scan replaces an earlier one.
      while (i == 0) {
        File[] rootDirs = File.listRoots();
        for (int k = 0; k < rootDirs.length; k++)
        {
          File vcontrolFile = new File(rootDirs[k] + "vcontrol.id");
          
          File vbarFile = new File(rootDirs[k] + "vbar.id");
          if ((vcontrolFile.exists()) || (vbarFile.exists()))
          {
            i = 1;
            connectedPath = rootDirs[k].getPath();
            if (vcontrolFile.exists())
            {
              this.listener.appendLog(Messages.getString("DEVICE_FOUND") + connectedPath);
              this.listener
                .setBusy(false, 10);
            }
            else
            {
              this.listener.appendLog(Messages.getString("DEVICE_FOUND_VBAR") + connectedPath);
              this.listener
                .setBusy(false, 20);
            }
          }
        }
        // Removable drives are scanned only when no root matched.
        if (i == 0) {
          Vector removeableDrives = RemovableDriveList.getInstance().getDrives();
          for (int k = 0; k < removeableDrives.size(); k++)
          {
            File vcontrolFile = new File(removeableDrives.get(k) + "vcontrol.id");
            
            File vbarFile = new File(removeableDrives.get(k) + "vbar.id");
            if ((vcontrolFile.exists()) || (vbarFile.exists()))
            {
              i = 1;
              connectedPath = (String)removeableDrives.get(k);
              if (vcontrolFile.exists())
              {
                this.listener.appendLog(Messages.getString("DEVICE_FOUND") + connectedPath);
                this.listener
                  .setBusy(false, 10);
              }
              else
              {
                this.listener.appendLog(Messages.getString("DEVICE_FOUND_VBAR") + connectedPath);
                this.listener.setBusy(false, 20);
              }
            }
          }
        }
        try
        {
          // The 3 s pause also runs after a match, so handling the device waits for it.
          sleep(3000L);
        }
        catch (InterruptedException ex)
        {
          ex.printStackTrace();
        }
      }
      // Makes five passes over the same path. After a disconnect the id file is gone, so each pass
      // just sleeps 1 s, and a device that returns to that path in time is picked up again without
      // a rescan.
      for (int m = 0; m < 5; m++) {
        try
        {
          File vcontrol = new File(connectedPath + File.separator + "vcontrol.id");
          
          File vbar = new File(connectedPath + File.separator + "vbar.id");
          if (vcontrol.exists())
          {
            // Device data lives in a sys folder, which is created here if it is absent.
            devicePath = connectedPath + "sys" + File.separator;
            File deviceFolder = new File(devicePath);
            if (!deviceFolder.exists()) {
              deviceFolder.mkdir();
            }
            this.idFile = new SerialNumber();
            this.idFile.loadFile(vcontrol.getPath());
            this.deviceId = this.idFile.toHexString();
            // previousId survives across connections, so reconnecting the same device skips the
            // clock and integrity work outside production.
            if (!this.deviceId.equalsIgnoreCase(this.previousId))
            {
              this.clockPending = true;
              idChanged = true;
            }
            if (CMainClass.production) {
              this.clockPending = true;
            }
            this.previousId = this.deviceId;
            this.idFile.decodeFields();
            
            this.listener.appendLog(Messages.getString("DEVICE_CONNECTED") + Integer.toHexString(this.idFile.serialNo));
            
            this.listener.showMessage(Integer.toHexString(this.idFile.serialNo));
            this.listener.keepAlive();
            this.listener.setProgress(0);
            // Building the checker makes it the instance that getInstance returns below; load
            // reads its table from the _pl file in that folder.
            IntegrityChecker checker = new IntegrityChecker(devicePath);
            checker.load();
            try
            {
              sleep(2000L);
            }
            catch (InterruptedException ex)
            {
              ex.printStackTrace();
            }
            // Runs only for a changed id, and only unless checks are skipped globally.
            if ((!CMainClass.skipIntegrityCheck) && (idChanged)) {
              this.listener.appendLog(Messages.getString("CHECK") + "\n");
              if (IntegrityChecker.getInstance().verify(devicePath, this.listener))
              {
                this.listener.appendStatus(" [OK]");
                idChanged = false;
              }
              else
              {
                this.listener.appendLog(Messages.getString("CHECK_ERROR"));
              }
            }
            this.listener.setBusy(true, 10);
            // An earlier pass may have left a connection open, so it is closed before a new one is
            // made.
            if (serverConnection != null) {
              serverConnection.close();
            }
            serverConnection = new ServerConnection("device-portal.example", 20178, this.listener);
            // CONNECT with the device id is sent first, then STATUS carrying the device's
            // directory tree.
            IXMLElement connectMessage = new XMLElement("CONNECT");
            
            connectMessage.setAttribute("Id", this.deviceId);
            serverConnection.send(connectMessage);
            IXMLElement statusMessage = new XMLElement("STATUS");
            DirectoryTree tree = new DirectoryTree("");
            statusMessage.addChild(tree.getRoot());
            serverConnection.send(statusMessage);
            try
            {
              sleep(1000L);
            }
            catch (InterruptedException ex)
            {
              ex.printStackTrace();
            }
            if (this.clockPending) {
              try
              {
                // Cleared first, so a failure while writing is not retried on this connection.
                this.clockPending = false;
                this.listener.appendLog(Messages.getString("UPDATE_CLOCK"));
                Calendar cal = Calendar.getInstance();
                int hrs = cal.get(Calendar.HOUR_OF_DAY);
                int min = cal.get(Calendar.MINUTE);
                // Holds local time in milliseconds: UTC millis plus the zone and daylight offsets.
                long timeStampSec = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
                // Whole local days since the epoch; for example, a local time 1.5 days past it
                // gives 1.
                long timeStampDay = timeStampSec / 1000L / 60L / 60L / 24L;
                // Holding ByteList.lock keeps this write from interleaving with other code that
                // takes the same lock.
                synchronized (ByteList.lock)
                {
                  long handle = NativeFile.CreateFile(devicePath + "command", NativeFile.MODE_WRITE);
                  // A negative handle means the command file could not be opened, so no clock is
                  // sent.
                  if (handle >= 0L)
                  {
                    byte[] data = new byte[32];
                    data[0] = 111;
                    data[1] = 85;
                    data[2] = -86;
                    data[3] = 0;
                    data[4] = 16;
                    data[5] = 16;
                    data[6] = 16;
                    data[7] = 16;
                    data[8] = 119;
                    data[9] = 17;
                    data[10] = 17;
                    data[11] = 23;
                    data[12] = 63;
                    data[13] = -50;
                    data[14] = -6;
                    data[15] = -100;
                    data[16] = 0;
                    data[17] = 0;
                    data[18] = 0;
                    data[19] = 8;
                    // Bytes 20-23 hold the current second as a big-endian int; only byte 23 can be
                    // nonzero.
                    data[23] = ((byte)cal.get(Calendar.SECOND));
                    data[22] = ((byte)(cal.get(Calendar.SECOND) >> 8));
                    data[21] = ((byte)(cal.get(Calendar.SECOND) >> 16));
                    data[20] = ((byte)(cal.get(Calendar.SECOND) >>> 24));
                    // Bytes 24-27 hold hours and minutes packed as hrs<<8|min, big-endian: 14:30
                    // gives 0x0E1E, so the bytes are 00 00 0E 1E.
                    data[27] = ((byte)(hrs << 8 | min));
                    data[26] = ((byte)((hrs << 8 | min) >> 8));
                    data[25] = ((byte)((hrs << 8 | min) >> 16));
                    data[24] = ((byte)((hrs << 8 | min) >>> 24));
                    // Bytes 28-31 hold the local day count, big-endian, truncated to an int.
                    data[31] = ((byte)(int)timeStampDay);
                    data[30] = ((byte)((int)timeStampDay >> 8));
                    data[29] = ((byte)((int)timeStampDay >> 16));
                    data[28] = ((byte)((int)timeStampDay >>> 24));
                    NativeFile.WriteFile(handle, data, 32);
                    NativeFile.CloseFile(handle);
                  }
                }
              }
              catch (Exception ex)
              {
                ex.printStackTrace();
                System.out.println("error Setting time");
              }
            }
            // Holds the session until the id file vanishes or the server link is lost, calling
            // listener.reset each second.
            while ((vcontrol.exists()) && (!connectionLost))
            {
              this.listener.reset();
              // After the server stops, waits 5 s before marking the connection lost, which ends
              // the loop.
              if (!serverConnection.running)
              {
                System.out.println("Server connection was lost");
                try
                {
                  sleep(5000L);
                }
                catch (InterruptedException ex)
                {
                  ex.printStackTrace();
                }
                connectionLost = true;
              }
              try
              {
                sleep(1000L);
              }
              catch (InterruptedException ex)
              {
                ex.printStackTrace();
              }
            }
            if (!connectionLost)
            {
              this.listener.appendLog(Messages.getString("DEVICE_UNCONNECTED"));
              this.listener.setProgress(0);
            }
            // Cleared here so the next connection starts with the flag reset.
            connectionLost = false;
            serverConnection.close();
            try
            {
              sleep(300L);
            }
            catch (InterruptedException ex)
            {
              ex.printStackTrace();
            }
            this.idFile = null;
            this.listener.setBusy(false, 10);
          }
          // Checked after the vcontrol branch, so a path with both files is served as vcontrol and
          // then, once that session ends, as vbar in the same pass.
          if (vbar.exists())
          {
            // vbar devices use their root directly, with no sys folder, and never set the clock or
            // run the integrity check.
            devicePath = connectedPath;
            this.idFile = new SerialNumber();
            this.idFile.loadFile(vbar.getPath());
            // An invalid id file throws; the catch below then closes the connection and the loop
            // moves on to the next pass.
            if (!this.idFile.isValid()) {
              throw new Exception("Not a Valid Id File");
            }
            this.deviceId = this.idFile.toHexString();
            this.idFile.decodeFields();
            
            this.listener.appendLog(Messages.getString("DEVICE_CONNECTED_VBAR") + Integer.toHexString(this.idFile.serialNo));
            
            this.listener.showMessage(Integer.toHexString(this.idFile.serialNo));
            this.listener.setBusy(true, 20);
            this.listener.setProgress(0);
            System.out.println(this.deviceId);
            if (serverConnection != null) {
              serverConnection.close();
            }
            // vbar devices use their own server port.
            serverConnection = new ServerConnection("device-portal.example", 20180, this.listener);
            IXMLElement connectMessage = new XMLElement("CONNECT");
            
            connectMessage.setAttribute("Id", this.deviceId);
            serverConnection.send(connectMessage);
            IXMLElement statusMessage = new XMLElement("STATUSV");
            // Version fields come from the same vbar.id file and go to the server as STATUSV
            // attributes.
            VersionInfo info = new VersionInfo();
            info.loadFile(vbar.getPath());
            statusMessage.setAttribute("Version", info.getVersion() + "");
            statusMessage.setAttribute("SubVersion", info.getSubVersion() + "");
            statusMessage.setAttribute("Patchlevel", info.getPatchLevel() + "");
            statusMessage.setAttribute("UnitType", info.getUnitType() + "");
            statusMessage.setAttribute("Bl", 
              info.getBootloaderMajor() + "." + info.getBootloaderMinor() + "." + info.getBootloaderPatch());
            
            this.listener.appendLog("Version: " + info.getVersion() + "." + info.getSubVersion() + "." + info.getPatchLevel());
            
            serverConnection.send(statusMessage);
            try
            {
              sleep(2000L);
            }
            catch (InterruptedException ex)
            {
              ex.printStackTrace();
            }
            while ((vbar.exists()) && (!connectionLost))
            {
              this.listener.reset();
              if (!serverConnection.running)
              {
                System.out.println("Server connection was lost");
                try
                {
                  sleep(5000L);
                }
                catch (InterruptedException ex)
                {
                  ex.printStackTrace();
                }
                connectionLost = true;
              }
              try
              {
                sleep(1000L);
              }
              catch (InterruptedException ex)
              {
                ex.printStackTrace();
              }
            }
            if (!connectionLost)
            {
              this.listener.appendLog(Messages.getString("DEVICE_UNCONNECTED_VBAR"));
              this.listener.setProgress(0);
            }
            connectionLost = false;
            serverConnection.close();
            try
            {
              sleep(300L);
            }
            catch (InterruptedException ex)
            {
              ex.printStackTrace();
            }
            this.idFile = null;
            this.listener.setBusy(false, 20);
          }
        }
        catch (Exception ex)
        {
          // Any failure in a pass closes the connection, clears the busy state and moves on to the
          // next pass.
          if (serverConnection != null) {
            serverConnection.close();
          }
          this.listener.setBusy(false, 10);
          
          ex.printStackTrace();
        }
        try
        {
          sleep(1000L);
        }
        catch (InterruptedException ex)
        {
          ex.printStackTrace();
        }
      }
    }
  }
  
}
