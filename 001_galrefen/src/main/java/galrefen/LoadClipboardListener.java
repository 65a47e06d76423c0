/*
 * Loads clipbrd.xml from the data directory into the shared EditorPanel.clipboard, builds a widget
 * from it with createWidget, makes it editable and moves it to the shell's mouse point.
 */
package galrefen;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import util.xml.Message;

final class LoadClipboardListener
implements ActionListener {

	private ContainerPanel shell;

	LoadClipboardListener( ContainerPanel shell ) {
		this.shell = shell;
	}

    public final void actionPerformed( ActionEvent ae ){
		// Any exception is swallowed; when Message.read throws, the clipboard keeps its old
		// content and no widget is placed.
		try {
			EditorPanel.clipboard = Message.read( new File( CMainClass.dataDir, "clipbrd.xml" ) );
			XmlPersistable b = EditorPanel.createWidget( this.shell.panel, EditorPanel.clipboard );
			b.setEditable( true );
			((Component) b).setLocation( this.shell.mouseX, this.shell.mouseY );
			this.shell.refresh();
		} catch( Exception e1 ) { /* ignore */ }
	}
}
