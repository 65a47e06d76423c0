package galrefen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TransientPressListener extends MouseAdapter {
	private TransientGraphPanel owner;

	TransientPressListener(TransientGraphPanel value) {
		super();
		this.owner = value;
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		TransientPressListener listener = this;
		// Any press opens the file chooser and loads a saved graph.
		listener.owner.loadGraphFile();
	}
}
