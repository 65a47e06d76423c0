package obvador;

/**
 * Creates the main window, centers it on screen and shows it.
 */
final class MainFrameLauncher implements Runnable 
{
    public final void run() 
    {
        // Runs as a Runnable so it can be queued on the Swing event thread.
        MainFrame mw = new MainFrame();
        mw.setLocationRelativeTo(null);
        // Shown only after centering, so the frame does not first appear at its default position.
        mw.setVisible(true);
    }
}
