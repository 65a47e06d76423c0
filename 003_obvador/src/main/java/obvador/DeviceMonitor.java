package obvador;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

import nativefile.NativeFile;

/**
 * Finds a device root holding vcontrol.id or vbar.id, then holds a server link open for as long as
 * that id file exists. It runs forever on its own thread, which the constructor starts.
 */
public final class DeviceMonitor extends Thread {

    public DeviceMonitor(ControlListener controllistener)
    {
        deviceId = null;
        deviceIdText = "-?-";
        lastDeviceId = "--";
        clockPending = false;
        accessKey = "";
        view = controllistener;
        start();
    }

    @Override
    public final void run() {
        while (true) {
            boolean found = false;
            ServerLink serverLink = null;
            String devicePath = null;

            // Searches file system roots, then the helper connection, then configured paths. Those
            // loops do not break, so the last matching root or configured path in a pass wins.
            while (!found) {
                File roots[] = File.listRoots();
                for (int i = 0; i < roots.length; i++) {
                    File f1 = new File(roots[i] + "vcontrol.id");
                    File f2 = new File(roots[i] + "vbar.id");
                    if (f1.exists() || f2.exists()) {
                        found = true;
                        devicePath = roots[i].getPath();
                        if (f1.exists()) {
                            view.appendLog(Messages.get("DEVICE_FOUND") + devicePath);
                            view.setStatus(false, 10);
                        } else {
                            view.appendLog(Messages.get("DEVICE_FOUND_VBAR") + devicePath);
                            view.setStatus(false, 20);
                        }
                    }
                }

                // device reachable through the socket helper connection
                if (!found && ConnectionListener.getInstance().connection != null) {
                    VirtualFile f1 = new VirtualFile("XX:/vcontrol.id");
                    VirtualFile f2 = new VirtualFile("XX:/vbar.id");
                    if (f1.exists() || f2.exists()) {
                        found = true;
                        devicePath = "XX:/";
                        if (f1.exists()) {
                            view.appendLog(Messages.get("DEVICE_FOUND") + devicePath);
                            view.setStatus(false, 10);
                        } else {
                            view.appendLog(Messages.get("DEVICE_FOUND_VBAR") + devicePath);
                            view.setStatus(false, 20);
                        }
                    }
                }

                if (!found) {
                    // Configured paths are joined to file names with no separator, so each path
                    // must end in one, as roots and "XX:/" do.
                    Vector<String> allPaths = ConfigReader.getInstance().getPaths();
                    for (int i = 0; i < allPaths.size(); i++) {
                        File f1 = new File(allPaths.get(i) + "vcontrol.id");
                        File f2 = new File(allPaths.get(i) + "vbar.id");
                        if (f1.exists() || f2.exists()) {
                            found = true;
                            devicePath = allPaths.get(i);
                            if (f1.exists()) {
                                view.appendLog(Messages.get("DEVICE_FOUND") + devicePath);
                                view.setStatus(false, 10);
                            } else {
                                view.appendLog(Messages.get("DEVICE_FOUND_VBAR") + devicePath);
                                view.setStatus(false, 20);
                            }
                        }
                    }
                }
                // This sleep also runs after a match, so every detection waits 3 s before
                // connecting.
                try {
                    sleep(3000L);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }

            // Five attempts per detection, each one a full device session. Once the device is
            // gone, each remaining attempt finds no id file and costs only the 1 s sleep, then the
            // search restarts.
            for (int wti = 0; wti < 5; wti++) {
                try {
                    VirtualFile senderIdFile = new VirtualFile(devicePath + File.separator + "vcontrol.id");
                    VirtualFile vbarIdFile = new VirtualFile(devicePath + File.separator + "vbar.id");
                    if (senderIdFile.exists()) {
                        // activePath is the sys directory under the device root. It depends on
                        // devicePath ending in a separator.
                        activePath = devicePath + "sys" + File.separator;
                        VirtualFile sysDir = new VirtualFile(activePath);
                        if (!sysDir.exists()) {
                            sysDir.makeDirs();
                        }
                        deviceId = new DeviceId();
                        deviceId.load(senderIdFile.getPath());
                        deviceIdText = deviceId.toHexString();

                        // Clock and integrity check are queued only when the id differs from the
                        // previous session's. integrityCheckPending stays set until a verify
                        // passes, so a failed check repeats on later sessions.
                        if (!deviceIdText.equalsIgnoreCase(lastDeviceId)) {
                            clockPending = true;
                            integrityCheckPending = true;
                        }
                        // Production mode sets the clock on every session, even for the same
                        // device.
                        if (CMainClass.production) {
                            clockPending = true;
                        }
                        lastDeviceId = deviceIdText;
                        deviceId.parse();
                        view.appendLog(Messages.get("DEVICE_CONNECTED") + Integer.toHexString(deviceId.serialNo));
                        view.setText(Integer.toHexString(deviceId.serialNo));
                        view.reset();
                        view.setProgress(0);

                        ResourceHashes resourceHashes = new ResourceHashes(activePath);

                        resourceHashes.load();

                        try {
                            sleep(2000L);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }

                        if (!CMainClass.skipIntegrityCheck && integrityCheckPending) {

                            view.appendLog(Messages.get("CHECK") + "\n");
                            if (ResourceHashes.getInstance().verify(activePath, view)) {
                                view.appendText(" [OK]");
                                integrityCheckPending = false;
                            } else {
                                view.appendLog(Messages.get("CHECK_ERROR"));
                            }

                        }
                        view.setStatus(true, 10);
                        // Closes a link left from an earlier attempt of this detection before
                        // opening a new one.
                        if (serverLink != null) {
                            serverLink.close();
                        }
                        serverLink = new ServerLink("device-server.example", 20178, view);
                        XMLElement connect = new XMLElement("CONNECT");
                        connect.setAttribute("Id", deviceIdText);
                        serverLink.send(connect);
                        XMLElement vstatus = new XMLElement("STATUS");
                        DirectoryScanner dirscan = new DirectoryScanner("");
                        vstatus.addChild(dirscan.getRoot());
                        serverLink.send(vstatus);
                        try {
                            sleep(1000L);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }

                        // The flag is cleared before writing, so a failed write is not retried for
                        // the same device outside production mode.
                        if (clockPending) {
                            try {

                                clockPending = false;
                                view.appendLog(Messages.get("UPDATE_CLOCK"));

                                Calendar calendar = Calendar.getInstance();
                                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                int minute = calendar.get(Calendar.MINUTE);
                                // Local wall time in ms, which makes time a local day number since
                                // 1970-01-01. Example: 86,399,000 ms UTC plus a 3,600,000 offset
                                // gives 89,999,000, and dividing by 86,400,000 gives day 1, not 0.
                                long datetime = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
                                long time = datetime / 1000L / 60L / 60L / 24L;

                                // Keeps this write from interleaving with other code that
                                // synchronizes on BinaryFile.lock.
                                synchronized (BinaryFile.lock) {

                                    VirtualFile commandFile = new VirtualFile(activePath + "command");

                                    if (commandFile.open(NativeFile.MODE_WRITE)) {

                                        // 32 bytes: a fixed prefix in 0–19, then three big-endian
                                        // ints. Seconds go at 20, hour<<8|minute at 24, day number
                                        // at 28. At 14:05:09 bytes 20–27 are 00 00 00 09 00 00 0E
                                        // 05.
                                        byte commandData[] = new byte[32];
                                        commandData[0] = 111;
                                        commandData[1] = 85;
                                        commandData[2] = -86;
                                        commandData[3] = 0;
                                        commandData[4] = 16;
                                        commandData[5] = 16;
                                        commandData[6] = 16;
                                        commandData[7] = 16;
                                        commandData[8] = 119;
                                        commandData[9] = 17;
                                        commandData[10] = 17;
                                        commandData[11] = 23;
                                        commandData[12] = 63;
                                        commandData[13] = -50;
                                        commandData[14] = -6;
                                        commandData[15] = -100;
                                        commandData[16] = 0;
                                        commandData[17] = 0;
                                        commandData[18] = 0;
                                        commandData[19] = 8;
                                        // Seconds come from the same Calendar as hour and minute,
                                        // so all three fields describe one instant.
                                        int sec = calendar.get(Calendar.SECOND);
                                        commandData[23] = (byte) sec;
                                        commandData[22] = (byte) (sec >> 8);
                                        commandData[21] = (byte) (sec >> 16);
                                        commandData[20] = (byte) (sec >>> 24);
                                        int uhrzeit = hour << 8 | minute;
                                        commandData[27] = (byte) uhrzeit;
                                        commandData[26] = (byte) (uhrzeit >> 8);
                                        commandData[25] = (byte) (uhrzeit >> 16);
                                        commandData[24] = (byte) (uhrzeit >>> 24);
                                        int tag = (int) time;
                                        commandData[31] = (byte) tag;
                                        commandData[30] = (byte) (tag >> 8);
                                        commandData[29] = (byte) (tag >> 16);
                                        commandData[28] = (byte) (tag >>> 24);
                                        commandFile.write(commandData, 32);
                                        commandFile.close();
                                    }
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                System.out.println("error Setting time");
                            }
                        }

                        // The session lasts while the id file exists. A lost server link waits 5
                        // s, then sets stopRequested, which also ends the loop.
                        while (senderIdFile.exists() && !stopRequested) {
                            view.refresh();
                            if (!serverLink.connected) {
                                System.out.println("Server connection was lost");
                                try {
                                    sleep(5000L);
                                } catch (InterruptedException ie) {
                                    ie.printStackTrace();
                                }
                                stopRequested = true;
                            }
                            try {
                                sleep(1000L);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                        }
                        // The disconnect message is logged only when the id file vanished, not
                        // when a stop was requested or the link was lost.
                        if (!stopRequested) {
                            view.appendLog(Messages.get("DEVICE_UNCONNECTED"));
                            view.setProgress(0);
                        }
                        // Cleared after every session so the next one is not ended at once.
                        stopRequested = false;
                        serverLink.close();
                        try {
                            sleep(300L);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        deviceId = null;
                        view.setStatus(false, 10);
                    }
                    // This is checked after the vcontrol session, so a root holding both files
                    // runs that session first, then this one if vbar.id still exists.
                    if (vbarIdFile.exists()) {
                        // vbar devices use the root itself as activePath, with no sys
                        // subdirectory.
                        activePath = devicePath;
                        deviceId = new DeviceId();
                        deviceId.load(vbarIdFile.getPath());
                        if (!deviceId.isValid()) {
                            throw new Exception("Not a Valid Id File");
                        }
                        deviceIdText = deviceId.toHexString();
                        deviceId.parse();
                        view.appendLog(Messages.get("DEVICE_CONNECTED_VBAR") + Integer.toHexString(deviceId.serialNo));
                        view.setText(Integer.toHexString(deviceId.serialNo));
                        view.setStatus(true, 20);
                        view.setProgress(0);
                        System.out.println(deviceIdText);

                        if (serverLink != null) {
                            serverLink.close();
                        }

                        // vbar devices report to a separate server port.
                        serverLink = new ServerLink("device-server.example", 20180, view);
                        XMLElement connect = new XMLElement("CONNECT");
                        connect.setAttribute("Id", deviceIdText);
                        serverLink.send(connect);

                        // Firmware and bootloader versions are read from the same vbar.id file
                        // that supplied the id.
                        IXMLElement vstatus = new XMLElement("STATUSV");
                        DeviceInfo info = new DeviceInfo();
                        info.load(vbarIdFile.getPath());
                        vstatus.setAttribute("Version", String.valueOf(info.getVersion()));
                        vstatus.setAttribute("SubVersion", String.valueOf(info.getSubVersion()));
                        vstatus.setAttribute("Patchlevel", String.valueOf(info.getPatchLevel()));
                        vstatus.setAttribute("UnitType", String.valueOf(info.getUnitType()));
                        vstatus.setAttribute("Bl", info.getBootloaderMajor() + "." + info.getBootloaderMinor() + "." + info.getBootloaderPatch());
                        view.appendLog( "Version: "+info.getVersion()+"."+info.getSubVersion()+"."+info.getPatchLevel());
                        serverLink.send(vstatus);
                        try {
                            sleep(2000L);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }

                        while (vbarIdFile.exists() && !stopRequested) {
                            view.refresh();
                            if (!serverLink.connected) {
                                System.out.println("Server connection was lost");
                                try {
                                    sleep(5000L);
                                } catch (InterruptedException ie) {
                                    ie.printStackTrace();
                                }
                                stopRequested = true;
                            }
                            try {
                                sleep(1000L);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                        }
                        if (!stopRequested) {
                            view.appendLog(Messages.get("DEVICE_UNCONNECTED_VBAR"));
                            view.setProgress(0);
                        }
                        stopRequested = false;
                        serverLink.close();
                        try {
                            sleep(300L);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        deviceId = null;
                        view.setStatus(false, 20);
                    }

                } catch (Exception e) {
                    // Any failure closes the link and still uses up one of the five attempts.
                    if (serverLink != null) {
                        serverLink.close();
                    }
                    view.setStatus(false, 10);
                    e.printStackTrace();
                }

                try {
                    sleep(1000L);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }

        }
    }
    private ControlListener view;
    private DeviceId deviceId;
    private String deviceIdText;
    private String lastDeviceId;
    /**
     * Other code may set this to end the current session. It is reset after each session.
     */
    public static boolean stopRequested = false;
    private boolean clockPending;
    static boolean integrityCheckPending = false;
    /**
     * Stays "" until a device is first seen. It then points at sys for vcontrol devices or at the
     * root for vbar devices, and keeps its value after removal.
     */
    public static String activePath = "";
    public String accessKey;

}
