/*
 * Client side of the XML link to a server. The constructor resolves the host, opens a socket whose
 * streams pass through DecryptingInputStream and EncryptingOutputStream, and starts the reading
 * thread; on failure it only reports to the StatusListener. run gathers lines up to a ":" marker,
 * parses each element and acts on its name. Actions include storing an access key, answering FORCE
 * with a directory tree, writing command records, firmware and files under
 * DeviceMonitor.devicePath, deleting paths, and reporting progress and keep-alives. Native file
 * writes are serialized on ByteList.lock. The volatile running flag, cleared by close, a failed
 * send or end of stream, ends the loop.
 */
package obvador;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;

import nativefile.NativeFile;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

public final class ServerConnection extends Thread {
    private Socket socket;
	private InputStream input = null;
	private BufferedReader reader = null;
	private OutputStream output = null;
	private PrintWriter writer = null;

	/**
	 * Receives every log line, progress value, connection state and keep-alive; it is called
	 * without a null check, even in the constructor's error path.
	 */
	private StatusListener listener;

	/**
	 * Volatile so that a write from another thread, as in close, is seen by the read loop.
	 */
	volatile boolean running = true;
	
	/**
	 * If resolving or connecting fails, the streams stay null and the thread is never started. The
	 * listener then gets the SERVER_ERROR text plus the exception message, progress 0 and
	 * disconnected.
	 */
	public ServerConnection(String server, int port, StatusListener listener) {
		this.listener = listener;

		try {
			InetAddress serverIP = InetAddress.getByName(server);
			socket = new Socket(serverIP, port);
			
			socket.setTcpNoDelay(true);
			System.out.println("Connected to: " + socket.getInetAddress().toString());

			// Framing is applied to decrypted input and written into the encrypting output, so the
			// ":" markers travel inside the encrypted stream.
			input = new DecryptingInputStream(socket.getInputStream());

			reader = new BufferedReader(new InputStreamReader(input));
			output = new EncryptingOutputStream(socket.getOutputStream());
			writer = new PrintWriter(output);

			start();

		}catch(Exception e) {
			e.printStackTrace();
			listener.appendLog(Messages.getString("SERVER_ERROR")+e.getMessage());
			listener.setProgress(0);
			listener.setConnected(false);
		}
		
	}
	
	/**
	 * Synchronized because run itself sends (the FORCE reply) while other threads may also send. A
	 * failure only prints and clears running, so the read loop stops after its current line.
	 */
	public final synchronized void send(IXMLElement e) {
		try {
			XMLWriter xmlWriter = new XMLWriter(writer);
			xmlWriter.write(e, false);
			writer.println();
			writer.println(":");
			writer.flush();
		} catch (Exception e1) {
			e1.printStackTrace();
			running = false;
		}
	}
	
	/**
	 * Empties a directory depth first: each subdirectory is emptied then deleted, and each file is
	 * deleted. The path itself is left for the caller, and delete results are ignored. A path that
	 * is not a directory does nothing.
	 */
	private static void deleteRecursive(java.io.File path) { 
    	if (path.isDirectory()) {
	        File[] files = path.listFiles(); 
	        for (int i=0; i<files.length; i++) {
	        	if(files[i].isDirectory()) { 
	        		deleteRecursive(files[i]); 
	        		files[i].delete(); 
	        	}else { 
	        		files[i].delete(); 
	        	}
	        }
    	}
	}
	
	/**
	 * Both paths are made canonical, so ".." and links are resolved before comparing. The target
	 * is built by plain concatenation, so devicePath must end with a separator. Example:
	 * devicePath "/mnt/d/" and name "../etc" give "/mnt/etc", which neither equals "/mnt/d" nor
	 * starts with "/mnt/d/", so an IOException is thrown.
	 */
	private static void checkInsideDevicePath(String name) throws IOException {
		File base = new File(DeviceMonitor.devicePath).getCanonicalFile();
		File target = new File(DeviceMonitor.devicePath + name).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator keeps a sibling such as "/mnt/d2/x" from passing a prefix test
		// against "/mnt/d".
		if (!basePath.endsWith(File.separator)) basePath += File.separator;
		if (!target.equals(base) && !target.getPath().startsWith(basePath))
			throw new IOException("Invalid file name: " + name);
	}
	
