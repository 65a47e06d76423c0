package obvador;

/**
 * Callbacks through which log lines, unit and internet state, status text and progress are
 * reported to the view.
 */
public interface LogSink
{
    public void appendLine(String text);
    public void appendText(String text);
    public void setDeviceState(boolean state, int mode);
    /**
     * ServerConnection passes values from 0 to 100, and 0 after an error.
     */
    public void setProgress(int value);
    public void setInternetState(boolean state);
    public void startAnimation();
    public void advanceAnimation();
    public void setStatus(String status);
}
