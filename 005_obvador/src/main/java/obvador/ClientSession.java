/*
 * Serves one accepted socket on its own thread: the constructor wraps the socket streams in a line
 * reader and a writer, starts the thread, then sends an INIT element. Messages in both directions
 * are an XML element followed by a line holding ":". send writes that framing, and run gathers
 * incoming lines until the marker, parses them, and only logs PING. The volatile running flag
 * links both paths: a failed send, end of stream or a read error clears it, and run then closes
 * the writer, streams and socket in that order.
 */
package obvador;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.Socket;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

public final class ClientSession extends Thread {
	
	private Socket clientSocket = null;
	private InputStream input = null;
	private BufferedReader reader = null;
	private OutputStream output = null;
	private PrintWriter writer = null;
	
	/**
	 * used to kill the thread on Disconnect
	 */
	private volatile boolean running = true;
	
	/**
	 * Setup errors are only printed, so a session can exist with null streams. start() comes
	 * before the INIT send, so reading is already under way when the first frame goes out.
	 */
	public ClientSession(Socket clientSocket) {
		this.clientSocket = clientSocket;
		try {
			clientSocket.setTcpNoDelay(true);
			System.out.println("Connected to: " + clientSocket.getInetAddress().toString());
			
			input = clientSocket.getInputStream();
			reader = new BufferedReader(new InputStreamReader(input));
			output = clientSocket.getOutputStream();
			writer = new PrintWriter(output);
			
			start();
			send(new XMLElement("INIT"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that concurrent callers, such as ConnectionServer.broadcast, can't
	 * interleave frames on the shared writer. The println after the element ends its last line so
	 * that ":" stands on a line of its own.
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
	
	//entry point for a new thred
	@Override
	public final void run() {
		StringBuffer buffer = new StringBuffer(10000);

		while(running) {
			try {
				// lines are collected until a ":" line ends one XML message
				String line = reader.readLine();
				
				if (line == null) {
					running = false;
				}else {
					// Any line beginning with ":" ends a message, even if it carries more text;
					// everything buffered since the previous marker is parsed as one document.
					if (line.startsWith(":")) {
						try {
							IXMLParser parser = XMLParserFactory.createDefaultXMLParser(); 
							StringReader sreader = new StringReader(buffer.toString());
							parser.setReader(new StdXMLReader(sreader));
							IXMLElement element = (IXMLElement)parser.parse();
							sreader.close();
							if (element != null) {
								if (element.getName().equalsIgnoreCase("PING")) {
									System.out.println("Ping recived");
								}
								
							}
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("Buffer="+buffer);
						}
						// Replaced after every marker, whether or not parsing worked, so one
						// malformed message doesn't corrupt the next.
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
			clientSocket.close();
		} catch (IOException e) {

		}

		System.out.println("Connection closed");
		
	}

}
