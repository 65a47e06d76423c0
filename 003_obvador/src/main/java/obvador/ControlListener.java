package obvador;

/**
 * Callbacks through which file, status and progress changes are reported to a listener.
 */
public interface ControlListener
{
    public void loadFile(String file);
    public void saveFile(String file);
    public void setStatus(boolean status, int percent);
    public void setProgress(int percent);
    public void setRunning(boolean running);
    public void reset();
    public void refresh();
    public void setText(String text);
}
