package obvador;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;

public final class MessageRouter extends Thread {
	
	/**
	 * Creating the router at class load binds port 20222 and starts accepting. Any later
	 * constructor call replaces instance.
	 */
	private static MessageRouter instance = new MessageRouter();
	
	private ServerSocket serverSocket = null;
	
	private Vector clients = new Vector();
	
	public MessageRouter() {
		instance = this;
		try {
			serverSocket = new ServerSocket(20222);
		} catch(IOException e) {
			e.printStackTrace();
			// If the port cannot be bound, the whole process ends.
			System.exit(1);
		}
		
		start();
	}
	
	@Override
	public final void run() {

		while(true) {
			try {

				//waits until a client connected
				Socket clientSocket = serverSocket.accept();
				
				System.out.println("Connection created ");
				
				ClientSession session = new ClientSession(clientSocket);	
		        
		        clients.add(session);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Sends to every session accepted so far. Sessions are only ever added, never removed.
	 */
	public final void process(IXMLElement e) {
		for (int i=0; i<clients.size(); i++) {
			((ClientSession)clients.get(i)).send(e);
		}
	}

	public static MessageRouter getInstance() {
		return instance;
	}
	
}
