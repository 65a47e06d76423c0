package jalrinex;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//Listener für das Ereignis "Info"
final class AboutListener implements ActionListener {
  //Referenz auf äusseres Fenster
  private MainFrame frame;
  //Konstruktor mit dem äusseren Fenster
  //als Parameter
  AboutListener(MainFrame frame) {
    this.frame = frame;
  }
  //Diese Methode wird vom Ereignis aufgerufen
  public final void actionPerformed(ActionEvent aev) {
    AboutDialog dialog = new AboutDialog(frame);
    //Grösse und Position des Dialoges bestimmen
    Dimension dialogSize = dialog.getPreferredSize();
    Dimension frameSize = frame.getSize();
    Point loc = frame.getLocation();
    //Position berechnen
    dialog.setLocation(
      (frameSize.width - dialogSize.width) / 2
      + loc.x,
      (frameSize.height - dialogSize.height) / 2
      + loc.y);
    // Modal, so setVisible blocks until the dialog is closed.
    dialog.setModal(true);
    dialog.pack();
    dialog.setVisible(true);
  }
}
