/*
 * Runs one TCP connection to a server on its own thread, optionally through wrapped streams, and
 * acts on the XML messages the server sends. The constructor connects and starts the thread. run
 * collects incoming lines until one starts with ":" and then parses the collected text as a single
 * element; sendMessage frames outgoing elements the same way. Handlers write commands and
 * hex-encoded file content under DeviceMonitor.sysPath while holding BinaryFile.lock, and they
 * report progress and log text through the StatusView callback.
 */
package obvador;

import java.io.IOException;
import java.io.StringReader;

import nativefile.NativeFile;
import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

public final class ServerConnection extends Thread {
	private java.net.Socket socket;
	private java.io.InputStream input;
	private java.io.BufferedReader reader;
	private java.io.OutputStream output;
	private java.io.PrintWriter writer;
	
	/**
	 * Loop flag for run. It is cleared by close, by a failed send, at end of stream or on a read
	 * error.
	 */
	boolean running=true;
	private StatusView callback;
	
	/**
	 * If connecting fails, the callback is told and the thread is never started, so the stream
	 * fields stay null; close checks for that case.
	 */
	public ServerConnection(String address, int port, StatusView callback,
			boolean encrypted)
	{
		this.callback=callback;
		try {
			java.net.InetAddress addr = java.net.InetAddress.getByName(address);
            socket = new java.net.Socket(addr, port);
            socket.setTcpNoDelay(true);
            System.out.println("Connected to: " +socket.getInetAddress().toString());            
            // When encrypted is set, both directions pass through WrappedInputStream and
            // WrappedOutputStream before the reader and writer are layered on top.
            if (encrypted)
            {
            	input = new WrappedInputStream(socket.getInputStream());
	            reader = new java.io.BufferedReader(new java.io.InputStreamReader(input));

				output=new WrappedOutputStream(socket.getOutputStream());
	            writer = new java.io.PrintWriter( output );
            }
            else
            {
	            input = socket.getInputStream();
	            reader = new java.io.BufferedReader(new java.io.InputStreamReader(input));
	
	            output=socket.getOutputStream();
	            writer = new java.io.PrintWriter( output );
            }
            
            // The thread is started only after all stream fields are set, because run uses them at
            // once.
            start();
            
        }catch (Exception e) {
            e.printStackTrace();
            callback.appendLog(Messages.getString("SERVER_ERROR") + e.getMessage());
            callback.setProgress(0);
            callback.setInternetState(false);
        }
	}
	

