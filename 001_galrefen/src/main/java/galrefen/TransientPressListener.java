/*
 * Any mouse press on the graph opens the file chooser of loadGraphFile; setEditable detaches this
 * listener in edit mode.
 */
package galrefen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TransientPressListener extends MouseAdapter {
	private TransientGraphPanel owner;

	TransientPressListener(TransientGraphPanel panel) {
		super();
		this.owner = panel;
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		owner.loadGraphFile();
	}
}
