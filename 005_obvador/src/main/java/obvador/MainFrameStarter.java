/*
 * Runnable that creates a CMainFrame, centres it and shows it.
 */
package obvador;

final class MainFrameStarter implements Runnable
{
  public final void run()
  {
    CMainFrame inst = new CMainFrame();
    inst.setLocationRelativeTo( null );
    inst.setVisible( true );
  }
}
