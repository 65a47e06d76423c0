/*
 * Main application window. It builds the menus, the toolbar and tabbed editor pages from an XML
 * configuration, reading the plain file first and the secure file as a fallback, then appends
 * plugin pages. It binds itself to a set of parameter ids so that parameter dispatches reach
 * handleMessage. Parameter files of VALUE elements are applied by dispatching AdjustmentParameter
 * messages, and link state arrives through onStateChanged and onFlagChanged, which recolour the
 * toolbar labels. toXml rebuilds a configuration from the current tabs and the shared static
 * registries, and a 200 ms Swing timer drives the blinking glass-pane hint.
 */
package galrefen;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

import util.xml.Message;

/**
 * The frame is registered as the serial or USB link's listener and as a parameter binding; within
 * this class only the blink timer is given this as its ActionListener, so actionPerformed handles
 * timer ticks only.
 */
public class CMainFrame
    extends JFrame
    implements ActionListener, StateListener, MessageHandler
{
	
	// swing init, before any component is created
	{
    // Instance initializers and field initializers run in textual order, so placing this block
    // above the field declarations sets the look and feel before the menu, button and label fields
    // are created; components created earlier would keep the previous look. A failure only prints
    // the trace and the default look and feel stays.
    try
    {
      UIManager.setLookAndFeel(
          UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
	}
	
	/**
	 * Written as the Version attribute by toXml and overwritten by loadConfig from the main
	 * configuration's Version attribute, which defaults to "5.0".
	 */
	private String version = "5.0";
	
	JPanel contentPane;
  private JMenuBar menuBar = new JMenuBar();
  private JMenu fileMenu = new JMenu();
  private JMenuItem exitItem = new JMenuItem();
  private JMenu helpMenu = new JMenu();
  private JMenuItem infoItem = new JMenuItem();
  private JMenuItem eventLogItem = new JMenuItem();
  private JToolBar toolBar = new JToolBar();
  JButton saveConfigButton = new JButton();
  private BorderLayout borderLayout = new BorderLayout();
  JTabbedPane tabbedPane = new JTabbedPane();
  private JScrollPane mainScrollPane = new JScrollPane();
  private EditorPanel canvas = new EditorPanel();
  JMenu settingsMenu = new JMenu();
  private JMenuItem panelSettingsItem = new JMenuItem();
  private JMenuItem parameterSettingsItem = new JMenuItem();
  private JMenu parameterMenu = new JMenu();
  /** Load parameters**/
  private JMenuItem loadItem = new JMenuItem();
  /** Save parameters **/
  private JMenuItem saveItem = new JMenuItem();
  
  private JMenu pluginsMenu = new JMenu();
  /**
   * Drawn from the shared WidgetParameter.idCounter; it is the source id on every message this
   * frame dispatches and the id of its parameter bindings, which lets handleMessage tell its own
   * 496 messages from others.
   */
  private int instanceId;
  boolean editing = false;
  boolean passwordAccepted = false;
  IXMLElement password;
  private IXMLElement keys = null;
  /**
   * Reset to 0 when the link reports state 1 and incremented on every blink timer tick.
   */
  private int idleCounter = 1000;
  /**
   * Set from incoming parameter 495 and mixed into every byte that sendKeys produces.
   */
  private int sequenceValue = 0;
  /**
   * Set from parameter 494; sendKeys uses the KEYS child whose Id attribute equals it.
   */
  private int keyId = 0;
  /**
   * Position of the next byte sendKeys emits; it is reset to 0 at the start of each call and runs
   * up to 10.
   */
  private int keyIndex = 0;
  private int baseKey = 708;
  /**
   * Filled from the comma-separated content of the matching KEY element; entries a shorter key
   * does not overwrite keep values from an earlier call.
   */
  private int[] keyBytes = new int[10];
  
  /**
   * Hidden by releaseGlassPane, and only for the component recorded in lockedComponent.
   */
  JPanel glassPane = null;
  JLabel enterHint;
  private Timer blinkTimer;
  /**
   * Set by the constructor, so getInstance returns the most recently constructed frame, or null
   * before any exists.
   */
  private static CMainFrame instance;
  Component lockedComponent = null;
  /**
   * Starts empty; both file choosers open there and store the chosen file's path, and JFileChooser
   * uses the parent of a non-directory path, so the next dialog opens in the last file's folder.
   */
  private String lastPath = "";
  private JButton loadBankButton = new JButton();
  private JButton saveBankButton = new JButton();
  private JLabel connectionLabel = new JLabel();
  private JLabel statusLabel = new JLabel();
  private JLabel spacerLabel = new JLabel();
  private JMenuItem changePasswordItem = new JMenuItem();
  private JMenuItem handbookItem = new JMenuItem();
  public static JLabel usbLabel = new JLabel();
  private JLabel padLabel = new JLabel();
  /**
   * Cleared after the first unsupported-language case in sendKeys, so that dialog appears at most
   * once per frame.
   */
  private boolean showLanguageWarning = true;
  
  public CMainFrame()
	{
    // Enabling window events lets processWindowEvent receive WINDOW_CLOSING without a registered
    // WindowListener.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    instance = this;
    instanceId = ++WidgetParameter.idCounter;
    try
    {
    		// The parameter file is read once before the UI is built; when its register 109 holds
    		// 64, the configuration and secure file names switch to the _40 variants, which
    		// buildUi then loads, so this must precede buildUi.
    		if(CMainClass.configPath != null && readStartValue(CMainClass.configPath) == 64)
	        {
	        		CMainClass.configFileName = "config_40.xml";
	        		CMainClass.secFileName = "config_40.sec";
	        }
    	    buildUi();
    	    // With no parameter file only the UI is built; otherwise its values are applied
    	    // afterwards, because loadParameters looks parameters up through Parameter.findById,
    	    // which the configuration loaded in buildUi fills via Parameter.loadAll.
    	    if(CMainClass.configPath == null) return;
    		loadParameters(CMainClass.configPath);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Build User Interface
   */
  private void buildUi() {
		
	  	// icon images
		ImageIcon helpIcon = new ImageIcon(CMainFrame.class.getResource("help.png"));
		ImageIcon openIcon = new ImageIcon(CMainFrame.class.getResource("openFile.png"));
		ImageIcon saveIcon = new ImageIcon(CMainFrame.class.getResource("closeFile.png"));
  	    // frame icon
	  	Image im = Toolkit.getDefaultToolkit().createImage(CMainFrame.class.getResource("logo_neo_32x32.png"));
		this.setIconImage(im);
		
		contentPane = (JPanel)this.getContentPane();
	    contentPane.setLayout(borderLayout);
	    if(CMainClass.configPath != null)
	    {
	    	setTitle(LocalizedText.translateKey("Setup VStabi")+"  [ "+CMainClass.configPath+" ]");
	    }
	    else
	    {
	    	setTitle(LocalizedText.translateKey("Setup VStabi"));
	    }	    
    
    fileMenu.setText(LocalizedText.translateKey("File"));
    exitItem.setText(LocalizedText.translateKey("Exit"));
    exitItem.addActionListener(new ExitListener(this) );
    helpMenu.setText(LocalizedText.translateKey("Info"));
    infoItem.setIcon(helpIcon);
    infoItem.setText(LocalizedText.translateKey("Info ..."));
    infoItem.addActionListener(new InfoListener(this));
    
    eventLogItem.setIcon(helpIcon);
    eventLogItem.setText(LocalizedText.translateKey("Event Log"));
    eventLogItem.addActionListener(new EventLogListener(this));
    saveConfigButton.setIcon(new ImageIcon(CMainFrame.class.getResource("saveFilePar.gif")));
    
    saveConfigButton.addActionListener(new SaveConfigListener(this));
    
    saveConfigButton.setToolTipText(LocalizedText.translateKey("Save Configuration"));
    canvas.setPreferredSize(new Dimension(1000, 1000));
    canvas.setLayout(null);
    
    settingsMenu.setText(LocalizedText.translateKey("Settings"));
    panelSettingsItem.setText(LocalizedText.translateKey("Panel Settings ..."));
    panelSettingsItem.addActionListener(new PanelSettingsListener(this));
    parameterSettingsItem.setText(LocalizedText.translateKey("Parameter Settings ..."));
    parameterSettingsItem.addActionListener(new ParameterSettingsListener(this));
    
	// menu to load and save parameter files
    parameterMenu.setText(LocalizedText.translateKey("Parameter"));
    loadItem.setIcon(new ImageIcon(CMainFrame.class.getResource("loadFile.gif")));
    loadItem.setText(LocalizedText.translateKey("Load ..."));
    
    loadItem.addActionListener(new LoadParameterListener(this) );

    saveItem.setHorizontalTextPosition(SwingConstants.TRAILING);
    saveItem.setIcon(new ImageIcon(CMainFrame.class.getResource("saveFile.gif")));
    saveItem.setText(LocalizedText.translateKey("Save ..."));

    // The Save menu item and the toolbar save button share one listener class, so both save the
    // current bank.
    saveItem.addActionListener(new MainFrameSaveListener(this));
    loadBankButton.setIcon(new ImageIcon(CMainFrame.class.getResource("loadFile.gif")));
    loadBankButton.setToolTipText(LocalizedText.translateKey("Load actual Bank from File"));
    loadBankButton.setText(LocalizedText.translateKey("Load"));
    
    loadBankButton.addActionListener(new MainFrameLoadListener(this));
    
    saveBankButton.setIcon(new ImageIcon(CMainFrame.class.getResource("saveFile.gif")));
    saveBankButton.setToolTipText(LocalizedText.translateKey("Save actual Bank to File"));
    saveBankButton.setText(LocalizedText.translateKey("Save"));
    
    saveBankButton.addActionListener(new MainFrameSaveListener(this));
    
    // init toolbar, filemenu
    connectionLabel.setBackground(Color.red);
    connectionLabel.setBorder(BorderFactory.createLineBorder(Color.black));
    connectionLabel.setOpaque(true);
    statusLabel.setOpaque(true);
    statusLabel.setBorder(BorderFactory.createLineBorder(Color.black));
    connectionLabel.setPreferredSize(new Dimension(38, 20));
    connectionLabel.setText(LocalizedText.translateKey("no Connection"));
    spacerLabel.setText("    ");
    changePasswordItem.setText(LocalizedText.translateKey("Change passwort ..."));
    changePasswordItem.addActionListener(new PasswordListener(this));
    
    handbookItem.setIcon(new ImageIcon(CMainFrame.class.getResource("help.png")));
    handbookItem.setText(LocalizedText.translateKey("Handbook ..."));
    handbookItem.addActionListener(new HandbookListener(this));
    
    usbLabel.setText("USB");
    padLabel.setText("  ");
    
    // This scroll pane with the EditorPanel becomes the "Main" tab, but loading a main
    // configuration calls tabbedPane.removeAll, so a successfully loaded configuration replaces
    // it.
    mainScrollPane.setEnabled(false);
    toolBar.add(loadBankButton, null);
    toolBar.add(saveBankButton, null);
    toolBar.add(saveConfigButton);
    toolBar.addSeparator();
    toolBar.add(padLabel, null);
    toolBar.add(usbLabel, null);
    toolBar.addSeparator();
    toolBar.add(connectionLabel, null);
    toolBar.add(statusLabel, null);
    
    fileMenu.add(exitItem);
    helpMenu.add(infoItem);
    helpMenu.add(eventLogItem);

    menuBar.add(fileMenu);
    menuBar.add(parameterMenu);
    menuBar.add(settingsMenu);
    menuBar.add(helpMenu);
    
    setJMenuBar(menuBar);
    contentPane.add(tabbedPane, BorderLayout.CENTER);
    contentPane.add(toolBar, BorderLayout.NORTH);
    mainScrollPane.getViewport().add(canvas, null);
    
    //add Panel Settings Item
    settingsMenu.add(panelSettingsItem);
    
    //Insert Line into Tab-Menu
    settingsMenu.addSeparator();
    
    // "Parameter Settings..."
    settingsMenu.add(parameterSettingsItem);
    
    //Insert Line into Tab-Menu
    settingsMenu.addSeparator();
    
    // "Change Password..."
    settingsMenu.add(changePasswordItem);
    
    parameterMenu.add(loadItem);
    parameterMenu.add(saveItem);
    
    tabbedPane.add(mainScrollPane, "Main");
    // Both start hidden; they are package-visible fields, so code elsewhere in the package can
    // reveal them.
    settingsMenu.setVisible(false);
    saveConfigButton.setVisible(false);
    // HiddenTabsUI gives the tab headers zero size, so page selection then has to come from code,
    // such as the parameter 997 handling in handleMessage.
    if (CMainClass.hideTabs)
      tabbedPane.setUI(new HiddenTabsUI(this));
    
    // read config
    String language = Locale.getDefault().getLanguage();
    String path =("file:HelpSet_"+language+"/HelpSet.hs" );
    IXMLElement xml = null;
    try
    {
      // Any exception in this plain read jumps to the secure-file fallback below. key.xml is read
      // from the working directory on its own, and a failure there is only printed. A failure
      // inside loadConfig is caught separately and does not trigger the fallback.
      xml = Message.read(new File(CMainClass.dataDir + File.separator + CMainClass.configFileName));
      try{
    	    this.keys = Message.read(new File("key.xml"));
      }catch(Exception e){
    	    e.printStackTrace();
      }
      try{
	      loadConfig( xml, false);
      }
      catch (Exception ex2)
      {
        ex2.printStackTrace();
      }
      xml.getAttribute("Version", "0.0");
    }
    catch (Exception ex1)
    {
    	try {

    		xml = Message.readSecure(new File(CMainClass.dataDir + 
    				File.separator + CMainClass.secFileName));
    		loadConfig(xml, false);
    		xml.getAttribute("Version", "0.0");
    	}catch (Exception ex2) {
    		ex2.printStackTrace();
    		// Shown only when the secure file also fails; startup then continues with whatever UI
    		// was already built.
    		JOptionPane.showMessageDialog(this, LocalizedText.translateKey("Configuration unreadable"), LocalizedText.translateKey("Warning"), JOptionPane.ERROR_MESSAGE);
    	}
    }
    if (xml != null)
    {
      // Width and height default to 1063 by 700 and are multiplied by CMainClass.scaleFactor; for
      // example a scale of 1.5 gives a 1594 by 1050 frame.
      int w = xml.getAttribute("W", 1063), h = xml.getAttribute("H", 700);
      this.setSize(
          new Dimension((int)(w*CMainClass.scaleFactor), (int)(h*CMainClass.scaleFactor)));
    }
    
    // plugins
    String[] plugins = new File(CMainClass.dataDir,
        "plugins").list();
    // File.list returns null when dataDir/plugins does not exist or cannot be read, in which case
    // no plugin menu is created.
    if (plugins != null)
    {
      // The Plugins menu is added whenever the directory has any entries, even if none of them
      // ends in .sec.
      if (plugins.length > 0)
      {
        pluginsMenu.setText(LocalizedText.translateKey("Plugins"));
        JMenuItem homeItem = new JMenuItem(
        	    LocalizedText.translateKey("Home"));
        homeItem.setIcon(new ImageIcon(
        		CMainFrame.class.getResource("home.png")));
        homeItem.addActionListener(new HomeListener(this));
        pluginsMenu.add(homeItem);
        pluginsMenu.addSeparator();
        menuBar.add(pluginsMenu);
        }
      // Each .sec plugin is loaded with plugin set to true, which appends its UI_OBJECT tabs
      // without clearing existing tabs or reloading parameters.
      for (int i = 0; i < plugins.length; i++)
      {
        if (plugins[i].endsWith(".sec"))
        {
          // Each listed file is opened in dataDir/plugins, where the listing was taken.
          File f = new File(CMainClass.dataDir, "plugins" + File.separator + plugins[i]);
          if (!f.isFile())
            continue;
          try
          {
            xml = Message.readSecure(f);
            loadConfig(xml, true);
            // The UI_OBJECT list is taken from the plugin root before xml is reassigned to each
            // child inside the loop.
            Vector objects = xml.getChildrenNamed("UI_OBJECT");
            for (int j = 0; j < objects.size(); j++)
            {
              xml = (IXMLElement)objects.get(j);
              String name = xml.getAttribute("Name",
                  LocalizedText.translateKey("Plugin")
                  + j);
              JMenuItem pluginItem = new JMenuItem(LocalizedText
                  .translateKey(name));
              pluginItem.setIcon(new ImageIcon(
            		  CMainFrame.class.getResource("plugin.png")));
              // loadConfig appended the plugin's tabs at the end, so its j-th object sits at
              // componentCount minus objects.size() plus j; for example, with 3 existing tabs and
              // 2 objects the count is 5 and the items get commands "3" and "4".
              pluginItem.setActionCommand("" + (tabbedPane
                  .getComponentCount()
                      - objects.size() + j));
              pluginsMenu.add(pluginItem);
              pluginItem.addActionListener(new PluginListener(this));
  		    }
          }
          catch (Exception ex2)
          {
            ex2.printStackTrace();
          }
        }
      }
    }

    
    // Alt+E anywhere in the focused window triggers EditModeListener, since the binding uses
    // WHEN_IN_FOCUSED_WINDOW.
    menuBar.registerKeyboardAction(new EditModeListener(this), 
        KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
    
    // The frame listens to exactly one link, chosen by CMainClass.useAltSerial.
    if (CMainClass.useAltSerial)
    		SerialDeviceLink.getInstance().addListener(this);
    else
    		UsbSerialLink.getInstance().addListener(this);
    
    try{
    		// Ids 998, 997 and 996 share one try block, so a missing one (findById can return
    		// null, as loadParameters checks) skips every later binding. The optional ids below
    		// each have their own try, so one missing id does not stop the others.
    		Parameter.findById(998).addBinding(this, instanceId);
  	    	Parameter.findById(997).addBinding(this, instanceId);
  	    	Parameter.findById(996).addBinding(this, instanceId);
	      try {
	    	  	  Parameter.findByName("ST_VERSION").addBinding(this, instanceId);
	      }
	      catch (Exception ex){}
	      
	      try {
	    	  	  Parameter.findById(496).addBinding(this, instanceId);
	      }catch (Exception ex){}
	      try {
          	  Parameter.findById(495).addBinding(this, instanceId);
	      }catch (Exception ex){}
	      try {
          	  Parameter.findById(494).addBinding(this, instanceId);
	      }catch (Exception ex){}
	      try {
        	  Parameter.findById(510).addBinding(this, instanceId);
	      }catch (Exception ex){}
	      try {
        	  Parameter.findById(511).addBinding(this, instanceId);
	      }catch (Exception ex){}
	      try {
        	  Parameter.findById(512).addBinding(this, instanceId);
	      }catch (Exception ex){}
	      try {
          	  Parameter.findById(513).addBinding(this, instanceId);
	      }catch (Exception ex){}
	      try {
              Parameter.findById(514).addBinding(this, instanceId);
          }catch (Exception ex){}
  	    	
	      
    }catch(Exception ex){
    	ex.printStackTrace();
    }
     tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    // Tooltips stay visible for 90 seconds instead of the Swing default.
    ToolTipManager.sharedInstance().setDismissDelay(90000);
    setResizable(false);
    // Each 200 ms tick toggles the hint colour in actionPerformed, so one full red-black cycle
    // takes 400 ms.
    blinkTimer = new Timer(200, this);
    blinkTimer.start();
    // The glass pane uses a null layout, so enterHint needs the explicit location and size set
    // below to appear.
    glassPane = (JPanel)this.getGlassPane();
    glassPane.setVisible(false);
    glassPane.setLayout(null);
    enterHint = new JLabel(LocalizedText.translateKey("Hit Enter to Send"));
    enterHint.setBackground(Color.white);
    enterHint.setHorizontalAlignment(JLabel.CENTER);
    glassPane.add(enterHint);
    enterHint.setOpaque(true);
    enterHint.setLocation(50, 100);
    enterHint.setSize(190, 30);
    enterHint.setBorder(BorderFactory.createLineBorder(Color.gray));
    enterHint.setIcon(new ImageIcon(CMainFrame.class.getResource("enter.png")));
  }
	
  public static CMainFrame getInstance()
  {
    return instance;
  }

  /**
   * Only the component holding the lock can hide the glass pane; calls from any other component
   * are ignored.
   */
  public final void releaseGlassPane(Component c)
  {
    if (lockedComponent == c)
    {
      if (glassPane != null)
        glassPane.setVisible(false);
      lockedComponent = null;
    }
  }

  public static void exitApp()
	{
		// Terminates the JVM at once, with no save prompt.
		System.exit(0);
	}

  protected void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);
    // Closing the window ends the JVM right after the default processing, without saving anything.
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
      System.exit(0);
  }

  /**
   * Builds a ROOT element with Version, the current frame size, the parameters, one UI_OBJECT per
   * non-plugin tab, PASSWORD, optional KEYS, an empty MENUE, LCSUM and the type list; loadConfig
   * finds these children by name, so their order is not relied on there.
   */
  public final IXMLElement toXml(boolean sendData)
  {
    XMLElement xml = new XMLElement("ROOT");
    xml.setAttribute("Version", version);
    xml.setAttribute("W", getSize().width+"");
    xml.setAttribute("H", getSize().height+"");
    xml.addChild(Parameter.toXml());
    
    // Every tab is assumed to hold a JScrollPane whose viewport holds a ContainerPanel; any other tab
    // content makes this cast throw.
    for (int i = 0; i < tabbedPane.getTabCount(); i++)
    {
      JScrollPane sp = (JScrollPane)tabbedPane.getComponentAt(i);
      ContainerPanel canvas = (ContainerPanel)sp.getViewport().getComponent(0);
      IXMLElement part = canvas.getXml();
      part.setAttribute("Name", tabbedPane.getTitleAt(i));
      part.setAttribute("Height", canvas.getPreferredSize().height + "");
      part.setAttribute("Width", canvas.getPreferredSize().width + "");
      // plugin tabs are not exported
      if (!part.getAttribute("isPlugin", "").equalsIgnoreCase("True"))
      xml.addChild(part);
    }
    
    if (password != null)
      xml.addChild(password);
    // keys only when requested
    if (sendData && keys != null)
    		xml.addChild(keys);
    xml.addChild(new XMLElement("MENUE"));
    IXMLElement lcsum = new XMLElement("LCSUM");
    // This local enumeration shadows the keys field for the rest of the method, so the KEYS
    // element can no longer be reached by that name here.
    Enumeration keys = CMainClass.languageSums.keys();
    while (keys.hasMoreElements())
    {
    		String lang = (String)keys.nextElement();
    		Integer sum = (Integer)CMainClass.languageSums.get(lang);
    		IXMLElement elem = new XMLElement("SUM");
    		// Languages are written in upper case; loadConfig compares them case-insensitively, so
    		// the round trip still matches.
    		elem.setAttribute("Lang", lang.toUpperCase());
    		elem.setAttribute("Value", sum.intValue() + "");
    		lcsum.addChild(elem);
    }
    xml.addChild(lcsum);
    
    xml.addChild(TypeList.toXml());
    
    return xml;
  }

  /**
   * A main configuration (plugin false) replaces the parameters, all tabs, the version, the
   * password, the keys and the language sums; a plugin configuration only appends tabs.
   */
  private void loadConfig(IXMLElement xml, boolean plugin)
  {
    if (!plugin)
    {
      IXMLElement params = xml.getFirstChildNamed("PARAMETER");
      if (params != null)
        Parameter.loadAll(params);
      tabbedPane.removeAll();
      version = xml.getAttribute("Version", "5.0");
    }
    Vector parts = xml.getChildrenNamed("UI_OBJECT");
    for (int i = 0; i < parts.size(); i++)
    {
      IXMLElement part = (IXMLElement)parts.get(i);
      // The marker makes toXml leave this tab out of exported configurations.
      if (plugin)
        part.setAttribute("isPlugin", "True");
      ContainerPanel canvas = new ContainerPanel();
      JScrollPane scrollPane = new JScrollPane();
      canvas.setXml(part);
      // The tab title comes from the canvas's localizer, which is only usable after setXml has
      // read the part.
      tabbedPane.add(scrollPane, canvas.localizer.toString());
      scrollPane.getViewport().add(canvas, null);
      canvas.setPreferredSize(new Dimension(part.getAttribute("Width", 1000), part
          .getAttribute("Height", 1000)));
      canvas.setLayout(null);
      // The icon goes to the last tab, which is the one just added, because add appends at the
      // end.
      tabbedPane.setIconAt(tabbedPane.getComponentCount() - 1,
          new ImageIcon(CMainClass.dataDir + File.separator + canvas.getIconPath()));
      canvas.applyParameters();
    }
    if (!plugin)
    {
      // A missing PASSWORD element is replaced by a default one, so after a main load
      // showPasswordDialog and toXml always have an element.
      password = xml.getFirstChildNamed("PASSWORD");
      if (password == null)
      {
        password = new XMLElement("PASSWORD");
        password.setAttribute("Value", "ups...");
      }
      // keys from key.xml take precedence over the ones in the config
      if (keys == null)
      		keys = xml.getFirstChildNamed("KEYS");
      IXMLElement possibleMenu = xml.getFirstChildNamed("MENUE");
      IXMLElement typeList = xml.getFirstChildNamed("TYPELIST");
      if (password != null)
    	  	  TypeList.loadTypes(typeList);
      // Without an LCSUM element the check is skipped and languageSums keeps its old entries.
      // Otherwise the map is refilled, and loading passes when an entry's Lang matches the default
      // locale's language case-insensitively and its Value equals CMainClass.languageCsum, or when
      // that language is English; for example, locale "de" with Lang="DE" and the matching Value
      // passes.
      IXMLElement sums = xml.getFirstChildNamed("LCSUM");
      if (sums != null) {
    	    boolean found = false;
    	  	CMainClass.languageSums.clear();
	    	for(int i=0; i <sums.getChildrenCount(); i++) {
	    		IXMLElement sum = sums.getChildAtIndex(i);
	    		String lang = sum.getAttribute("Lang", "");
	    		// A missing Value counts as 0.
	    		Integer value = new Integer(sum.getAttribute("Value", 0));
	    		if(Locale.getDefault().getLanguage().equalsIgnoreCase(lang) && 
	    				CMainClass.languageCsum == value.intValue())
	    			found = true;
	    		CMainClass.languageSums.put(lang, value);
	    	}
	    	if(Locale.getDefault().getLanguage().equalsIgnoreCase("EN"))
	    		found = true;
	    	if(!found) {
	            // A failed check ends the program after the dialog is closed.
	            JOptionPane.showMessageDialog(null,"Corrupt File!!!");
	            System.exit(0);
	    	}
      }
    }
  }
	
  /**
   * Returns the Value of the first VALUE element whose Register is 109, which is -10000 if that
   * element lacks a Value; it returns 0 when there is no such element or the file cannot be read.
   */
  private static int readStartValue(String path) {
	  IXMLElement xml = null;
      try {
    	  	  xml = Message.read(new File(path));
    	  	  Vector elements = xml.getChildrenNamed("VALUE");
    	  	  Enumeration en = elements.elements();
	    	  while (en.hasMoreElements()) {
	    		  IXMLElement elem = (IXMLElement)en.nextElement();
	    		  int reg = elem.getAttribute("Register", -10000);
	    		  int value = elem.getAttribute("Value", -10000);
	    		  if(reg == 109)
	    			  return value;
	    	  }
      }
      catch (Exception ex) {
    	  	  ex.printStackTrace();
      }
      return 0;
  }
  
  /**
   * Applies each VALUE element whose Register and Value both exceed the -10000 default, so missing
   * attributes are skipped. Unknown registers are ignored, and only parameters flagged setOnLoad
   * are dispatched. A failure part-way shows an error dialog, and values dispatched before it stay
   * applied.
   */
  private void loadParameters(String path)
  {
    IXMLElement xml = null;
    try
    {
      xml = Message.read(new File(path));
      Vector elements = xml.getChildrenNamed("VALUE");
      Enumeration en = elements.elements();
      while (en.hasMoreElements())
      {
        IXMLElement elem = (IXMLElement)en.nextElement();
        int reg = elem.getAttribute("Register", -10000);
        int value = elem.getAttribute("Value", -10000);
        if (reg > -10000 && value > -10000)
        {
          Parameter p = Parameter.findById(reg);
          if (p != null)
          {
        	        TypeList.findById(p.type);
            if (p.setOnLoad)
              Parameter.dispatch(new AdjustmentParameter(instanceId,
                  reg, value));
          }
        }
      }
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(null, "File " + path + " "
          + LocalizedText.translateKey("cannot be loaded!"), LocalizedText.translateKey("Error"),
          JOptionPane.ERROR_MESSAGE);
      ex.printStackTrace();
    }
  }
  
  /**
   * Load Bank from file
   */
  final void loadFromFile()
  {
    JFileChooser fc = new JFileChooser();
    fc.setCurrentDirectory(new File(lastPath));
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // Cancelling leaves lastPath unchanged.
    int i = fc.showOpenDialog(this);
    if (i == JFileChooser.APPROVE_OPTION)
    {
      File f = fc.getSelectedFile();
      lastPath = f.getPath();
      try
      {
        // loadParameters shows its own error dialog, so this catch only covers exceptions it lets
        // through.
        loadParameters(lastPath);
      }
      catch (Exception ex3)
      {
        ex3.printStackTrace();
      }
    }
  }
  
  /**
   * Save Bank to File
   */
  final void saveToFile()
  {
    JFileChooser fc = new JFileChooser();
    fc.setCurrentDirectory(new File(lastPath));
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int i = fc.showSaveDialog(this);
    if (i == JFileChooser.APPROVE_OPTION)
    {
      File f = fc.getSelectedFile();
      lastPath = f.getPath();
      File file = new File(lastPath);
      // Declining or closing the overwrite prompt returns without saving.
      if (file.exists())
      {
        // Any answer other than Yes, including closing the dialog, returns before BankFile.save is
        // called.
        if (JOptionPane.showConfirmDialog(this, "File "
            + lastPath + " "
            + LocalizedText.translateKey("already exists. Overwrite file ?"), LocalizedText.translateKey("Error"),
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
          return;
      }
      try
      {
        BankFile.save(lastPath);
      }
      catch (Exception ex3)
      {
        JOptionPane.showMessageDialog(this, "File " + lastPath
            + " " + LocalizedText.translateKey("cannot be saved!"),
            LocalizedText.translateKey("Error"), JOptionPane.ERROR_MESSAGE);
        ex3.printStackTrace();
      }
    }
  }
  
  public final void onStateChanged(int state)
  {
    switch (state)
    {
      case 1:
        {
          connectionLabel.setBackground(Color.red);
          connectionLabel.setText(LocalizedText
              .translateKey("no Connection"));
          idleCounter = 0;
        }
        break;
      case 2:
        {
          connectionLabel.setBackground(Color.green);
          connectionLabel.setText(LocalizedText
              .translateKey("connected"));
          Parameter.dispatch(new AdjustmentParameter(instanceId, 999,
              1.0d));
        }
        break;
      case 3:
        break;
      case 4:
        {
          usbLabel.setText("<none>");
        }
        break;
    }
  }
  
  /**
   * Transfer flags: 0 means sending (orange), 1 ready (green), 2 timeout (red) and 3 checksum
   * error (red). Other values leave the label unchanged.
   */
  public final void onFlagChanged(int flag)
  {
    switch (flag)
    {
      case 0:
        statusLabel.setText("  "
            + LocalizedText
                .translateKey("sending data... please wait")
            + "  ");
        statusLabel.setBackground(Color.orange);
        break;
      case 1:
        statusLabel.setBackground(Color.green);
        statusLabel.setText("  " + LocalizedText.translateKey("ready")
            + "  ");
        break;
      case 2:
        statusLabel.setBackground(Color.red);
        statusLabel.setText("  " + LocalizedText.translateKey("Timeout!")
            + "  ");
        break;
      case 3:
        statusLabel.setBackground(Color.red);
        statusLabel.setText("  "
            + LocalizedText
                .translateKey("Check sum error! Please check Connection!")
            + "  ");
        break;
    }
  }

  final void showPasswordDialog()
  {
    PasswordDialog dlg = new PasswordDialog(this, password);
    dlg.pack();
    // getLocationOnScreen throws IllegalComponentStateException unless the frame is showing, so
    // the dialog can only be opened from a visible frame.
    dlg.setLocation(getLocationOnScreen().x + 100,
        getLocationOnScreen().y+10);
    dlg.setVisible(true);
  }
  
  final void requestRefresh()
  {
    // Dispatches parameter 998 with value 0 from this frame's id.
    Parameter.dispatch(new AdjustmentParameter(instanceId, 998, 0.0d));
  }

	/**
	 * Parameter 997 selects a tab, 496 triggers sendKeys, and 495 and 494 store the sequence value
	 * and key id. Other bound ids such as 996 have no effect here, and 510 to 514 are only read by
	 * sendKeys through Parameter.findById.
	 */
	public final void handleMessage(AdjustmentParameter parameter)
  {
		if (parameter.getParameter() == 997)
		{
			try{
				// 100: next tab, 101: previous tab, otherwise the tab index
				if(parameter.getValueRounded() == 100){
					// An index past either end makes setSelectedIndex throw, and the catch keeps
					// the selection; for example, with 3 tabs and the last one selected, value 100
					// asks for index 3 and nothing changes.
					tabbedPane.setSelectedIndex(tabbedPane.getSelectedIndex()+1);
				}
				else if(parameter.getValueRounded() == 101){
						tabbedPane.setSelectedIndex(tabbedPane.getSelectedIndex()-1);
				}
				else{
					tabbedPane.setSelectedIndex(parameter.getValueRounded());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
    if (parameter.getParameter() == 496)
    {
    		int val = parameter.getValueRounded();
    		try{
	    		if(keys == null){
	    			System.out.println("no Key.");
	    			return;
	    		}
	    		else if(parameter.getSource() != instanceId && val == 1){
	    			sendKeys();
	    		}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    }
    if (parameter.getParameter() == 495)
    {
      sequenceValue = parameter.getValueRounded();
    }
    if (parameter.getParameter() == 494)
    {
      keyId = parameter.getValueRounded();
    }
    
  }
	
	// looks up the key for the current key id and language and sends its ten
	// encoded bytes as parameter 496
	private void sendKeys(){
			// Every KEYS child whose Id equals keyId is examined. keyFound is set when any of its
			// children has Code exactly equal to the locale language and Csum equal to
			// languageCsum, and it stays set for later matching nodes.
			keyIndex = 0;
			boolean keyFound = false;
			for(int i=0; i<keys.getChildrenCount(); i++){
				int id = keys.getChildAtIndex(i).getAttribute("Id", -1);
				if(id == keyId){
					IXMLElement keyNode = keys.getChildAtIndex(i);
					IXMLElement xml = keyNode.getFirstChildNamed("KEY");
					for(int j=0; j<keyNode.getChildrenCount(); j++){
						IXMLElement elem = keyNode.getChildAtIndex(j);
						if(elem.getAttribute("Code", "").equals(Locale.getDefault().getLanguage()) 
								&& elem.getAttribute("Csum", 0) == CMainClass.languageCsum)
							keyFound = true;							
					}
					if(keyFound){
						// Bytes come from the node's KEY child; the language check above scans all
						// of the node's children, including KEY itself.
						String keyStr = xml.getContent();
				    		StringTokenizer st = new StringTokenizer(keyStr, ",");
				    		int index = 0;
				    		while(st.hasMoreTokens()){
				    			// Integer.decode accepts decimal, 0x-prefixed hex and leading-zero
				    			// octal tokens; for example, "0x1F" gives 31 and "017" gives 15.
				    			keyBytes[index++] = Integer.decode(st.nextToken().trim());
				    		}
					}
					else {
						if(showLanguageWarning){
							Object[] options = { "Cancel" };
					      	JOptionPane.showOptionDialog(CMainClass.mainFrame, LocalizedText.
					      			translateKey("Language not supported"), 
					      			LocalizedText.translateKey("Error"),
					      	        JOptionPane.OK_CANCEL_OPTION,
					      	        JOptionPane.ERROR_MESSAGE, null, options, null);
						}
						// Cleared whether or not the dialog was shown, so only the first failure
						// in this frame's lifetime warns.
						showLanguageWarning = false;
					}
				}					
			}
			if(!keyFound){
			    return;
			}
		    // For each of the ten bytes, the current value of parameter 510+keyIndex is XORed with
		    // a mask built from sequenceValue and baseKey, shifted by (keyIndex+1)%3, a cycle of
		    // 1, 2, 0, 1 and so on. The result is XORed with the key byte and cut to 0..255. A
		    // result of 0 is sent as 25, so no zero byte goes out.
		    for(int i=0; i<10; i++){
		    	  int xor = Parameter.findById(510+keyIndex).value;
		    	  int div = (sequenceValue^baseKey)>>((keyIndex+1)%3);
		    	  int andVal = xor^((div+17)&0xFF);
		    	  int val = (andVal^keyBytes[keyIndex])&0xFF;
		    	  if(val == 0) val = 25;
		    	  Parameter.dispatch(new AdjustmentParameter(instanceId, 496, val));
		    	  keyIndex++;
		    }
	}
	
  private boolean blinkOn;

  public void actionPerformed(ActionEvent e)
  {
	// The tick toggles the hint colour even while the glass pane is hidden, and it also counts
	// idleCounter up from its last reset.
	blinkOn = !blinkOn;
	if(blinkOn)
	{
		enterHint.setForeground(Color.RED);
	}
	else
	{
		enterHint.setForeground(Color.BLACK);
	}
	idleCounter++;
  }
}
