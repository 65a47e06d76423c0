package obvador;

/**
 * Callbacks through which log text, status and progress changes are reported to a listener.
 */
public interface ControlListener
{
    public void appendLog(String text);
    public void appendText(String text);
    public void setStatus(boolean running, int id);
    public void setProgress(int percent);
    public void setRunning(boolean running);
    public void reset();
    public void refresh();
    public void setText(String text);
}
