/*
 * Runs a background thread that looks for a connected sender or VBar unit by its id file, then
 * keeps one session with it until the unit is unplugged or the server link drops. Each search pass
 * checks every file-system root, then the "XX:/" device path when ConnectionListener has a
 * connection, then the paths from DriveFinder, and it repeats every three seconds. A session
 * parses the id file, reports the unit to the StatusView, opens a ServerConnection and sends
 * CONNECT plus a status message; for a sender it can also run a firmware check and write a clock
 * command. The static sysPath, stopRequested and integrityCheckPending are visible to other
 * classes.
 */
package obvador;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import nativefile.NativeFile;
import net.n3.nanoxml.XMLElement;

public final class DeviceMonitor extends Thread
{
    /**
     * Receives all log lines, icon changes and progress from this thread.
     */
    private StatusView view;
    /**
     * lastSerial holds the serial of the previous sender, so a change of unit can be detected across
     * reconnects.
     */
    private String serialNumber = "-?-";
    /**
     * Because the two start values differ, the first sender seen counts as a new unit unless its
     * id equals "--" ignoring case.
     */
    private String lastSerial = "--";
    /**
     * Set when the server connection is lost, which ends the wait loop without the unplug message;
     * it is reset to false after every session.
     */
    public static boolean stopRequested = false;
    /**
     * When set, the sender session writes the clock command; it is cleared just before the write.
     */
    private boolean clockPending = false;
    /**
     * Cleared only after a successful verify, so a failed check is repeated the next time the same
     * unit connects.
     */
    static boolean integrityCheckPending = false;

    private IdFile device = null;
    /**
     * Folder that holds the connected unit's files: the "sys" subfolder for a sender, the root
     * itself for a VBar.
     */
    public static String sysPath = "";

	/**
	 * Starts the thread at once, so the view must already accept calls when it is passed in.
	 */
	public DeviceMonitor(StatusView v)
	{
		view = v;

		start();
	}

