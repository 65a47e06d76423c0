package obvador;

/**
 * Callbacks through which DeviceMonitor and ServerConnection report log lines, unit and server
 * state and progress to the window.
 */
public interface StatusView
{
    public void appendLog(String msg);
    public void appendText(String msg);
    public void setDeviceState(boolean connected, int type);
    public void setInternetState(boolean connected);
    public void startAnimation();
    public void setProgress(int val);
    public void tickAnimation();
    public void setStatusText(String txt);
}
