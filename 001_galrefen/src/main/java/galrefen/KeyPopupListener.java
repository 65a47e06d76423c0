/*
 * For each typed key except Enter, marks the field yellow as uncommitted, shows the glass pane
 * locked to this field and places enterHint beside it.
 */
package galrefen;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyPopupListener extends KeyAdapter {
	private NumericField target;
	
	KeyPopupListener(NumericField field) {
		super();
		target = field;
	}
	
    final public void keyTyped(KeyEvent e) {

		NumericField c = this.target;
	
		if(e.getKeyChar() != '\n') {
			c.setBackground(Color.yellow);
			CMainFrame mf = CMainFrame.getInstance();
			int x = c.getLocationOnScreen().x;
			int y = c.getLocationOnScreen().y;
			mf.glassPane.setVisible(true);
			mf.lockedComponent = c;
			
			// Converts to glass-pane coordinates. The hint sits 20 px below and 10 px right of the
			// field, or 30 px above and 140 px left when near the bottom or right edge.
			x = x - mf.glassPane.getLocationOnScreen().x;
			y = y - mf.glassPane.getLocationOnScreen().y;
					
			if(y > mf.glassPane.getSize().height - 40)
				y = y - 30;
			else
				y = y + 20;
					
			if(x > mf.glassPane.getSize().width - 180)
				x = x - 140;
			else
				x = x + 10;

			mf.enterHint.setLocation(x, y);
		}
    }
}
