/*
 * Selects the curve point nearest a mouse press, or no point, and repaints. A press on the
 * lower-left icon also opens a menu of four preset curves, each item wired to its own listener.
 */
package galrefen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class CurvePressListener extends MouseAdapter {
	private GasCurvePanel curve;
	
	CurvePressListener(GasCurvePanel panel) {
		super();
		curve = panel;
	}

	public final void mousePressed(MouseEvent e) {	
		GasCurvePanel c = curve;
	
		int x = e.getX();
		int y = e.getY();
	
		int w = c.getBounds().width;
		int h = c.getBounds().height;

		// Uses the same layout as paintComponent, which draws point i at wmid + sp*(i-2); at width
		// 130 the points sit at x 40, 60, 80, 100 and 120.
		int wmid = (w-30) / 2 + 30;
		int sp = (w-30) / 5;
		
		// Adding or subtracting half a spacing before the division, which truncates toward zero,
		// rounds to the nearest point: x 95 gives 2 + 25/20 = 3, and x 65 gives 2 + (-25)/20 = 1.
		if(x - wmid < 0)
			c.selectedPoint = 2 + (x - wmid - sp/2) / sp;
		else
			c.selectedPoint = 2 + (x - wmid + sp/2) / sp;

		if(c.selectedPoint < 0 || c.selectedPoint >= 5) {
			c.selectedPoint = -1;	
		}
		
		c.repaint();

		// preset menu from the icon in the lower left corner
		if(x < 30 && y > h - 20) {
			
			JPopupMenu popup = new JPopupMenu("Context popup");

	        String menu1 = "Linear";

	        JMenuItem m1 = new JMenuItem(LocalizedText.translateKey(menu1));
	        m1.addActionListener(new RampPresetListener(c));
	        popup.add(m1);

	        menu1 = "Electric Default";

	        m1 = new JMenuItem(LocalizedText.translateKey(menu1));
	        m1.addActionListener(new BowlPresetListener(c));
	        popup.add(m1);

	        menu1 = "Nitro 3D";

	        m1 = new JMenuItem(LocalizedText.translateKey(menu1));
	        m1.addActionListener(new HumpPresetListener(c));
	        popup.add(m1);
	        
	        menu1 = "Nitro 3D Low";

	        m1 = new JMenuItem(LocalizedText.translateKey(menu1));
	        m1.addActionListener(new WavePresetListener(c));
	        popup.add(m1);
			
			popup.show(c, e.getX()-20, e.getY()+5);
		}
	}
}
