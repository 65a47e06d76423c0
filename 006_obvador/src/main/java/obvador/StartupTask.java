package obvador;

final class StartupTask implements Runnable
{
  public final void run()
  {
    // Must run on the event dispatch thread; CMainClass posts it with invokeLater.
    ControlFrame inst = new ControlFrame();
    // null centres the window on the screen.
    inst.setLocationRelativeTo( null );
    inst.setVisible( true );
  }
}