	@Override
	public final void run()
	{

		// Never returns; the thread ends only with the process, for example through
		// ControlFrame.dispose calling System.exit.
		for (;;)
		{
			// First scan all drives for vcontrol.id or vbar.id
			boolean found = false;
			String devicePath = null;
			ServerConnection serverConnection = null;
			while (!found)
			{
				// The loop does not break on a match, so when several roots hold an id file, each
				// one is logged and the last one becomes devicePath.
				File[] drives = File.listRoots();

				for (int i = 0; i < drives.length; i++)
				{
					File checkFile = new File(drives[i] + "vcontrol.id");
					File checkFile2 = new File(drives[i] + "vbar.id");
					
					if (checkFile.exists() || checkFile2.exists())
					{
						found = true;
						devicePath = drives[i].getPath();
						if (checkFile.exists())
						{
							this.view.appendLog(Messages.getString("DEVICE_FOUND")
									+ devicePath);
							this.view.setDeviceState(false, 10);
						}
						else
						{
							this.view.appendLog(Messages.getString("DEVICE_FOUND_VBAR")
									+ devicePath);
							this.view.setDeviceState(false, 20);	
						}
					}
				}

				// Checked only when no root matched.
				if ((!found) && ConnectionListener.getInstance().connection != null)
				{
					DeviceFile checkFile = new DeviceFile("XX:/vcontrol.id");
					DeviceFile checkFile2 = new DeviceFile("XX:/vbar.id");
					if (checkFile.isPresent() || checkFile2.isPresent())
					{
						found = true;
						devicePath = "XX:/";

						if (checkFile.isPresent())
						{
							this.view.appendLog(Messages.getString("DEVICE_FOUND")
									+ devicePath);
							this.view.setDeviceState(false, 10);
						}
						else
						{
							this.view.appendLog(Messages.getString("DEVICE_FOUND_VBAR")
									+ devicePath);
							this.view.setDeviceState(false, 20);
						}
					}
				}

				// Checked last, only when the first two sources found nothing.
				if (!found)
				{
					Vector<String> paths = DriveFinder.getInstance().getDrives();
					for (int i = 0; i < paths.size(); i++)
					{
						File checkFile = new File(paths.get(i) + "vcontrol.id");
						File checkFile2 = new File(paths.get(i) + "vbar.id");
						if (checkFile.exists() || checkFile2.exists())
						{
							found = true;
							devicePath = paths.get(i);
							if (checkFile.exists())
							{
								this.view.appendLog(Messages.getString("DEVICE_FOUND")
										+ devicePath);

								this.view.setDeviceState(false, 10);
							}
							else
							{							
								this.view.appendLog(
										Messages.getString("DEVICE_FOUND_VBAR")
												+ devicePath);
								
								this.view.setDeviceState(false, 20);
							}
						}
					}
				}

				//wait for search for next
				try
				{
					// Runs even after a match, so a session starts at least three seconds after
					// the id file appears.
					sleep(3000);
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}

			// Up to five sessions against the found path before scanning starts again. An attempt
			// whose id files are gone does nothing but wait one second, and an exception uses up
			// one attempt.
			for(int attempt = 0;attempt<5;attempt++) {
			try {
			
			// here, we have a device
			DeviceFile senderIdFile = new DeviceFile(
					devicePath + File.separator + "vcontrol.id");
			DeviceFile vbarIdFile = new DeviceFile(
					devicePath + File.separator + "vbar.id");

			if (senderIdFile.isPresent())
			{
				// we have a sender unit

				sysPath = devicePath + "sys" + File.separator;

				DeviceFile dir = new DeviceFile(sysPath);
				if (!dir.isPresent())
				{
					dir.createDirectory();
				}

				device = new IdFile();
				byte[] b = senderIdFile.readBytes();

				device.parse(b);
				
				serialNumber = device.getId();
				

				// A different unit needs both a clock update and an integrity check.
				if (!serialNumber.equalsIgnoreCase(lastSerial))
				{
					// another unit than the last one
					clockPending = true;
					integrityCheckPending = true;
				}
				// Production mode sets the clock on every connect, even for the same unit.
				if(CMainClass.production)
				{
					clockPending = true;
				}
				lastSerial = serialNumber;

				// decode runs after getId and before the logs below read device.serial.
				device.decode();

				this.view.appendLog(Messages.getString("DEVICE_CONNECTED") + Integer.toHexString(device.serial));
						this.view.setStatusText(Integer.toHexString(device.serial));

				this.view.startAnimation();
				this.view.setProgress(0);

				FirmwareChecker c = new FirmwareChecker(sysPath);
				c.load();

				try
				{
					sleep(2000);
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}

				// Check Firmware
				
				if(!CMainClass.skipIntegrityCheck) {
				if (integrityCheckPending)
				{
					boolean checkResult;

					this.view.appendLog(Messages.getString("CHECK") + "\n");

					checkResult = FirmwareChecker.getInstance().verify(sysPath, this.view);
					if (checkResult)
					{
						this.view.appendText(" [OK]");

						integrityCheckPending = false;
					}
					else
					{
						this.view.appendLog(Messages.getString("CHECK_ERROR"));
					}
				}
				}

				// now we simply wait for device to get unplugged

				this.view.setDeviceState(true, 10);

				// Closes a connection left over from an earlier attempt before opening a new one
				// on port 20178.
				if (serverConnection != null)
				{
					serverConnection.close();
				}
				serverConnection = new ServerConnection(CMainClass.serverName, 20178, view,true);

				XMLElement message = new XMLElement("CONNECT");

				message.setAttribute("Id", serialNumber);
				serverConnection.sendMessage(message);

				message = new XMLElement("STATUS");
				StatusReport rep = new StatusReport("");

				message.addChild(rep.toXml());

				serverConnection.sendMessage(message);

				// wait
				try
				{
					sleep(1000);
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}

				if (clockPending)
				{
					// transmit command
					try
					{
						clockPending = false;

						view.appendLog(Messages.getString("UPDATE_CLOCK"));

						// set the time
						Calendar now = Calendar.getInstance();
						int hour, minute;

						hour = now.get(Calendar.HOUR_OF_DAY);
						minute = now.get(Calendar.MINUTE);

						// days since the epoch in local time
						long time = now.getTimeInMillis();

						// Adding the zone and DST offsets turns UTC milliseconds into local wall
						// time, so the day count follows the local date: with an offset of +2 h,
						// 23:00 UTC already counts as the next day. The four divisions turn
						// milliseconds into whole days, so 86,400,000 ms gives 1.
						time += now.get(Calendar.ZONE_OFFSET);
						time += now.get(Calendar.DST_OFFSET);

						time /= 1000;
						time /= 60;
						time /= 60;
						time /= 24;

						// Holding BinaryFile.lock keeps this write from overlapping other code
						// that writes to the unit's files under the same lock.
						synchronized (BinaryFile.lock)
						{

							DeviceFile timeCommand = new DeviceFile(
									DeviceMonitor.sysPath + "command");

							if (timeCommand.open(NativeFile.MODE_WRITE))
							{
								// write the message: fixed header, then seconds, hour/minute and day, each big-endian
								byte[] msg = new byte[32];

								msg[0] = (byte) 0x6F;
								msg[1] = (byte) 0x55;
								msg[2] = (byte) 0xAA;
								msg[3] = 0;
								msg[4] = 0x10;
								msg[5] = 0x10;
								msg[6] = 0x10;
								msg[7] = 0x10;
								msg[8] = 0x77;
								msg[9] = 0x11;
								msg[10] = 0x11;
								msg[11] = 0x17;
								msg[12] = 0x3F;
								msg[13] = (byte) 0xCE;
								msg[14] = (byte) 0xFA;
								msg[15] = (byte) 0x9C;

								msg[16] = 0x0;
								msg[17] = 0x0;
								msg[18] = 0;
								msg[19] = 8;

								int tH = 0;

								int i = now.get(Calendar.SECOND);

								msg[23] = (byte) i;
								msg[22] = (byte) (i >> 8);
								msg[21] = (byte) (i >> 16);
								msg[20] = (byte) (i >>> 24);

								tH = hour << 8;
								tH |= minute;

								msg[27] = (byte) tH;
								msg[26] = (byte) (tH >> 8);
								msg[25] = (byte) (tH >> 16);
								msg[24] = (byte) (tH >>> 24);

								i = (int) time;

								msg[31] = (byte) i;
								msg[30] = (byte) (i >> 8);
								msg[29] = (byte) (i >> 16);
								msg[28] = (byte) (i >>> 24);

								timeCommand.write(msg, msg.length);

								timeCommand.close();
							}

						}

					} catch (Exception e)
					{
						e.printStackTrace();
						
						System.out.println("error Setting time");
					}
				}

				// Polls once a second while the id file stays present, advancing the view's
				// animation on each pass.
				while (senderIdFile.isPresent() && !stopRequested)
				{
					view.tickAnimation();

					// After a lost connection, the loop waits five seconds and then sets
					// stopRequested, which ends it on the next check.
					if (!serverConnection.running)
					{
						System.out.println("Server connection was lost");
						try
						{
							sleep(5000);
						} catch (InterruptedException e1)
						{
							e1.printStackTrace();
						}
						stopRequested = true;
					}

					try
					{
						sleep(1000);
					} catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
				}

				// The unplug message is skipped when the session ended because of the server link.
				if (!stopRequested)
				{
					this.view.appendLog(Messages.getString("DEVICE_UNCONNECTED"));
					view.setProgress(0);
				}
				// Reset so that the next session does not end immediately.
				stopRequested = false;

				serverConnection.close();

				try
				{
					sleep(300);
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}

				device = null;

				// Go and wait for next device to be connected

				this.view.setDeviceState(false, 10);

			}

			// Checked even after a sender session has ended; a VBar keeps its files at the drive
			// root.
			if (vbarIdFile.isPresent())
			{
				// VBar found
				sysPath = devicePath;
				device = new IdFile();

				device.parse(vbarIdFile.readBytes());

				// An invalid id file throws to the catch below, which uses up one attempt.
				if (!device.isValid())
				{
					throw new Exception("Not a Valid Id File");
				}

				serialNumber = device.getId();

				device.decode();
				// Serials from 0x11000000 up to but not including 0x12000000 are logged as
				// VBarControl2; for example 0x11A0B0C0 is in range and 0x12000000 is not.
				if (device.serial >= 0x11000000 && device.serial < 0x12000000) {
				this.view.appendLog("VBarControl2 detected Serial:"+Integer.toHexString(device.serial));
				}
				else
				this.view.appendLog(Messages.getString("DEVICE_CONNECTED_VBAR")
						+ Integer.toHexString(device.serial));
				this.view.setStatusText(Integer.toHexString(device.serial));

				this.view.setDeviceState(true, 20);
				this.view.setProgress(0);

				System.out.println(serialNumber);

				if (serverConnection != null)
				{
					serverConnection.close();
				}
				
				// The same serial range selects port 30902 with false as the last argument; other
				// serials use port 20180 with true.
				if (device.serial >= 0x11000000 && device.serial < 0x12000000) {
					serverConnection = new ServerConnection(CMainClass.serverName, 30902, view,false);
				}
				else
				serverConnection = new ServerConnection(CMainClass.serverName, 20180, view,true);

				XMLElement message = new XMLElement("CONNECT");

				message.setAttribute("Id", serialNumber);

				serverConnection.sendMessage(message);

				message = new XMLElement("STATUSV");

				VersionInfo v = new VersionInfo();
				// The id file is read again, this time parsed as VersionInfo for the STATUSV
				// attributes.
				v.parse(vbarIdFile.readBytes());

				message.setAttribute("Version", v.getVersion() + "");
				message.setAttribute("SubVersion", v.getSubVersion() + "");
				message.setAttribute("Patchlevel", v.getPatchLevel() + "");
				message.setAttribute("UnitType", v.getUnitType() + "");
				// The bootloader version is sent as "major.minor.patch".
				message.setAttribute("Bl",v.getBootloaderMajor()+"."+v.getBootloaderMinor()+"."+v.getBootloaderPatch());
				view.appendLog("Version: "+v.getVersion()+"."+v.getSubVersion()+"."+v.getPatchLevel());
				
				serverConnection.sendMessage(message);

				// wait
				try
				{
					sleep(2000);
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}

				while (vbarIdFile.isPresent() && !stopRequested)
				{
					view.tickAnimation();

					if (!serverConnection.running)
					{
						System.out.println("Server connection was lost");
						try
						{
							sleep(5000);
						} catch (InterruptedException e1)
						{
							e1.printStackTrace();
						}
						stopRequested = true;
					}

					try
					{
						sleep(1000);
					} catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
				}

				if (!stopRequested)
				{
					this.view.appendLog(Messages.getString("DEVICE_UNCONNECTED_VBAR"));
					view.setProgress(0);
				}
				stopRequested = false;

				serverConnection.close();

				try
				{
					sleep(300);
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}

				device = null;

				// Go and wait for next device to be connected

				this.view.setDeviceState(false, 20);

			}
			
			} catch (Exception e)
			{
				if (serverConnection != null) {
				serverConnection.close();
				}

				this.view.setDeviceState(false, 10);

				e.printStackTrace();
			}

			// One second between attempts.
			try
			{
				sleep(1000);
			} catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			}
		}
	}

	/**
	 * Read by OpenWebsiteListener for the URL; ServerConnection sets it on ACCESS_KEY.
	 */
	public String serialId = "";

}
