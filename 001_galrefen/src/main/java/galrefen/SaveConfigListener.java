/*
 * Saves the main frame's configuration twice: the plain XML through Message.saveXml, then the XML
 * built with toXml(true), serialized to a string, passed through the codec and written as text.
 * Any exception stops the sequence and leads to an error message.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLWriter;
import util.xml.Message;

final class SaveConfigListener implements ActionListener {

	private CMainFrame frame;

	SaveConfigListener(CMainFrame frame) {

		this.frame = frame;

	}

	/**
	 * Writes two files: the plain config, then the encrypted full XML. A failure is shown to the
	 * user.
	 */
	public final void actionPerformed(ActionEvent e) {

		try {
			
			// If this first save throws, the encoded file is not written at all.
			Message.saveXml(new File(CMainClass.dataDir + File.separator + CMainClass.configFileName),
					frame.toXml(false));
			File xmFile = new File(CMainClass.dataDir + File.separator + CMainClass.secFileName);
			IXMLElement xml = frame.toXml(true);
			StringWriter stringWriter = new StringWriter(10000);
			PrintWriter writer = new PrintWriter(stringWriter);
			writer.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
			XMLWriter xmlWriter = new XMLWriter(writer);
			xmlWriter.write(xml, true);
			// Closing the PrintWriter flushes everything into the StringWriter before its buffer
			// is read below.
			writer.close();
			String data = stringWriter.getBuffer().toString();
			String newData = CMainClass.codec.encode(data);
			FileWriter fileWriter = new FileWriter(xmFile);
			// The file writer is closed even when the write fails, and the exception still reaches
			// the outer handler.
			try {
				fileWriter.write(newData);
			} finally {
				fileWriter.close();
			}
			
		} catch (Exception ex) {
			
			JOptionPane.showMessageDialog(frame, LocalizedText.translateKey("Configuration") + " "
					+ LocalizedText.translateKey("cannot be saved!"), LocalizedText.translateKey("Error"),
					JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			
		}

	}

}
