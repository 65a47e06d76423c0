/*
 * Copies the selected item's XML, or the whole shell's XML when nothing is selected, into
 * EditorPanel.clipboard and writes it to clipbrd.xml in the data directory.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import util.xml.Message;

final class SaveClipboardListener
implements ActionListener {

	private ContainerPanel shell;

	SaveClipboardListener( ContainerPanel shell ) {
		this.shell = shell;
	}

    public final void actionPerformed( ActionEvent ae ){
    	// In both branches the clipboard is set before the save and any IOException is ignored, so
    	// after a failed write the in-memory clipboard and the file can differ.
    	if( this.shell.selectedItem != null ) {
    		EditorPanel.clipboard = Message.copyXml( this.shell.selectedItem.getXml() );
    		try {
				Message.saveXml(
						new File( CMainClass.dataDir, "clipbrd.xml" ),
						this.shell.selectedItem.getXml() );
			}
			catch( IOException e ) { /* ignore */ }
    	}
    	else
    	{
    		EditorPanel.clipboard = Message.copyXml( this.shell.getXml() );
    		try {
				Message.saveXml(
						new File( CMainClass.dataDir, "clipbrd.xml" ),
						EditorPanel.clipboard );
			}
			catch( IOException e ) { /* ignore */ }
    	}
	}
}
