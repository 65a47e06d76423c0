package obvador;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public final class ConnectionListener extends Thread {

    /**
     * Runs during static initialisation of instance, so the first use of the class opens port
     * 20233 and starts the thread.
     */
    public ConnectionListener() {
        serverSocket = null;
        connection = null;
        // Set before the socket opens, so getInstance is valid even while construction is still
        // running.
        instance = this;
        try
        {
            serverSocket = new ServerSocket(20233);
        }
        catch(IOException exception)
        {
            exception.printStackTrace();
            // A port that cannot be bound ends the whole program.
            System.exit(1);
        }
        start();
    }

    @Override
    public final void run() {
        do
        {
            try
            {
                // Only one helper at a time: the next accept happens only after connected drops.
                Socket socket = serverSocket.accept();
                System.out.println("Connection created ");
                connection = new DeviceSocketClient(socket);
                try
                {
                    ControlFrame.setHelperRunning(true);
                    // Sets connected, then polls every 100 ms until the client clears it.
                    for(connection.connected = true; connection.connected;)
                    {
                        Thread.sleep(100L);
                    }

                    ControlFrame.setHelperRunning(false);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
                // With connection null, DeviceFile treats "XX:" paths locally.
                connection = null;
            }
            catch(IOException exception)
            {
                exception.printStackTrace();
            }
        } while(true);
    }

    /**
     * Opens the helper listener early on Windows 10; any other first use opens it as well.
     */
    public static void applyWindows10Settings() {
        // Calling getInstance triggers class initialisation.
        getInstance();
    }

    public static ConnectionListener getInstance() {
        return instance;
    }

    private ServerSocket serverSocket;
    public DeviceSocketClient connection;
    private static ConnectionListener instance = new ConnectionListener();

}
