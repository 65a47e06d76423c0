/*
 * Builds a text report of event log entries entirely inside the constructor. It reads code
 * descriptions from errors.xml in the working directory, writes a header of the current date and
 * values from Parameter.findById, then one line per entry: a severity tag, the time as
 * minutes:seconds and a short text chosen by language.
 */
package galrefen;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;
import util.xml.Message;

public class LogWriter {

	/**
	 * Writes the log list as a text report with CRLF line ends. Errors are only printed, so a
	 * partly written file can remain; the file is closed either way.
	 */
	public LogWriter(Vector list, File file) {
		PrintWriter writer = null;
		try {
			IXMLElement errors = Message.read(new File("errors.xml"));
			writer = new PrintWriter(file);
			Date today = new Date();

			writer.write(today + "\r\n");

			// Parameters 526 to 529 each give two lowercase hex digits: 10 becomes "00a", cut to
			// "0a"; only the last two digits are kept, so 0x1AB gives "ab".
			String serial = "";
			for (int i = 0; i < 4; i++) {
				String digit = Integer.toHexString(Parameter.findById(i + 526).value);
				digit = "00" + digit;
				digit = digit.substring(digit.length() - 2, digit.length());
				serial += digit;
			}

			writer.write("Serial:     " + serial + "\r\n");
			// The value is split by /16 and %16 into its upper and lower four-bit parts, so 35
			// prints as 2.3.
			writer.write("Firmware:   "
					+ (Parameter.findById(535).value / 16) + "."
					+ (Parameter.findById(535).value % 16) + "\r\n");
			writer.write("Patchlevel: "
					+ Parameter.findById(536).value + "\r\n");
			writer.write("---- start ----"+"\r\n");

			for (int i = 0; i < list.size(); i++) {
				EventLogEntry config = (EventLogEntry)list.get(i);
				int code = config.code;

				// An entry with time 0 is preceded by a blank line.
				if (config.time == 0) {
					writer.write("\r\n");
				}

				IXMLElement xml = null;
				// The first child whose Code equals the entry code is used, a missing Code
				// counting as -1; with no match, or errors null, the "??" line is written.
				if (errors != null) {
					for (int j = 0; j < errors.getChildrenCount(); j++) {
						IXMLElement e = errors.getChildAtIndex(j);
						if (e.getAttribute("Code", - 1) == code) {
							xml = e;
							break;
						}
					}
				}

				if (xml != null) {
					if (xml.getAttribute("Type", "").equalsIgnoreCase("Good")) {
						writer.write("OK       ");
					} else if (xml.getAttribute("Type", "").equalsIgnoreCase("Critical")) {
						writer.write("Critical ");
					} else if (xml.getAttribute("Type", "").equalsIgnoreCase("Warning")) {
						writer.write("Warn     ");
					} else if (xml.getAttribute("Type", "").equalsIgnoreCase("Info")) {
						writer.write("Info     ");
					} else {
						writer.write("---------");
					}

					IXMLElement entry = null;
					String lang;
					// The child matching the default locale's language is preferred, English
					// otherwise; in both loops the last match wins, since they never stop early.
					for (int j = 0; j < xml.getChildrenCount(); j++) {
						IXMLElement e = xml.getChildAtIndex(j);
						if (e.getAttribute("Lang", "").equalsIgnoreCase(Locale.getDefault().getLanguage()))
							entry = e;
					}

					if (entry == null) {
						for (int j = 0; j < xml.getChildrenCount(); j++) {
							IXMLElement e = xml.getChildAtIndex(j);
							if (e.getAttribute("Lang", "").equalsIgnoreCase("en"))
								entry = e;
						}
					}

					// Time is in seconds: 125 gives "2:05 ".
					lang = String.valueOf(config.time % 60);
					if (lang.length() == 1)
						lang = "0" + lang;
					lang = config.time / 60 + ":" + lang + " ";
					writer.write(lang + "  ");
					if (entry != null) {
						writer.write(entry.getAttribute("Short", "-- unnamed --"));
						entry.getContent();
					} else
						writer.write("-- unnamed --");
					
				} else {
					
					writer.write("------------??---------------");
					
				}
				writer.write("\r\n");
				
			}
			
			writer.write("---- end ----\r\n");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	public Object parseValue(String value) {
		return new Double(value);
	}

	public LogWriter() {}
	
}
