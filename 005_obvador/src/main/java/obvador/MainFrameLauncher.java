/*
 * Runnable that builds the main frame, centres it on screen and shows it.
 */
package obvador;

final class MainFrameLauncher implements Runnable
{
  public final void run()
  {
    CMainFrame inst = new CMainFrame();
    inst.setLocationRelativeTo( null );
    inst.setVisible( true );
  }
}
