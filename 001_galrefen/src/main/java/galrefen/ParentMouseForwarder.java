package galrefen;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/** Diese Senke leitet Mausklicks an die MouseListener
 * des Eltern-Panels weiter
 */

final class ParentMouseForwarder extends MouseAdapter {
    ParentMouseForwarder(RegisterSlider exeSlider) {
    }
    @Override
    public final void mousePressed(MouseEvent e) {
        // The cast below assumes the slider sits directly in a ContainerPanel. Any other parent
        // throws ClassCastException.
        Component source = (Component)e.getSource();
        ContainerPanel par = (ContainerPanel)source.getParent();
        if (par != null){
            //Nun leite es an alle Empfaenger des Eltern-Panels weiter
            int count = par.getMouseListeners().length;
            //Translatiere den Punkt in das Koordinatensystem
            //des Eltern-Panels
            e.translatePoint( source.getX(), source.getY());
            for (int i=0; i<count; i++){
               MouseListener listener = par.getMouseListeners()[i];
               listener.mousePressed( e);
            }
        }
    }
}
