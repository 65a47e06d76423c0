/*
 * Clickable button that shows a localized caption, an optional image and a tooltip. A click either
 * runs an external command or hands the value 1.0 to its WidgetParameter. A caption containing "@"
 * is split: the part before it is shown and the part after it is run as a command line.
 * Confirmation prompts, caption alignment and hiding the text are three integer settings, edited
 * through the cell grid and stored under SETTINGS. In edit mode the button is disabled and framed
 * instead of acting.
 */
package galrefen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public final class ButtonWidget 
extends JButton 
implements FontHolder, StringHolder, OpaqueComponent, LocalizedTextHolder, LocalizedTextAccessor, CellGrid, XmlPersistable {

	private boolean selected = false;
	private boolean highlighted = false;
	private WidgetParameter handler;
	private String imagePath = "";
	private LocalizedText label = new LocalizedText();
	private LocalizedText tooltip = new LocalizedText();
	/**
	 * Confirmation mode: 1 asks with an OK/CANCEL dialog, 2 uses the tooltip text as the question,
	 * and any other value runs without asking.
	 */
	private int nachfrage = 0;
	/**
	 * 0 places the text right of the icon and 1 left of it; other values leave the position
	 * unchanged.
	 */
	private int alignment = 0;
	/**
	 * When 1, setText shows no caption at all.
	 */
	private int hideText = 0;
	
    /**
     * Returns empty insets, so the content fills the whole button.
     */
    public final Insets getInsets() {
		return new Insets(0,0,0,0);
    }

	public ButtonWidget() {
		super();
		try {
			addMouseListener(new ButtonMouseForwarder(this));
			addMouseMotionListener(new ButtonMotionForwarder(this));
			
			setBounds(50,50,100,100);
			// Clicks reach execute through ButtonActionListener.
			addActionListener(new ButtonActionListener(this));		
	
			handler = new WidgetParameter(this);			
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		if (highlighted){
			Dimension dim = getSize();
			if (selected)
				g.setColor(Color.blue);
			else
				g.setColor(Color.gray);
			g.drawRect(0,0,dim.width-1,dim.height-1);
			g.fillRect(dim.width-30,dim.height-15,30,15);
		}
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean aFlag) {
		selected = aFlag;
		repaint();
	}

	public final void setEditable(boolean aFlag) {
		highlighted = aFlag;
		// The button is disabled in edit mode, so clicks do not run its action while it is being
		// arranged.
		setEnabled(!aFlag);
		repaint();
	}

	public final IXMLElement getXml() {
		IXMLElement root = new XMLElement("UI_OBJECT");
		root.setAttribute("Type", "Button");

		// Position
		IXMLElement position = new XMLElement("POSITION");
		position.setAttribute("x", "" + getBounds().x);
		position.setAttribute("y", "" + getBounds().y);
		position.setAttribute("Width", "" + getBounds().width);
		position.setAttribute("Height", "" + getBounds().height);
		root.addChild(position);
			
		// Farbe
		IXMLElement color = new XMLElement("COLOR");
		color.setAttribute("rgb", "#" + Integer.toHexString(getBackground().getRGB()).substring(2));
		color.setAttribute("Opaque", isOpaque()?"True":"False");
		root.addChild(color);

		// Text
		XMLElement text = new XMLElement("TEXT");
		// The text element stores the translated caption as Value, while the tooltip element below
		// stores its raw text; saveToXml adds the rest of each LocalizedText.
		text.setAttribute("Value", label.translate());
		label.saveToXml(text);
		root.addChild(text);

		// Font
		IXMLElement font = new XMLElement("FONT");
		font.setAttribute("Name", getFont().getName()+"");
		font.setAttribute("Style", getFont().getStyle()+"");
		font.setAttribute("Size", getFont().getSize()+"");
		root.addChild(font);
		
		text = new XMLElement("TOOLTIP");
		text.setAttribute("Value", tooltip.text);
		tooltip.saveToXml(text);
		root.addChild(text);
		
		// Settings
		IXMLElement settings = new XMLElement("SETTINGS");
		settings.setAttribute("Nachfrage", "" + nachfrage);
		settings.setAttribute("Alignment", "" + alignment);
		settings.setAttribute("HideText", "" + hideText);
		root.addChild(settings);

		// The image element is written only when a path is set, so setXml leaves the icon alone
		// for buttons without one.
		if (imagePath.length()>0){
			XMLElement img = new XMLElement("IMAGE");
			img.setAttribute("Path", imagePath);			
			root.addChild(img);
		}
		root.addChild(handler.toXml());

		return root;
	}
	
	public final String getImagePath(){
		return imagePath;
	}
	
	public final void setImagePath(String path){		
		this.imagePath = path;
		
		// The path is resolved under CMainClass.dataDir. The width is multiplied by
		// CMainClass.scaleFactor, and a height of -1 keeps the aspect ratio. The same icon is used
		// for every state, so hover, press and selection look identical.
		ImageIcon i = new ImageIcon(CMainClass.dataDir+File.separator+path);
		
		Image img = i.getImage().getScaledInstance((int)(i.getIconWidth()*CMainClass.scaleFactor), -1, Image.SCALE_SMOOTH);
		i = new ImageIcon(img);
		
		setIcon(i);
		setRolloverIcon(i);
		setSelectedIcon(i);
		setRolloverSelectedIcon(i);
		setPressedIcon(i);
		repaint();
	}

	/**
	 * Each section has its own try block, so a missing child or bad value skips only that section.
	 * Order matters: TEXT sets the caption before SETTINGS loads hideText, so SETTINGS calls
	 * setText again to apply it.
	 */
	public final void setXml(IXMLElement root) {
		// Position
		try {
			IXMLElement position = root.getFirstChildNamed("POSITION");
			setBounds(
				(int) (position.getAttribute("x", 0) * CMainClass.scaleFactor),
				(int) (position.getAttribute("y", 0) * CMainClass.scaleFactor),
				(int) (position.getAttribute("Width", 100) * CMainClass.scaleFactor),
				(int) (position.getAttribute("Height", 100) * CMainClass.scaleFactor)
			);
		}
		catch (Exception e) {
		}
		
		try {
			IXMLElement text = root.getFirstChildNamed("TEXT");
			label = new LocalizedText(text, text.getAttribute("Value", "Label"));
			setText(label.translate());
		}
		catch (Exception e) {
		}

		try {
			IXMLElement color = root.getFirstChildNamed("COLOR");
			// A missing rgb gives black, and a missing Opaque attribute counts as opaque.
			setBackground(Color.decode(color.getAttribute("rgb", "#000000")));
			setOpaque(color.getAttribute("Opaque", "True").equalsIgnoreCase("True"));
		} catch (Exception e){
		}
			
		try{
			IXMLElement img = root.getFirstChildNamed("IMAGE");
			setImagePath(img.getAttribute("Path", ""));
		}catch(Exception e){			
		}

		// Settings
		try {
			IXMLElement settings = root.getFirstChildNamed("SETTINGS");
			nachfrage = settings.getAttribute("Nachfrage", 0);
			alignment = settings.getAttribute("Alignment", 0);
			hideText = settings.getAttribute("HideText", 0);			
			setText(label.translate());
			switch (alignment){
				case 0:
					setHorizontalTextPosition(SwingConstants.RIGHT);
					break;
				case 1:
					setHorizontalTextPosition(SwingConstants.LEFT);
					break;
			}
		}
		catch (Exception e) {
		}		
				
		// Font
		try {
			IXMLElement font = root.getFirstChildNamed("FONT");
			// Missing font attributes fall back to an empty name, style 0 (plain) and size 0.
			setFont(new Font(
				font.getAttribute("Name", ""), 
				font.getAttribute("Style", 0),
				font.getAttribute("Size", 0)));
		}
		catch (Exception e) {
		}
		
		try {
			IXMLElement tooltip = root.getFirstChildNamed("TOOLTIP");
			this.tooltip = new LocalizedText(tooltip, tooltip.getAttribute("Value", "Label"));
			setToolTipText(LocalizedText.formatHelpText(this.tooltip.translate()));
		}
		catch (Exception e) {
		}

		try {
			IXMLElement p = root.getFirstChildNamed("PARAMETER");
			// The old handler is unregistered before the one built from the saved element replaces
			// it.
			handler.unregister();
			handler = new WidgetParameter(this, p);
		}
		catch (Exception e) {
		}
		
	}

	/**
	 * Builds a command line and runs it, waiting until the process ends; errors are printed, not
	 * thrown. With a template, [S] becomes the command, [A] a double quote, [B] a space and [X] a
	 * hex string built from parameters. Without a template the command is wrapped in cmd /C "start
	 * ...", which contains no [X].
	 */
	public static void executeCommand(String kommando){
		try{
			String sh;
			if (CMainClass.commandTemplate != null)
				sh = CMainClass.commandTemplate.replace("[S]", kommando)
								 .replace("[A]", "\"")
								 .replace("[B]", " ");
			else
				sh = "cmd /C \"start "+kommando+"\"";
			String param = "";
			try{
				// Each of the parameters 510 to 514 adds two hex digits, the high nibble and then
				// the low nibble of its low byte, ten digits in all. A value of 0x3A adds "3" then
				// "a", and 0x05 adds "0" then "5". If a lookup throws, the digits gathered so far
				// are still used.
				Parameter par;
				// Hex-Ziffern der Parameter 510 bis 514 ersetzen [X]
				par = Parameter.findById(510); param+=Integer.toHexString((par.value & 0xF0) >> 4);
				par = Parameter.findById(510); param+=Integer.toHexString((par.value & 0x0F));
				par = Parameter.findById(511); param+=Integer.toHexString((par.value & 0xF0) >> 4);
				par = Parameter.findById(511); param+=Integer.toHexString((par.value & 0x0F));
				par = Parameter.findById(512); param+=Integer.toHexString((par.value & 0xF0) >> 4);
				par = Parameter.findById(512); param+=Integer.toHexString((par.value & 0x0F));
				par = Parameter.findById(513); param+=Integer.toHexString((par.value & 0xF0) >> 4);
				par = Parameter.findById(513); param+=Integer.toHexString((par.value & 0x0F));
				par = Parameter.findById(514); param+=Integer.toHexString((par.value & 0xF0) >> 4);
				par = Parameter.findById(514); param+=Integer.toHexString((par.value & 0x0F));				
			}catch(Exception e){
				e.printStackTrace();
			}
			sh = sh.replace("[X]",param);
			System.out.println("Kommando: <" + sh + ">");
			Process p;
			// Runtime.exec(String) splits the string at whitespace into program and arguments.
			// waitFor then blocks the calling thread, which for a button click is the Swing event
			// thread.
			p = Runtime.getRuntime().exec(sh);
			int rc;
			rc = p.waitFor(); 
			System.out.println("Kommando Ergebnis: " + rc);		
	  	}
		catch (Exception e){
	  		e.printStackTrace();
	  	}
	
	}
	
	/**
	 * nachfrage decides whether to ask first. A dialog result of 0 means the first option (OK),
	 * and closing the dialog counts as cancel.
	 */
	public final void execute(){
		boolean jaErkannt = true;
		if (nachfrage == 1){
			Object[] option = {"OK", "CANCEL"};
			int sel = JOptionPane.showOptionDialog(
				CMainClass.mainFrame, 
				LocalizedText.translateKey("Are you sure you want to execute this function?")+"  :"+label.translate(),
				LocalizedText.translateKey("Warning"), 
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null,
				option,
				null);
			if (sel == 0)
				jaErkannt = true;
			else 
				jaErkannt = false;
		}
		if (nachfrage == 2){
			String var = tooltip.translate();
			// Tooltip markup becomes line breaks for the plain dialog: <br> turns into one newline
			// and <p> into a blank line.
			var = var.replaceAll("<br>", "\n");
			var = var.replaceAll("<p>", "\n\n");
			String titel;
			String messageText;
			// A "~" after the first character separates title from message, so "Reset~Really
			// reset?" gives title "Reset" and message "Really reset?". With a leading "~" or none,
			// the Warning title is used and the whole text is the message.
			if ((var.indexOf("~"))>0){
				titel = var.substring(0, var.indexOf("~"));
				messageText = var.substring(var.indexOf("~")+1);
			}else{
				titel = LocalizedText.translateKey("Warning");
				messageText = var;
			}
			Object[] option = {LocalizedText.translateKey("OK"), LocalizedText.translateKey("Cancel")};
			int sel = JOptionPane.showOptionDialog(
				CMainClass.mainFrame, 
				messageText,
				titel, 
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				option,
				null);
			if (sel == 0)
				jaErkannt = true;
			else 
				jaErkannt = false;			
		}
		if (jaErkannt){
			String var = label.translate();
			// A caption such as "Start@notepad" runs "notepad", the text after the first "@", and
			// skips the handler; without "@" the handler receives 1.0.
			int pos = var.indexOf("@");
			if (pos>=0){
				String r = var.substring(pos+1);
				executeCommand(r);
				return;
			}
							
			handler.evaluate(1.0);				
		}
	}

	public final void setScale(float aScale) {
		// no value to display
	}

	/**
	 * Placed like the settings dialog, 100 pixels right of and 30 above the button; the root
	 * pane's parent must be a JFrame.
	 */
	public final void showConfigDialog() {
		ConfigDialog dialog =
			new ConfigDialog((JFrame) getRootPane().getParent(), handler);

		Point p = this.getLocationOnScreen();
		dialog.setLocation(p.x + 100, p.y - 30);

		dialog.setVisible(true);
	}

	public final void unregister() {
		handler.unregister();
	}

	public final void showSettingsDialog() {
		

		ObjectSettingsDialog dialog =
			new ObjectSettingsDialog((JFrame) getRootPane().getParent(), this);

		Point p = this.getLocationOnScreen();
		dialog.setLocation(p.x + 100, p.y - 30);

		dialog.setVisible(true);
	}

	public final LocalizedText getCaption() {
		return label;
	}
	
	/**
	 * Replacing the caption also refreshes the shown text, which drops any "@" command part.
	 */
	public final void setCaption(LocalizedText lText) {
		label = lText;
	
		setText(label.translate());
	}
	
	/**
	 * Row 0 sets the confirmation mode, row 1 the alignment (applied at once) and row 2 hideText;
	 * other rows are ignored.
	 */
	public final void setCellValue(int row, int value) {
		switch (row) {
			case 0 :
				{
					nachfrage = value;
				}
				break;
			case 1 :
				{
					alignment = value;
					switch (alignment){
						case 0:
							setHorizontalTextPosition(SwingConstants.RIGHT);
							break;
						case 1:
							setHorizontalTextPosition(SwingConstants.LEFT);
							break;
					}
				}
				break;
			case 2 :
				hideText = value;
				// setText ignores its argument and rebuilds from label, so this call only
				// reapplies the new hideText.
				setText(getText());
				break;
		}
	}
	
	/**
	 * Ignores s. The shown text always comes from label, cut before the first "@" (so
	 * "Start@notepad" shows "Start"), or is empty when hideText is 1.
	 */
	public final void setText(String s){
		if (hideText == 1)
			super.setText("");
		else{
			String var = label.translate();
			int pos = var.indexOf("@");
			if (pos<0)
				pos = var.length();
			super.setText(var.substring(0,pos));
		}
	}
	
	/**
	 * Unknown rows read as 0.
	 */
	public final int getCellValue(int row) {
		switch (row) {
			case 0 :
				{
					return nachfrage;
				}
			case 1 :
				{
					return alignment;
				}
			case 2 :
				{
					return hideText;
				}				
		}
		return 0;
	}

	public final int getRowCount() {
		return 3;
	}

	/**
	 * Row names are returned untranslated.
	 */
	public final String getRowName(int row) {
		switch (row) {
			case 0 :
				return "Nachfrage?";
			case 1 :
				return "Alignment";			
			case 2 :
				return "Hide Text";
		}
		return "";
	}
	
	public final void setContentFont(Font aFont) {
		setFont(aFont);
	}

	public final Font getContentFont() {
		return getFont();
	}

	public final boolean isContentOpaque() {
		return isOpaque();
	}

	public final void setOpaque(boolean aFlag) {
		super.setOpaque(aFlag);
	}
	
	public final LocalizedText getTextValue() {
		return tooltip;
	}

	public final void setTextValue(LocalizedText lText) {
		tooltip = lText;
		setToolTipText(LocalizedText.formatHelpText(tooltip.translate()));
	}

}
