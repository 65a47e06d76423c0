/*
 * Relays mouse presses on a bar widget to each mouse listener of its parent ContainerPanel, after
 * shifting the point into the panel's coordinates.
 */
package galrefen;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class MouseForwarder extends MouseAdapter {
	MouseForwarder(BarWidget barWidget) {
		super();
	}
	
	public final void mousePressed(MouseEvent e){
		Component comp = (Component) e.getSource();
		ContainerPanel panel = (ContainerPanel) comp.getParent();
		if (panel != null){
			MouseListener[] list = panel.getMouseListeners();
			// translatePoint changes this event in place, so every listener sees the shifted
			// point.
			e.translatePoint(comp.getX(),comp.getY());
			for (int i=0; i <list.length; i++){
				list[i].mousePressed(e);
			}
		}
	}
}