	/**
	 * Returns false if any segment, split on / or \, is exactly "..". For example, "fw/a.bxx"
	 * gives true and "../a" gives false. An empty name gives true, because split yields one empty
	 * segment.
	 */
	private static boolean isRelativeName(String name) {
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) return false;
		}
		return true;
	}

	/**
	 * Synchronized, so a reply sent from the reading thread and calls from other threads never
	 * interleave on the writer. The element is written unindented, then a line break, then a line
	 * holding only ":", which is the terminator run looks for. Any failure clears running, so the
	 * reading loop ends after its next line.
	 */
	public final synchronized void sendMessage(IXMLElement xml) {
		try {
			XMLWriter wri;
			wri=new XMLWriter(writer);
			wri.write(xml,false);
			writer.println();
			writer.println(":");
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
			running=false;
		}
	}
	
	@Override
	public final void run()
	{
		StringBuffer xml=new StringBuffer(10000);
		String line;
		// Counts lines read since the last PING. Each time it passes 100, it restarts at zero and
		// triggers the callback animation.
		int ping_counter=0;
		callback.setInternetState(true);
		while(running) {
			try {
				line=reader.readLine();
				ping_counter++;
				if (ping_counter>100)
				{
					ping_counter=0;
					callback.startAnimation();
				}
				// readLine returns null at end of stream, which ends the loop and leads to the
				// cleanup below.
				if (line==null) running=false;
				else {
				  // The terminator line itself is never added to the buffer. The buffer is
				  // replaced after each terminator whether parsing succeeded or not.
				  if (line.startsWith(":")) {
				    try {
					    IXMLElement xmlR;
					    IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
	
					    // We parse the string
					    StringReader sr = new StringReader(xml.toString());
					    parser.setReader(new StdXMLReader(sr));
					    xmlR = (IXMLElement)parser.parse();
					    sr.close();
					    if (xmlR!=null)
					    {
					    	// Each name is tested by its own if. The names differ, so at most one
					    	// handler runs per message, and an unknown name only triggers the
					    	// animation.
					    	if (xmlR.getName().equalsIgnoreCase("PING"))
					    	{
					    		ping_counter=0;
					    		System.out.println("Ping recived");
					    	}
					    	else callback.startAnimation();
					    	
					    	if (xmlR.getName().equalsIgnoreCase("ACCESS_KEY"))
					    	{
					    		ControlFrame.monitor.serialId=xmlR.getAttribute("Value","");
					    	}

					    	if (xmlR.getName().equalsIgnoreCase("FORCE"))
					    	{
					    		// FORCE is answered at once on this connection with a STATUS
					    		// element that wraps a StatusReport built from an empty string.
					    		XMLElement rtnMsg = new XMLElement("STATUS");
					    		StatusReport status=new StatusReport("");
					    		rtnMsg.addChild(status.toXml());
					    		sendMessage(rtnMsg);
					    	}
					    	if (xmlR.getName().equalsIgnoreCase("GATHER"))
					    	{
					    		DeviceMonitor.stopRequested=true;
					    	}
					    	if (xmlR.getName().equalsIgnoreCase("MESSAGE") && !CMainClass.production)
					    	{
					    		CMessageDialog md=new CMessageDialog(ControlFrame.mainFrame);
					    		md.setLocationRelativeTo(ControlFrame.mainFrame);
					    		md.setVisible(true);
					    	}
					    	if (xmlR.getName().equalsIgnoreCase("INFO_ISCURRENT"))
					    	{
					    		callback.appendLog(
					    				xmlR.getAttribute("Name","??") + 
					    				" -- " +
					    				xmlR.getAttribute("Description","??")+
					    				" - "+
					    				Messages.getString("IS_CURRENT"));
					    		if (CMainClass.production)
					    			MessageRouter.getInstance().process(xmlR);
					    	}
					    	if (xmlR.getName().equalsIgnoreCase("COMMAND"))
					    	{
					    		// The lock is held across open, write and close. The 32-byte
					    		// record has a fixed 16-byte prefix, zeros at indexes 16 to 18,
					    		// and the Value attribute truncated to one byte at index 19; the
					    		// rest stays zero. If the file cannot be opened, nothing is
					    		// written and nothing is reported.
					    		synchronized(BinaryFile.lock)
					    		{
					   			  DeviceFile file;
								  file = new DeviceFile(DeviceMonitor.sysPath + "command");
								  if (file.open(NativeFile.MODE_WRITE))
								  {
										byte cmd_buffer[]=new byte[32];
										cmd_buffer[0]=111;
										cmd_buffer[1]=85;
										cmd_buffer[2]=-86;
										cmd_buffer[3]=0;
	
										cmd_buffer[4]=16;
										cmd_buffer[5]=16;
										cmd_buffer[6]=16;
										cmd_buffer[7]=16;
										
										cmd_buffer[8]=119;
										cmd_buffer[9]=17;
										cmd_buffer[10]=17;
										cmd_buffer[11]=23;
										
										cmd_buffer[12]=63;
										cmd_buffer[13]=-50;
										cmd_buffer[14]=-6;
										cmd_buffer[15]=-100;
										
										cmd_buffer[16]=0;
										cmd_buffer[17]=0;
										cmd_buffer[18]=0;
										cmd_buffer[19]=(byte)xmlR.getAttribute("Value",0);

										file.write(cmd_buffer,32);
										file.close();
								  }
					    		}
	
					    		// For Value 1 or 3, this thread waits 3 seconds before setting
					    		// stopRequested, and no lines are read during the wait.
					    		if (xmlR.getAttribute("Value",0)==1 || xmlR.getAttribute("Value",0)==3)
					    		{
					    			try {
                                        sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
					    			DeviceMonitor.stopRequested=true;
					    		}
					    	}
					    	if (xmlR.getName().equalsIgnoreCase("ENABLE"))
					    	{
					    		MappingEditor me=new MappingEditor();
					    		me.setPath(DeviceMonitor.sysPath + "mapping.ena");
					    		me.setValue(xmlR.getAttribute("Value",0));
					    		me.save();
					    	}
					    	if (xmlR.getName().equalsIgnoreCase("DELETE"))
					    	{
								// A name with a ".." segment is refused. The exception reaches the
								// catch below, which logs its message and resets progress.
								if (!isRelativeName(xmlR.getAttribute("Name","")))
								{
									throw new Exception("Invalid file name: " + xmlR.getAttribute("Name",""));
								}
								// Removes the named entry and its ".bxx" counterpart, then drops
								// the ".bxx" name from FirmwareChecker.
								DeviceFile dest=new DeviceFile(DeviceMonitor.sysPath +xmlR.getAttribute("Name",""));
								dest.delete();
								// Lösche die bximage
								DeviceFile file;
								file = new DeviceFile(DeviceMonitor.sysPath +xmlR.getAttribute("Name","") + ".bxx");
								file.deleteFile();
								FirmwareChecker.getInstance().removeEntry(xmlR.getAttribute("Name","")+".bxx");
					    	}

					    	if (xmlR.getName().equalsIgnoreCase("UPDATE_FIRM"))
					    	{
				    			// Decoded bytes fill a 1024-byte buffer that is written out
				    			// whenever it is full. sum totals the bytes written so the size
				    			// can be set afterwards.
				    			byte buffer[]=new byte[1024];
								int buffer_ptr=0;
								int sum=0;
								
								callback.appendLog(Messages.getString("UPDATE_1") + " (Firmware Pl:" + xmlR.getAttribute("Pl","?")
										+ ") "	+ Messages.getString("UPDATE_2"));
								callback.setProgress(1);
					    		synchronized(BinaryFile.lock)
					    		{
				    				DeviceFile file;
							        file = new DeviceFile(DeviceMonitor.sysPath + "boot");
							        // MODE_WRITE_EXISTING needs the boot file to exist already. If
							        // open fails, the else branch throws and the update ends as an
							        // error.
							        if (file.open(NativeFile.MODE_WRITE_EXISTING))
							        {
		        				        String cdata=xmlR.getContent();
								        boolean wasSpace=true;
										int nibble_value=0;
										boolean isData=false;
										
										// Only 0-9 and A-F count, in either case; other characters
										// are skipped without breaking the pairing. The first
										// digit of a pair fills the high nibble and the second is
										// ORed in as the low one, so "4F", "4 f" and "4f" all give
										// 0x4F. A trailing unpaired digit never advances
										// buffer_ptr, so it is not written.
										for (int i=0;i<cdata.length();i++)
										{
										  char c=cdata.charAt(i);
										  c=Character.toUpperCase(c);
											isData=false;
										  if (c>='0' && c<='9')
										  {
										  	nibble_value=Character.getNumericValue(c);
											isData=true;
										  }
										  else
										  if (c>='A' && c<='F')
										  {
										  	// getNumericValue gives 10 to 15 for A to F, so 'C'
										  	// becomes 12 - 10 + 10 = 12.
										  	nibble_value=Character.getNumericValue(c)-Character.getNumericValue('A')+10;
											isData=true;
										  }
										  if (isData)
										  {
										  	if (wasSpace)
											{
											  buffer[buffer_ptr]=(byte)(nibble_value<<4);
											  wasSpace=false;
											}
											else
											{
											  buffer[buffer_ptr]|=nibble_value;
											  buffer_ptr++;
											  wasSpace=true;
											  // A full buffer goes out as one 1024-byte block. A
											  // negative result from write closes the file and
											  // aborts the update.
											  if (buffer_ptr>=1024)
										      {
											    int iA;
											    iA=file.write(buffer,1024);
											    if (iA<0)
												{
												  file.close();
												  throw new Exception("Write failed!");
												}
										      	sum+=buffer_ptr;
										      	buffer_ptr=0;
										      }
											}
										  }
										  // Progress is refreshed every 100 characters as a share
										  // of the content length. For example, character 2500 of
										  // 5000 gives 50.
										  if (i%100==0)
										  {
											callback.startAnimation();
										    callback.setProgress(100*i/cdata.length());
										  }
										}
										// Writes whatever remains. With 2500 decoded bytes, that
										// is two full blocks and then 452 bytes.
										if (buffer_ptr>0)
										{
										  int iA;
										  iA=file.write(buffer,buffer_ptr);
										  if (iA<0)
										  {
										    file.close();
										    throw new Exception("Write failed!");
										  }
										  sum+=buffer_ptr;
										}

										 // Records the total written, for example 2500, as the
										 // file size.
										 file.setSize(sum);
										
										
										file.close();

										// Device-ID darunter setzen
										synchronized(BinaryFile.lock)
					    				{
				    						file = new DeviceFile(DeviceMonitor.sysPath + "vbar.ID");
				    						if (file.open(NativeFile.MODE_WRITE_EXISTING))
				    						{
												byte cmd_buffer[]=new byte[32];
												cmd_buffer[0]=111;
												cmd_buffer[1]=85;
												cmd_buffer[2]=-86;
												cmd_buffer[3]=0;
			
												cmd_buffer[4]=16;
												cmd_buffer[5]=16;
												cmd_buffer[6]=16;
												cmd_buffer[7]=16;
												
												cmd_buffer[8]=119;
												cmd_buffer[9]=17;
												cmd_buffer[10]=17;
												cmd_buffer[11]=23;
												
												cmd_buffer[12]=63;
												cmd_buffer[13]=-50;
												cmd_buffer[14]=-6;
												cmd_buffer[15]=-100;
												
												cmd_buffer[16]=0;
												cmd_buffer[17]=0;
												cmd_buffer[18]=0;
												cmd_buffer[19]=99;
			
												file.write(cmd_buffer,32);
												file.close();
				    						}
				    				}
							    }
							    else
							    {
							    	throw new Exception("File cannnot be opened");
							    }
					    		}

					    		System.gc();
					    		System.gc();
					    		System.gc();
								
								callback.setProgress(100);
								callback.appendLog(Messages.getString("UPDATE_3") + " (Firmware)" + "  OK");
					    	}
					    	
					    	if (xmlR.getName().equalsIgnoreCase("UPDATE"))
					    	{
								// Both Name and the optional Mkdir path are refused if they
								// contain a ".." segment. A missing Mkdir reads as "" and passes.
								if (!isRelativeName(xmlR.getAttribute("Name",""))
										|| !isRelativeName(xmlR.getAttribute("Mkdir","")))
								{
									throw new Exception("Invalid file name: " + xmlR.getAttribute("Name",""));
								}
				    			byte buffer[]=new byte[1024];
								int buffer_ptr=0;
								int checksum=0;
								
								int byte_counter=0;
								boolean bximage=false;
								// A name counts as a bximage when ".bxx" occurs after its first
								// character, in any case.
								if (xmlR.getAttribute("Name","").toLowerCase().indexOf(".bxx")>0) bximage=true;
								// Set before any writing, so it stays set even if the update later
								// fails.
								DeviceMonitor.integrityCheckPending=true;
				    			// The directory is created before the file is opened, so a Name
				    			// inside it can be written.
				    			if (xmlR.hasAttribute("Mkdir"))
				    			{
									DeviceFile dest=new DeviceFile(DeviceMonitor.sysPath + xmlR.getAttribute("Mkdir",""));
									dest.createDirectory();		    				
					    		}
								
								callback.appendLog(Messages.getString("UPDATE_1") + xmlR.getAttribute("Name","") + " ...");
								callback.setProgress(1);
					    		synchronized(BinaryFile.lock)
					    		{
				    				DeviceFile file;
							        file = new DeviceFile(DeviceMonitor.sysPath + xmlR.getAttribute("Name",""));
							        // Here MODE_WRITE is used, and a failed open raises no error.
							        // The checksum then stays 0 and is compared as usual.
							        if (file.open(NativeFile.MODE_WRITE))
							        {
		        				        String cdata=xmlR.getContent();
								        boolean wasSpace=true;
										int nibble_value=0;
										boolean isData=false;
										for (int i=0;i<cdata.length();i++)
										{
										  char c=cdata.charAt(i);
										  c=Character.toUpperCase(c);
											isData=false;
										  if (c>='0' && c<='9')
										  {
										  	nibble_value=Character.getNumericValue(c);
											isData=true;
										  }
										  else
										  if (c>='A' && c<='F')
										  {
										  	nibble_value=Character.getNumericValue(c)-Character.getNumericValue('A')+10;
											isData=true;
										  }
										  if (isData)
										  {
										  	if (wasSpace)
											{
											  buffer[buffer_ptr]=(byte)(nibble_value<<4);
											  wasSpace=false;
											}
											else
											{
											  buffer[buffer_ptr]|=nibble_value;
											  buffer_ptr++;
											  
											  // Der Header wird ignoriert bei der Summenüberprüfung
											  byte_counter++;
											  if (byte_counter>64 || !bximage)
											  {
											  	checksum=BinaryFile.updateChecksum(checksum,buffer[buffer_ptr-1] & 0xFF);
											  }
											  
											  wasSpace=true;
											  if (buffer_ptr>=1024)
										      {
											    int iA;
											    iA=file.write(buffer,1024);
											    if (iA<0)
												{
												  file.close();
												  throw new Exception("Write failed!");
												}
										      	buffer_ptr=0;
										      }
											}
										  }
										  if (i%100==0)
										  {
												callback.startAnimation();
										    callback.setProgress(100*i/cdata.length());
										  }
										}
										if (buffer_ptr>0)
										{
										  int iA;
										  iA=file.write(buffer,buffer_ptr);
										  if (iA<0)
										  {
										    file.close();
										    throw new Exception("Write failed!");
										  }
										}
										file.close();
								    }
				    		    }
				    		    System.gc();
				    		    System.gc();
				    		    System.gc();
							    
							   
								callback.setProgress(100);
							   
								// The file is registered with FirmwareChecker under its Name, Pl
								// and Csum only when the computed checksum equals Csum; a missing
								// Csum reads as -1. On a mismatch only an error is appended, and
								// the written file stays.
								if (checksum==xmlR.getAttribute("Csum",-1))
								{
									FirmwareChecker.getInstance().addEntry(xmlR.getAttribute("Name",""),xmlR.getAttribute("Pl",0),xmlR.getAttribute("Csum",-1));
									callback.appendText(" [OK]");
								}
								else
						    		callback.appendText(" ERROR!!!\n");
					    	}
					    }
					} catch (Exception e) {
						// A failure in one message is logged and resets progress. The loop then
						// continues with the next message.
						e.printStackTrace();
						System.out.println("Buffer=" + xml);
						callback.appendLog(e.getMessage());
						callback.setProgress(0);
					}
					xml=new StringBuffer(10000);
				  }
				  else xml.append(line+"\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
				running=false;
			}
		}
		// Close errors are ignored because close() may already have shut these. The callback is
		// then told the connection is offline.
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
		callback.setInternetState(false);
	}
	
	/**
	 * May be called from another thread. Clearing running and closing the socket makes a blocked
	 * readLine in run fail, so the loop ends and run does its own cleanup. Returns early when the
	 * constructor never connected.
	 */
	public final void close()
	{
		running=false;
		if (output==null) return; // never connected: nothing to close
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
		callback.setInternetState(false);
	}
}
