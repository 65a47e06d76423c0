/*
 * Saves the dialog's entries to a user-chosen .log file through LogWriter. The suggested name
 * joins a hex string built from parameters 526 to 529 with the current local date and time, and
 * the chooser starts in the log folder of the working directory.
 */
package galrefen;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

final class SaveLogListener implements ActionListener
{
	private EventLogDialog dialog;

	SaveLogListener(EventLogDialog eventLogDialog)
	{
		dialog = eventLogDialog;
	}

	public final void actionPerformed(ActionEvent e)
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(new File("log"));
		String number = "";
		
		try
		{
			// Each parameter's low byte becomes two lowercase hex digits, high nibble first, so
			// 0x3A gives "3a" and four parameters give eight digits; if a lookup fails, the digits
			// gathered so far are kept.
			number += Integer.toHexString(((Parameter.findById(526).value & 0xF0) >> 4));  
			number += Integer.toHexString(Parameter.findById(526).value & 0x0F);  
			number += Integer.toHexString(((Parameter.findById(527).value & 0xF0) >> 4));  
			number += Integer.toHexString(Parameter.findById(527).value & 0x0F);  
			number += Integer.toHexString(((Parameter.findById(528).value & 0xF0) >> 4));  
			number += Integer.toHexString(Parameter.findById(528).value & 0x0F);
			number += Integer.toHexString(((Parameter.findById(529).value & 0xF0) >> 4));  
			number += Integer.toHexString(Parameter.findById(529).value & 0x0F);  
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		// Dots, commas, spaces and colons in the date text become hyphens.
		fileChooser.setSelectedFile(new File("log-" + number + "-" + (new Date()).toLocaleString().replaceAll("[\\.,\\,, ,:]", "-") + ".log"));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setFileFilter(new FileNameExtensionFilter("Log (*.log)", "log"));
		int returnVal = fileChooser.showSaveDialog(dialog);

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			// The wait cursor covers only the LogWriter constructor call.
			dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			new LogWriter(dialog.entries, fileChooser.getSelectedFile()); 
			dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
