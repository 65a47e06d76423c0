/*
 * Relays drag events from a button widget to every motion listener of its parent ContainerPanel,
 * so a drag over the button reaches the panel's handlers.
 */
package galrefen;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

final class ButtonMotionForwarder extends MouseMotionAdapter {
	ButtonMotionForwarder(ButtonWidget buttonWidget) {
	}

	public final void mouseDragged(MouseEvent e){
		Component comp = (Component) e.getSource();
		ContainerPanel panel = (ContainerPanel) comp.getParent();
		if (panel != null){
			MouseMotionListener[] list = panel.getMouseMotionListeners();
			// Shifts the point by the component's position so listeners get panel coordinates; the
			// event object itself is changed.
			e.translatePoint(comp.getX(),comp.getY());
			for (int i=0; i <list.length; i++){
				list[i].mouseDragged(e);
			}
		}
	}
	
	
}
