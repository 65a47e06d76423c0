/*
 * Implements an editing surface that places child widgets by absolute position. In edit mode a
 * right press opens a context menu whose items hand this panel to listeners for clipboard,
 * removal, dialogs and new widgets. A left press selects a child, and later drags move it or, from
 * its lower right corner, resize it on a 5 pixel grid. A left press on the empty panel, and any
 * drag with no selection, go on to the parent's listeners. setEditable attaches the mouse
 * listeners and passes edit mode to each child. getXml and setXml write and rebuild position,
 * color, border, images, localized text, parameters and children as a UI_OBJECT element of type
 * Panel.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * An editable panel with absolute positioning whose child components are all cast to XmlPersistable
 * when selecting, saving, clearing or toggling edit mode.
 */
public final class ContainerPanel extends JPanel
  implements IntProperty, OpaqueComponent, StringHolder, XmlPersistable
{
  /**
   * Set through setSelected; in edit mode paint draws the outline in blue when this is true and in
   * gray otherwise.
   */
  private boolean selected = false;
  /**
   * 0 until the first left press on a child, then 1 for moving or 2 for resizing; handleDrag acts
   * only on 1 or 2.
   */
  private int resizeMode = 0;
  JPanel panel;
  /**
   * The child chosen by selectAtPoint, or null; handleDrag moves or resizes this child and
   * forwards the drag to the parent when it is null.
   */
  XmlPersistable selectedItem = null;
  /**
   * Distance, rounded down to 5 pixels, from the grabbed point to the child's top left corner when
   * moving, or to its lower right corner when resizing.
   */
  private int dragOffsetX = 0;
  private int dragOffsetY = 0;
  /**
   * True in edit mode; it keeps setEditable from attaching the mouse listeners twice and turns on
   * the outline and handle in paint.
   */
  private boolean active = false;
  private Image backgroundImage = null;
  private String imagePath = "";
  /**
   * 0, 1 or 2 as applied by setLevel, and saved as the SETTINGS Border attribute.
   */
  private int borderStyle = 0;
  private WidgetParameter parameters;
  private String iconPath = "";
  /**
   * Visibility to return to when edit mode ends; setScale sets it, while edit mode shows the panel
   * regardless.
   */
  private boolean visibleWhenEnabled = true;
  /**
   * Written as isPlugin only when true; setXml can set it but never clears it.
   */
  private boolean plugin = false;
  /**
   * Created in the constructor but attached only by setEditable(true), so a new panel ignores the
   * mouse until edit mode starts.
   */
  private MouseAdapter pressListener;
  private MouseMotionListener dragListener;
  public LocalizedText localizer = new LocalizedText();
  /**
   * Point of the last right press; the add listeners read these to place a new widget.
   */
  int mouseX = 0;
  int mouseY = 0;

  public ContainerPanel() {
    // A null layout keeps each child at the bounds that handleDrag or setXml gives it.
    setLayout(null);

    this.panel = this;
    this.pressListener = new PanelPressListener(this);
    this.dragListener = new PanelDragListener(this);

    this.parameters = new WidgetParameter(this, "xxx");
  }

  /**
   * Clears any previous selection, then selects the XmlPersistable under the mouse; a text pane
   * counts as its grandparent widget. The panel itself, a non-XmlPersistable hit or any exception
   * leaves nothing selected.
   */
  private void selectAtPoint(MouseEvent paramMouseEvent) {
    // The old selection is unmarked first, so after this call at most one child of this panel is
    // marked as selected.
    if (this.selectedItem != null) {
      this.selectedItem.setSelected(false);
      this.selectedItem = null;
    }
    try {
      Component localComponent = findComponentAt(paramMouseEvent.getX(), paramMouseEvent.getY());
      if (JTextPane.class.isInstance(localComponent)) {
        this.selectedItem = ((XmlPersistable)localComponent.getParent().getParent());
      }
      else
        this.selectedItem = ((XmlPersistable)localComponent);
      // A null hit, which findComponentAt gives outside the panel, passes the cast but fails this
      // check; a hit that is not XmlPersistable fails the cast and ends in the catch.
      if (XmlPersistable.class.isInstance(this.selectedItem)) {
        if (this.selectedItem != this)
          this.selectedItem.setSelected(true);
        else
          this.selectedItem = null;
      }
      else this.selectedItem = null;
    } catch (Exception localException) {
      this.selectedItem = null;
    }
  }

  public final void handlePress(MouseEvent paramMouseEvent)
  {
    // The context menu opens on a right press.
    if ((paramMouseEvent.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
      // Stored before the menu is built, so the add listeners place their widget at the press
      // point.
      this.mouseX = paramMouseEvent.getX();
      this.mouseY = paramMouseEvent.getY();
      // Selecting first means selectedItem names the child under the cursor while the menu is
      // open.
      selectAtPoint(paramMouseEvent);
      // A new menu is built on every right press, and each item gets a fresh listener bound to
      // this panel.
      JPopupMenu localJPopupMenu = new JPopupMenu("Context popup");

      JMenuItem localObject = new JMenuItem(
        LocalizedText.translateKey("Copy"), new ImageIcon(CMainFrame.class
        .getResource("copy.gif")));
      localObject.addActionListener(
        new SaveClipboardListener(this));
      localJPopupMenu.add(localObject);
      localObject = new JMenuItem(LocalizedText.translateKey("Paste"),
        new ImageIcon(CMainFrame.class.getResource("paste.gif")));
      localObject.addActionListener(
        new LoadClipboardListener(this));
      localJPopupMenu.add(localObject);
      localJPopupMenu.addSeparator();
      JMenuItem localJMenuItem5 = new JMenuItem(LocalizedText.translateKey("Cut"), 
        new ImageIcon(CMainFrame.class.getResource("cut.gif")));
      localJPopupMenu.add(localJMenuItem5);
      localJMenuItem5.addActionListener(new RemoveSelectedListener(this));

      JMenu localJMenu = null;
      JMenuItem localJMenuItem1 = null;

      localJPopupMenu.addSeparator();
      localJMenuItem5 = new JMenuItem(
        LocalizedText.translateKey("Calculation ..."), new ImageIcon(CMainFrame.class.getResource("berechnung.gif")));
      localJPopupMenu.add(localJMenuItem5);
      localJMenuItem5.addActionListener(new ShowConfigListener(this));
      localJMenuItem5 = new JMenuItem(
        LocalizedText.translateKey("Settings ..."), new ImageIcon(CMainFrame.class.getResource("einstellung.gif")));
      localJPopupMenu.add(localJMenuItem5);
      localJMenuItem5.addActionListener(new ShowSettingsListener(this));
      localJMenu = new JMenu(LocalizedText.translateKey("New"));
      localJMenu.setIcon(new ImageIcon(CMainFrame.class.getResource("new.gif")));
      localJPopupMenu.add(localJMenu);

      localJMenuItem1 = new JMenuItem(
        LocalizedText.translateKey("Slider"), new ImageIcon(CMainFrame.class.getResource("UiSlider.gif")));
      localJMenu.add(localJMenuItem1);
      localJMenuItem1.addActionListener(new AddSliderListener(this));

      JMenuItem localJMenuItem3 = new JMenuItem(
        LocalizedText.translateKey("Button"), new ImageIcon(CMainFrame.class.getResource("UiButton.gif")));
      localJMenu.add(localJMenuItem3);
      localJMenuItem3.addActionListener(new AddButtonListener(this));

      JMenuItem localJMenuItem2 = new JMenuItem(
        LocalizedText.translateKey("Checkbox"), new ImageIcon(CMainFrame.class.getResource("UiCheck.gif")));
      localJMenu.add(localJMenuItem2);
      localJMenuItem2.addActionListener(new AddCheckboxListener(this));

      localJMenuItem2 = new JMenuItem("Gauge", new ImageIcon(CMainFrame.class.getResource("UiCheck.gif")));
      localJMenu.add(localJMenuItem2);
      localJMenuItem2.addActionListener(new AddGaugeListener(this));

      JMenuItem localJMenuItem4 = new JMenuItem(
        LocalizedText.translateKey("Label"), new ImageIcon(CMainFrame.class.getResource("UiLabel.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddLabelListener(this));

      localJMenuItem4 = new JMenuItem(
        LocalizedText.translateKey("Bar"), new ImageIcon(CMainFrame.class.getResource("UiBar.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddBarListener(this));

      localJMenuItem4 = new JMenuItem(
        LocalizedText.translateKey("Line"), new ImageIcon(CMainFrame.class.getResource("UiLine.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddLineListener(this));

      localJMenuItem4 = new JMenuItem(
        LocalizedText.translateKey("Text"), new ImageIcon(CMainFrame.class.getResource("UiText.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddTextListener(this));

      localJMenuItem4 = new JMenuItem(LocalizedText.translateKey("Text") + " ML", new ImageIcon(CMainFrame.class.getResource("UiMultiText.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new TextFieldAddListener(this));

      localJMenuItem4 = new JMenuItem(
        LocalizedText.translateKey("Combo"), new ImageIcon(CMainFrame.class.getResource("UiCombo.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddComboListener(this));

      localJMenuItem4 = new JMenuItem(
        LocalizedText.translateKey("Swashplate View"), new ImageIcon(CMainFrame.class.getResource("UiTsView.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddPolarChartListener(this));

      localJMenuItem4 = new JMenuItem(
        LocalizedText.translateKey("Curve"), new ImageIcon(CMainFrame.class.getResource("UiKurve.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddCurveListener(this));

      localJMenuItem4 = new JMenuItem(
        LocalizedText.translateKey("Throttle Curve"), new ImageIcon(CMainFrame.class.getResource("UiKurve.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddGasCurveListener(this));

      localJMenuItem4 = new JMenuItem("Transient", new ImageIcon(CMainFrame.class.getResource("UiTransient.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddTransientListener(this));

      localJMenuItem4 = new JMenuItem("FFT", new ImageIcon(CMainFrame.class.getResource("UiTransient.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddFftListener(this));

      localJMenuItem4 = new JMenuItem("FFTLocal", new ImageIcon(CMainFrame.class.getResource("UiTransient.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddSpectrumListener(this));

      localJMenuItem4 = new JMenuItem(
        LocalizedText.translateKey("Panel"), new ImageIcon(CMainFrame.class.getResource("UiPanel.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new NestedShellAddListener(this));

      localJMenuItem4 = new JMenuItem(
        LocalizedText.translateKey("Graph"), new ImageIcon(CMainFrame.class.getResource("UiGraph.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddGraphListener(this));

      localJMenuItem4 = new JMenuItem(
        LocalizedText.translateKey("Angle"), new ImageIcon(CMainFrame.class.getResource("UiWinkel.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddNeedleGaugeListener(this));

      localJMenuItem4 = new JMenuItem(
        LocalizedText.translateKey("XYGraph"), new ImageIcon(CMainFrame.class.getResource("UiGraph.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddXyGraphListener(this));

      localJMenuItem4 = new JMenuItem(
        LocalizedText.translateKey("Image Switch Field"), new ImageIcon(CMainFrame.class.getResource("UiImageSwitch.gif")));
      localJMenu.add(localJMenuItem4);
      localJMenuItem4.addActionListener(new AddImageSwitchListener(this));

      // The menu appears 20 pixels left of and 5 pixels below the press point.
      localJPopupMenu.show(this, paramMouseEvent.getX() - 20, paramMouseEvent.getY() + 5);
    }
    // A left press picks the target of a move or resize.
    if ((paramMouseEvent.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
      // The two button checks are independent, so a press that sets both masks runs the menu code
      // and this code. A press at (47, 83) snaps to k = 45 and m = 80, because the division drops
      // the remainder.
      int i = paramMouseEvent.getX();
      int j = paramMouseEvent.getY();
      // snap to a 5 pixel grid
      int k = i / 5 * 5;
      int m = j / 5 * 5;
      XmlPersistable localObject;
      Component localComponent = findComponentAt(paramMouseEvent.getX(), 
        paramMouseEvent.getY());
      if (JTextPane.class.isInstance(localComponent)) {
        localObject = (XmlPersistable)localComponent.getParent()
          .getParent();
      }
      else
        localObject = (XmlPersistable)localComponent;
      // Moves the point into the parent's coordinates once for all parent listeners, then drops
      // the selection.
      if (localObject == this) {
        // a press on the empty panel goes on to the parent's listeners
        MouseListener[] mouseListeners = getParent().getMouseListeners();
        paramMouseEvent.translatePoint(((Component)localObject).getX(), 
          ((Component)localObject).getY());
        for (int n = 0; n < mouseListeners.length; n++)	{
          mouseListeners[n].mousePressed(paramMouseEvent);
        }
        if (this.selectedItem != null) {
          this.selectedItem.setSelected(false);
          this.selectedItem = null;
        }
        return;
      }
      selectAtPoint(paramMouseEvent);
      if (this.selectedItem != null) {
        // the lower right corner area resizes, the rest moves
        if ((paramMouseEvent.getX() - ((Component)this.selectedItem).getBounds().x > 
          ((Component)this.selectedItem).getBounds().width - 30) && 
          (paramMouseEvent.getY() - ((Component)this.selectedItem).getBounds().y > 
          ((Component)this.selectedItem).getBounds().height - 15))
        {
          // Resize example: a child at (100, 50) sized 120 by 40, pressed at (215, 80), passes
          // both tests (115 > 90, 30 > 25); the offsets become 120 - 115 = 5 and 40 - 30 = 10, the
          // gap from the cursor to the corner.
          this.resizeMode = 2;
          this.dragOffsetX = (((Component)this.selectedItem).getBounds().width - (k - 
            ((Component)this.selectedItem).getBounds().x));
          this.dragOffsetY = (((Component)this.selectedItem).getBounds().height - (m - 
            ((Component)this.selectedItem).getBounds().y));
        }
        else
        {
          // Move example: a child at (100, 50) pressed at (132, 67) snaps to (130, 65), which
          // gives offsets of 30 and 15.
          this.resizeMode = 1;
          this.dragOffsetX = (k - ((Component)this.selectedItem) .getBounds().x);
          this.dragOffsetY = (m - ((Component)this.selectedItem) .getBounds().y);
        }
        // Rounding the offsets makes both terms of k - offset multiples of 5, so handleDrag places
        // the child on the grid even if it started off it. A child at x = 102 pressed at 118 gives
        // k = 115 and offset 13, which becomes 10, so the child moves to 105.
        this.dragOffsetX = (this.dragOffsetX / 5 * 5);
        this.dragOffsetY = (this.dragOffsetY / 5 * 5);
      }
    }
  }

  /**
   * Called by the add listeners after they add a child, so the panel is revalidated and the new
   * child is drawn.
   */
  public final void refresh() {
    revalidate();
    repaint();
  }

  public final void removeSelectedItem()
  {
    // Needs a selection, because a null selectedItem makes this call throw. The child is
    // unregistered before it is removed, and nothing here repaints, so the caller must.
    this.selectedItem.unregister();
    remove((Component)this.selectedItem);
  }

  public final void removeSelf() {
    // Children are unregistered before the panel leaves its parent. The parent must be a JPanel
    // for the cast to succeed, and it is repainted to clear the area.
    unregister();
    JPanel localJPanel = (JPanel)getParent();
    localJPanel.remove(this);
    localJPanel.repaint();
  }

  /**
   * Without a selection the drag goes to the parent's listeners in the parent's coordinates,
   * shifted once for all listeners.
   */
  public final void handleDrag(MouseEvent paramMouseEvent) {
    if (this.selectedItem == null) {
      MouseMotionListener[] mouseMotionListeners = getParent() .getMouseMotionListeners();
      paramMouseEvent.translatePoint(getX(), getY());
      for (int i = 0; 
        i < mouseMotionListeners.length; 
        i++) {
        	
        mouseMotionListeners[i].mouseDragged(paramMouseEvent);
      }
      return;
    }
    if (((paramMouseEvent.getModifiers() & InputEvent.BUTTON1_MASK) != 0) && 
      (this.selectedItem != null)) {
      // Move example: offsets (30, 15) and a drag to (178, 91), which snaps to (175, 90), place
      // the child at (145, 75) and keep its size.
      int i = paramMouseEvent.getX();
      int j = paramMouseEvent.getY();
      int k = i / 5 * 5;
      int m = j / 5 * 5;
      if (this.resizeMode == 1) {
        ((Component)this.selectedItem).setBounds(k - this.dragOffsetX, 
          m - this.dragOffsetY, 
          ((Component)this.selectedItem)
          .getBounds().width, 
          ((Component)this.selectedItem)
          .getBounds().height);
      }
      // Resize example: a child at (100, 50) with offsets (5, 10), dragged to (237, 92), gets
      // width 235 - 100 + 5 = 140 and height 90 - 50 + 10 = 50, and its top left corner stays
      // where it was.
      if (this.resizeMode == 2) {
        ((Component)this.selectedItem).setBounds(((Component)this.selectedItem)
          .getBounds().x, 
          ((Component)this.selectedItem)
          .getBounds().y, 
          k - ((Component)this.selectedItem)
          .getBounds().x + this.dragOffsetX, m - ((Component)this.selectedItem).getBounds().y + this.dragOffsetY);
      }
    }
  }

  
  public final void paintComponent(Graphics paramGraphics) {
    super.paintComponent(paramGraphics);
    // The image is drawn over the background fill but under the children, at the size setImagePath
    // scaled it to, with the panel as observer so it repaints as pixels arrive.
    if (this.backgroundImage != null)	{
      paramGraphics.drawImage(this.backgroundImage, 0, 0, this);
    }
  }

  
  public final void paint(Graphics paramGraphics) {
    // super.paint has already drawn the children, so the outline and handle lie on top of them.
    super.paint(paramGraphics);

    if (this.active) {
      Dimension localDimension = getSize();

      if (this.selected)	{
        paramGraphics.setColor(Color.blue);
      }
      else	{
        paramGraphics.setColor(Color.gray);
      }
      paramGraphics.drawRect(0, 0, localDimension.width - 1, 
        localDimension.height - 1);
      // This 30 by 15 block at the lower right covers the same area that handlePress treats as the
      // resize handle.
      paramGraphics.fillRect(localDimension.width - 30, localDimension.height - 15, 
        30, 15);
    }
  }

  public final void setSelected(boolean paramBoolean) {
    this.selected = paramBoolean;

    // Only deselection passes down: each child is unmarked, and a nested ContainerPanel passes it
    // on in turn, while selecting leaves the children as they are.
    if (!paramBoolean) {
      for (int i = 0; i < getComponentCount(); i++) {
        XmlPersistable localPositionable = (XmlPersistable)getComponent(i);
        	
      
        localPositionable.setSelected(false);
      }
    }
    repaint();
  }

  public final void setEditable(boolean paramBoolean) {
    JTabbedPane localJTabbedPane;
    // Listeners are added or removed only when the mode really changes, so repeated calls never
    // attach them twice; the child loop below runs on every call.
    if (this.active != paramBoolean)
      if (paramBoolean) {
        addMouseListener(this.pressListener);
        addMouseMotionListener(this.dragListener);
        setVisible(true);
        try	{
          // Assumes the panel's grandparent is a tab component of a JTabbedPane one level above
          // it. Any other nesting makes the cast or the index lookup throw, and the catch leaves
          // the tabs as they are.
          localJTabbedPane = (JTabbedPane)getParent().getParent().getParent();
          		
          
          localJTabbedPane.setEnabledAt(
            localJTabbedPane.indexOfComponent(getParent().getParent()), true);
        }
        catch (Exception localException1)
        {
        }
      }
      else
      {
        removeMouseListener(this.pressListener);
        removeMouseMotionListener(this.dragListener);
        // Leaving edit mode restores the visibility chosen by setScale, and the tab stays enabled
        // only if the panel is visible.
        setVisible(this.visibleWhenEnabled);
        try	{
          localJTabbedPane = (JTabbedPane)getParent().getParent().getParent();
          		
          
          localJTabbedPane.setEnabledAt(
            localJTabbedPane.indexOfComponent(getParent().getParent()), this.visibleWhenEnabled);
        }
        catch (Exception localException2)
        {
        }
      }
    for (int i = 0; i < getComponentCount(); i++) {
      XmlPersistable localPositionable = (XmlPersistable)getComponent(i);
      	
     
      localPositionable.setEditable(paramBoolean);
    }
    // active changes only after the children have switched, and the repaint then adds or removes
    // the outline.
    this.active = paramBoolean;
    repaint();
  }

  public final IXMLElement getXml() {
    XMLElement localXMLElement = new XMLElement("UI_OBJECT");
    localXMLElement.setAttribute("Type", "Panel");
    if (this.plugin)	{
      localXMLElement.setAttribute("isPlugin", "True");
    }
    // Bounds are written as they are now, with no division by the scale factor that setXml
    // multiplies in.
    Object localObject = new XMLElement("POSITION");
    ((IXMLElement)localObject).setAttribute("x", "" + getBounds().x);
    ((IXMLElement)localObject).setAttribute("y", "" + getBounds().y);
    ((IXMLElement)localObject).setAttribute("Width", "" + getBounds().width);
    ((IXMLElement)localObject).setAttribute("Height", "" + getBounds().height);
    localXMLElement.addChild((IXMLElement)localObject);
    localObject = new XMLElement("COLOR");
    ((IXMLElement)localObject).setAttribute("rgb", "#" + 
      Integer.toHexString(getBackground().getRGB()).substring(2));
    ((IXMLElement)localObject).setAttribute("Opaque", 
      isOpaque() ? "True" : "False");
    localXMLElement.addChild((IXMLElement)localObject);
    localObject = new XMLElement("SETTINGS");
    ((IXMLElement)localObject).setAttribute("Border", "" + this.borderStyle);
    localXMLElement.addChild((IXMLElement)localObject);

    // An empty path writes no IMAGE element, and setXml then keeps the image it already has.
    if (this.imagePath.length() > 0) {
      localObject = new XMLElement("IMAGE");
      ((IXMLElement)localObject).setAttribute("Path", this.imagePath);
      localXMLElement.addChild((IXMLElement)localObject);
    }
    if (this.iconPath.length() > 0) {
      localObject = new XMLElement("ICON");
      ((IXMLElement)localObject).setAttribute("Path", this.iconPath);
      localXMLElement.addChild((IXMLElement)localObject);
    }
    Component[] components = getComponents();
    // A child that fails the cast or whose own getXml throws is left out without notice, and the
    // remaining children are still written.
    for (int i = 0; i < components.length; i++) {
      try	{
        localXMLElement.addChild(((XmlPersistable)components[i]).getXml());
      }
      catch (Exception localException)
      {
      }
    }
    // setXml rebuilds the localizer from this same element and its Name attribute.
    this.localizer.saveToXml(localXMLElement);

    localXMLElement.addChild(this.parameters.toXml());

    return localXMLElement;
  }

  public final void setXml(IXMLElement paramIXMLElement) {
    if (paramIXMLElement.getAttribute("isPlugin", "")
      .equalsIgnoreCase("True"))
    {
      this.plugin = true;
    }
    // Each section has its own try, so a missing or malformed part skips only that part and keeps
    // the current value.
    try
    {
      // Missing attributes default to 0 for x and y and to 100 for width and height, before
      // scaling.
      IXMLElement localIXMLElement = paramIXMLElement.getFirstChildNamed("POSITION");
      // Stored coordinates are multiplied by CMainClass.scaleFactor; with scale 1.5, an x of 10 gives
      // 15.
      setBounds(
        (int)(localIXMLElement.getAttribute("x", 0) * CMainClass.scaleFactor), 
        (int)(localIXMLElement.getAttribute("y", 0) * CMainClass.scaleFactor), 
        (int)(localIXMLElement.getAttribute("Width", 100) * CMainClass.scaleFactor), 
        (int)(localIXMLElement.getAttribute("Height", 100) * CMainClass.scaleFactor));
    }
    catch (Exception localException1)
    {
    }

    try	{
      this.localizer = new LocalizedText(paramIXMLElement, paramIXMLElement.getAttribute("Name", ""));
    }
    catch (Exception localException2)
    {
    }

    try	{
      setImagePath(paramIXMLElement.getFirstChildNamed("IMAGE").getAttribute("Path", ""));
    } catch (Exception localException3) {
    }
    try	{
      this.iconPath = paramIXMLElement.getFirstChildNamed("ICON").getAttribute("Path", "");
    } catch (Exception localException4) {
    }
    try	{
      IXMLElement localIXMLElement = paramIXMLElement.getFirstChildNamed("COLOR");
      // A missing rgb falls back to #808080, and a missing Opaque counts as opaque.
      setBackground(Color.decode(localIXMLElement.getAttribute("rgb", "#808080")));
      setOpaque(localIXMLElement.getAttribute("Opaque", "True").equalsIgnoreCase("True"));
    }
    catch (Exception localException5) {
    }
    try	{
      setLevel(paramIXMLElement.getFirstChildNamed("SETTINGS").getAttribute("Border", 0));
    } catch (Exception localException6) {
    }
    try	{
      IXMLElement localIXMLElement = paramIXMLElement.getFirstChildNamed("PARAMETER");
      // The old parameter set is unregistered before the new one is built from the PARAMETER
      // element.
      this.parameters.unregister();
      this.parameters = new WidgetParameter(this, localIXMLElement);
    }
    catch (Exception localException7)
    {
    }

    // Existing children are dropped, then rebuilt in document order from each UI_OBJECT child
    // through EditorPanel.createWidget; a widget that cannot be added is reported and skipped.
    removeAll();
    Vector localVector = paramIXMLElement.getChildrenNamed("UI_OBJECT");
    for (int i = 0; i < localVector.size(); i++) {
      IXMLElement localIXMLElement = (IXMLElement)localVector.get(i);

      	
      XmlPersistable localPositionable = EditorPanel.createWidget(
        this, localIXMLElement);
      try	{
        add((Component)localPositionable);
      } catch (Exception localException8) {
        localException8.printStackTrace();
      }
    }
    // Recalculates only after every child has been added.
    this.parameters.recalculate();
   
  }

  public final void applyParameters()
  {
    this.parameters.recalculate();
  }

  public final void setScale(float paramFloat)	{
    JTabbedPane localJTabbedPane;
    // Math.round decides the case: 0.4 rounds to 0, which hides the panel and disables its tab,
    // while 0.5 rounds to 1 and shows it. visibleWhenEnabled keeps the choice for when edit mode
    // ends.
    if (Math.round(paramFloat) == 0)	{
      setVisible(false);
      this.visibleWhenEnabled = false;
      try
      {
        localJTabbedPane = (JTabbedPane)getParent().getParent().getParent();
        		
        
        localJTabbedPane.setEnabledAt(
          localJTabbedPane.indexOfComponent(getParent().getParent()), false);
      }
      catch (Exception localException1)
      {
      }
    }
    else {
      setVisible(true);
      this.visibleWhenEnabled = true;
      try	{
        localJTabbedPane = (JTabbedPane)getParent().getParent().getParent();
        		
        
        localJTabbedPane.setEnabledAt(
          localJTabbedPane.indexOfComponent(getParent().getParent()), true);
      }
      catch (Exception localException2)
      {
      }
    }
  }

  public final void showConfigDialog()
  {
    // The root pane's parent must be a JFrame. The dialog opens 100 pixels right of and 30 above
    // the panel's screen position, which needs the panel to be showing.
    ConfigDialog localParameterDialog = new ConfigDialog(
      (JFrame)getRootPane().getParent(), this.parameters);
    Point localPoint = getLocationOnScreen();
    localParameterDialog.setLocation(localPoint.x + 100, localPoint.y - 30);
    localParameterDialog.show();
  }

  public final void unregister()	{
    // Only the children are unregistered; the panel's own parameters are left as they are.
    for (int i = 0; i < getComponentCount(); i++) {
      XmlPersistable localPositionable = (XmlPersistable)getComponent(i);
      	

      
          localPositionable.unregister();
    }
  }

  public final void showSettingsDialog()	{
    ObjectSettingsDialog localDataDialog = new ObjectSettingsDialog(
      (JFrame)getRootPane().getParent(), this);
    Point localPoint = getLocationOnScreen();
    localDataDialog.setLocation(localPoint.x + 100, localPoint.y - 30);
    localDataDialog.show();
  }

  public final String getIconPath()	{
    return "" + this.iconPath;
  }

  public final void setIconPath(String paramString)	{
    this.iconPath = paramString;
  }

  public final void setLevel(int paramInt)	{
    this.borderStyle = paramInt;

    // Other values are stored and saved, but they leave the current border unchanged.
    switch (paramInt)	{
    case 0:
      setBorder(null);
      break;
    case 1:
      setBorder(BorderFactory.createLineBorder(Color.darkGray));
      break;
    case 2:
      setBorder(BorderFactory.createLoweredBevelBorder());
    }
  }

  public final int getLevel()	{
    return this.borderStyle;
  }

  public final String getImagePath() {
    return this.imagePath;
  }

  /**
   * The path is relative to CMainClass.dataDir. The image width is scaled by CMainClass.scaleFactor,
   * and -1 keeps the aspect ratio.
   */
  public final void setImagePath(String paramString) {
    // The path is stored before loading, so getXml keeps it even when the image cannot be read.
    this.imagePath = paramString;
    if (paramString.length() > 0)
      try
      {
        BufferedImage localBufferedImage = ImageIO.read(new File(CMainClass.dataDir + 
          File.separator + paramString));

        // With scaleFactor 2, an image 200 pixels wide is drawn 400 wide, and its height follows.
        this.backgroundImage = localBufferedImage.getScaledInstance(
          (int)(localBufferedImage.getWidth() * 
          CMainClass.scaleFactor), -1, Image.SCALE_SMOOTH);
      } catch (Exception localException) { localException.printStackTrace();
        // an unreadable file or format (the reader returns null) shows no image, as a reload would
        this.backgroundImage = null;
        System.out.println(" Cannot Load Image: " + paramString + 
          "    invalid Format!"); }
    else {
      this.backgroundImage = null;
    }
    repaint();
  }

  public final boolean isContentOpaque() {
    return isOpaque();
  }

  public final void setOpaque(boolean paramBoolean) {
    super.setOpaque(paramBoolean);
  }
}