	@Override
	public final void run() {
		int counter = 0;
		StringBuffer buffer = new StringBuffer(10000);
		// Reported only once the thread runs, which happens only after the socket and both stream
		// wrappers were set up.
		listener.setConnected(true);
		while(running) {
			try {
				// lines are collected until a ":" line ends one XML message
				String line = reader.readLine();
				
				// Counts lines since the last reset; on the 101st line keepAlive fires and the
				// count restarts, so long messages still signal activity.
				if (++counter > 100) {
					counter = 0;
					listener.keepAlive();
				}
				
				if (line == null) {
					running = false;
				} else {
					// Any line beginning with ":" closes a message; the buffer holds the element
					// text gathered since the previous marker.
					if (line.startsWith(":")) {
						try {
							IXMLParser parser = XMLParserFactory.createDefaultXMLParser(); 
							StringReader sreader = new StringReader(buffer.toString());
							parser.setReader(new StdXMLReader(sreader));
							IXMLElement element = (IXMLElement)parser.parse();
							sreader.close();
							// Each name has its own if, but names differ, so only one action runs
							// per element. Any exception from an action, including the IOException
							// from checkInsideDevicePath, lands in the catch below and drops just
							// this message.
							if (element != null) {
								// A PING resets the line counter; any other element counts as
								// activity and calls keepAlive at once.
								if (element.getName().equalsIgnoreCase("PING")) {
									counter = 0;
									System.out.println("Ping recived");
								}else
									listener.keepAlive();
								if (element.getName().equalsIgnoreCase("ACCESS_KEY")) {
									// A missing Value attribute stores "".
									CMainFrame.monitor.accessKey = element.getAttribute("Value", "");
								}
								if (element.getName().equalsIgnoreCase("FORCE")) {
									// The reply is sent from this reading thread, with the root of
									// a DirectoryTree built from "" as its only child.
									XMLElement status = new XMLElement("STATUS");
									DirectoryTree dir = new DirectoryTree("");
									status.addChild(dir.getRoot());
									send(status);
								}
								if (element.getName().equalsIgnoreCase("GATHER")) {
									DeviceMonitor.connectionLost = true;
								}
								if (element.getName().equalsIgnoreCase("MESSAGE")) {
									if (!CMainClass.production) {
										CMessageDialog dlg = new CMessageDialog(CMainFrame.instance);
					                   	dlg.setLocationRelativeTo(CMainFrame.instance);
					                   	dlg.setVisible(true);
									}
								}
								if (element.getName().equalsIgnoreCase("INFO_ISCURRENT")) {
									listener.appendLog(element.getAttribute("Name", "??") + " -- " + element.getAttribute("Description", "??") + " - " + Messages.getString("IS_CURRENT"));
									if (CMainClass.production)
										ConnectionServer.getInstance().broadcast(element);
								}
								if (element.getName().equalsIgnoreCase("COMMAND")) {
									// Value defaults to 0. (byte)cmdID keeps only the low 8 bits,
									// so 257 is written as 1, while the check for 1 or 3 below
									// uses the full int.
									int cmdID = element.getAttribute("Value", 0);
									synchronized (ByteList.lock) {
								            long hFile = NativeFile.CreateFile(DeviceMonitor.devicePath+"command", NativeFile.MODE_WRITE);
								            // When the command file can't be opened the record is
								            // skipped without any error.
								            if (hFile >= 0) {
								            	// fixed record header, byte 19 carries the command id
									        	byte[] buf = new byte[32];
									        	buf[0] = 111;
									        	buf[1] = 85;
									        	buf[2] = -86;
									        	buf[3] = 0;
									        	buf[4] = 16;
									        	buf[5] = 16;
									        	buf[6] = 16;
									        	buf[7] = 16;
									        	buf[8] = 119;
									        	buf[9] = 17;
									        	buf[10] = 17;
									        	buf[11] = 23;
									        	buf[12] = 63;
									        	buf[13] = -50;
									        	buf[14] = -6;
									        	buf[15] = -100;
									        	buf[16] = 0;
									        	buf[17] = 0;
									        	buf[18] = 0;
									        	buf[19] = (byte)cmdID;
									            NativeFile.WriteFile(hFile, buf, 32);
									            NativeFile.CloseFile(hFile);
								            }
								        }
								        
										// For command ids 1 and 3, this reading thread sleeps
										// three seconds outside the lock, so no further messages
										// are handled meanwhile; it then sets connectionLost.
										if ((cmdID == 1) || (cmdID == 3)) {
											try {
												sleep(3000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											DeviceMonitor.connectionLost = true;
										}
								}
								if (element.getName().equalsIgnoreCase("ENABLE")) {
									// Loads mapping.ena, adds Value (default 0) and saves.
									MappingList ml = new MappingList();
									ml.load(DeviceMonitor.devicePath+"mapping.ena");
									ml.addValue(element.getAttribute("Value", 0));
									ml.save();
								}
								if (element.getName().equalsIgnoreCase("DELETE")) {
									// The name is checked before anything is removed. Then its
									// contents, the entry itself and the same name with ".bxx"
									// appended are deleted, and that ".bxx" name is dropped from
									// IntegrityChecker.
									checkInsideDevicePath(element.getAttribute("Name", ""));
									java.io.File f = new java.io.File(DeviceMonitor.devicePath + element.getAttribute("Name", ""));
									deleteRecursive(f);
									f.delete();
									f = new java.io.File(DeviceMonitor.devicePath + element.getAttribute("Name", "") + ".bxx");
									f.delete();
									IntegrityChecker.getInstance().remove(element.getAttribute("Name", "") + ".bxx");
								}
								if (element.getName().equalsIgnoreCase("UPDATE_FIRM")) {
									listener.appendLog(Messages.getString("UPDATE_1") + " (Firmware Pl:" + element.getAttribute("Pl", "?") + ") " + Messages.getString("UPDATE_2"));
									listener.setProgress(1);
									synchronized (ByteList.lock) {
								            // Only an existing boot file is opened. A negative
								            // handle throws, which skips the final progress and
								            // the OK log.
								            long hFile = NativeFile.CreateFile(DeviceMonitor.devicePath+"boot", NativeFile.MODE_WRITE_EXISTING);
								            if (hFile >= 0) {
								            	String plainText = element.getContent();
									            // Value holds the current digit, Base the byte being
									            // built, High whether the next digit is the upper
									            // nibble, and Size the bytes in buf. Example: "a 3"
									            // gives Base 0xA0 after "a", skips the space, then
									            // 0xA3 after "3", stored as byte -93.
									            int Value = 0, Base = 0;
									            boolean High = true;
									            int Size = 0;
									        	int buflen = 1024;
									        	byte[] buf = new byte[buflen];
									        	int totalWritten = 0;

									            /* Parsuj tekst i zapisuj to do pliku - uff */
									            for (int i = 0; i<plainText.length(); i++)
									            {
										           boolean IsHex = true;
										           char c = Character.toUpperCase(plainText.charAt(i));

										           if(( c >= '0' ) && ( c <= '9' ))
										           {
											           Value = Character.getNumericValue(c);
										           }
										           else if(( c >= 'A' ) && ( c <= 'F' ))
										           {
											           // getNumericValue('A') is 10, so this gives 10 to 15
											           // for A to F.
											           Value = Character.getNumericValue(c) - Character.getNumericValue('A') + 10;
										           }
										           else
										           {
											           // Non-hex characters such as spaces and newlines are
											           // skipped without breaking a digit pair.
											           IsHex = false; 
										           }

										           if(IsHex)                              
											           if(High == true)
											           {
												           Base = Value << 4;
												           High = false;
											           }
											           else                             
											           {
												           Base |= Value;
												           High = true;

												           buf[Size++] = (byte)Base;
												           if(Size >= buflen)
												           {
												        	   // A full 1024-byte buffer is flushed; a negative
												        	   // return aborts the message through the catch below.
												        	   int rc = NativeFile.WriteFile(hFile, buf, buflen);
												        	   if (rc < 0) throw new Exception("Write failed!");
												        	   totalWritten += Size;
												        	   Size = 0;
												           }
											           }
										           // Every 100th character sends a keep-alive and
										           // progress as the percentage of characters scanned;
										           // for example, i=500 of 2000 gives 25. The length is
										           // above zero inside the loop, so the division is
										           // defined.
										           if (i % 100 == 0) {
										        	   listener.keepAlive();
										        	   listener.setProgress(i * 100 / plainText.length());
										           }
									            }
									            
									            /* dopisz zawartosc bufora */
									            if(Size > 0)
									            {
									               int rc = NativeFile.WriteFile(hFile, buf, Size);
									               if (rc < 0) throw new Exception("Write failed!");
									               totalWritten += Size;
									            }
									            // totalWritten counts every byte written, so
									            // truncating to it removes any older tail of boot
									            // when the new image is shorter. An unpaired final
									            // hex digit is never written.
									            NativeFile.TruncateFile(DeviceMonitor.devicePath+"boot", totalWritten);
									            NativeFile.CloseFile(hFile);

									        	byte[] buf10 = new byte[32];
									        	// Unlike boot, a vbar.ID that can't be opened is
									        	// skipped without error; the record matches the
									        	// COMMAND one except for 99 at byte 19.
									        	hFile = NativeFile.CreateFile(DeviceMonitor.devicePath+"vbar.ID", NativeFile.MODE_WRITE_EXISTING);
									        	if (hFile >= 0L) {
									        		buf10[0] = 111;
									        		buf10[1] = 85;
									        		buf10[2] = -86;
									        		buf10[3] = 0;
									        		buf10[4] = 16;
									        		buf10[5] = 16;
									        		buf10[6] = 16;
									        		buf10[7] = 16;
									        		buf10[8] = 119;
									        		buf10[9] = 17;
									        		buf10[10] = 17;
									        		buf10[11] = 23;
									        		buf10[12] = 63;
									        		buf10[13] = -50;
									        		buf10[14] = -6;
									        		buf10[15] = -100;
									        		buf10[16] = 0;
									        		buf10[17] = 0;
									        		buf10[18] = 0;
									        		buf10[19] = 99;
									        		NativeFile.WriteFile(hFile, buf10, 32);
									        		NativeFile.CloseFile(hFile);
									        	}
									        } else
									        	throw new Exception("File cannnot be opened");
							        }//sync
									System.gc();
									System.gc();
									System.gc();
									// Reached only when no exception was thrown above.
									listener.setProgress(100);
									listener.appendLog(Messages.getString("UPDATE_3") + " (Firmware)  OK");
								}
								if (element.getName().equalsIgnoreCase("UPDATE")) {
		              			int bufsize = 1024;
		              			byte[] buf = new byte[bufsize];
		              			int checksum = 0;
		              			int idx = 0;
		              			// True when ".bxx" occurs after the first character of the
		              			// lower-cased name. indexOf > 0, so a name starting with ".bxx"
		              			// doesn't count, while "a.bxx.old" does.
		              			boolean plJest = (element.getAttribute("Name", "").toLowerCase().indexOf(".bxx")>0);
		              			// Both Name and Mkdir are checked before any directory or file is
		              			// touched; a rejection skips the whole message, including
		              			// idChanged.
		              			checkInsideDevicePath(element.getAttribute("Name", ""));
		              			if (element.hasAttribute("Mkdir")) {
		              				checkInsideDevicePath(element.getAttribute("Mkdir", ""));
		              			}
		              			// Set before writing, so it stays set even if the write later
		              			// throws.
		              			DeviceMonitor.idChanged = true;
		              			if (element.hasAttribute("Mkdir")) {
		              				java.io.File dir = new java.io.File(DeviceMonitor.devicePath + element.getAttribute("Mkdir", ""));
			        	        	dir.mkdirs();
		              			}
		              			listener.appendLog(Messages.getString("UPDATE_1") + element.getAttribute("Name", "") + " ...");
		              			listener.setProgress(1);
		              			synchronized (ByteList.lock) {
								            // A negative handle here is not an error: nothing is
								            // written, checksum stays 0, and the result rests only
								            // on the Csum comparison.
								            long hFile = NativeFile.CreateFile(DeviceMonitor.devicePath+element.getAttribute("Name", ""), NativeFile.MODE_WRITE);
								            if (hFile >= 0) {
									        	String plainText = element.getContent();
									            int Value = 0, Base = 0;
									            boolean High = true;
									            int Size = 0;
									            /* Parsuj tekst i zapisuj to do pliku - uff */
									            for (int i = 0; i<plainText.length(); i++) {
										           boolean IsHex = true;
										           char c = Character.toUpperCase(plainText.charAt(i));
										           if(( c >= '0' ) && ( c <= '9' ))
										           {
											           Value = Character.getNumericValue(c);
										           }
										           else if(( c >= 'A' ) && ( c <= 'F' ))
										           {
											           Value = Character.getNumericValue(c) - Character.getNumericValue('A') + 10;
										           }
										           else
										           {
											           IsHex = false; 
										           }
										           if(IsHex)                              
											           if(High == true)
											           {
												           Base = Value << 4;
												           High = false;
											           }
											           else                             
											           {
												           Base |= Value;
												           High = true;
												           buf[Size++] = (byte)Base;
												           // for .bxx files the first 64 bytes are left out of the checksum
												           if (++idx > 64 || !plJest) {
												        	   // Base is 0 to 255 here, the unsigned value of the
												        	   // byte just decoded, and crcStep folds it into the
												        	   // running checksum.
												        	   checksum = ByteList.crcStep(checksum, Base);
												           }
												           if(Size >= bufsize)
												           {
															int rc = NativeFile.WriteFile(hFile, buf, bufsize);
												        	   if (rc < 0) throw new Exception("Write failed!");
												        	   Size = 0;
												           }
											           }
											           if (i % 100 == 0) {
											        	   listener.keepAlive();
											        	   listener.setProgress(i * 100 / plainText.length());
											           }
									           }
									            
									            /* dopisz zawartosc bufora */
									           if(Size > 0)
									           {
									               int rc = NativeFile.WriteFile(hFile, buf, Size);
									               if (rc < 0) throw new Exception("Write failed!");
									           }
									           NativeFile.CloseFile(hFile);
									        }
								        
		              			}//sync

      					    	System.gc();
      					    	System.gc();
      					    	System.gc();
		              			
		              			listener.setProgress(100);
		              			
		              			// Csum defaults to -1, so a missing attribute matches only if
		              			// checksum came out -1. On a match IntegrityChecker records Name,
		              			// Pl (default 0) and the checksum; the status line ends with [OK]
		              			// or ERROR.
		              			if (checksum == element.getAttribute("Csum", -1))
		              			{
			              			IntegrityChecker.getInstance().put(element.getAttribute("Name", ""), element.getAttribute("Pl", 0), element.getAttribute("Csum", -1));
			              			listener.appendStatus(" [OK]");
		              			}
		              			else {
		              				listener.appendStatus(" ERROR!!!\n");
		              			}
		              		}
							}
						}catch (Exception e) {
							e.printStackTrace();
							System.out.println("Buffer="+buffer);
						}
						// Replaced after every marker, whatever the outcome, so a failed message
						// doesn't spill into the next.
						buffer = new StringBuffer(10000);
						
					}else {
						buffer.append(line + "\n");
						
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				running = false;
			}
		}
		
		// Close errors are ignored; setConnected(false) is reported only after everything is
		// closed.
		writer.close();
		
		try {
			output.close();
		} catch (IOException e) {

		}
		
		try {
			reader.close();
		} catch (IOException e) {

		}
		
		try {
			input.close();
		} catch (IOException e) {

		}

		try {
			socket.close();
		} catch (IOException e) {

		}

		System.out.println("Connection closed");
		listener.setConnected(false);
		
	}
	
	/**
	 * Callable from another thread. Closing the socket makes a blocked readLine fail, so run
	 * leaves its loop and repeats these closes. The listener can therefore receive
	 * setConnected(false) from both places.
	 */
	public final void close() {
		running = false;
		if (output == null) return; // the connect failed, nothing is open
		try {
			output.close();
		} catch (IOException e) {
			
		}
		try {
			reader.close();
		} catch (IOException e) {
			
		}
		try {
			input.close();
		} catch (IOException e) {
			
		}
		try {
			socket.close();
		} catch (IOException e) {
			
		}
		listener.setConnected(false);

	}

}
