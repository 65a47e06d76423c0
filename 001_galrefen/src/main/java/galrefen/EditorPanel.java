/*
 * Provides the editing surface for a screen of widgets: a press selects the deepest XmlPersistable
 * component under the pointer, and a later drag either moves it or resizes it. Resizing is chosen
 * when the press hits the 30x15 area at the element's bottom-right corner. A right-button press
 * also builds a context menu whose listeners receive this panel to copy, paste, delete, configure
 * or add widgets. createWidget turns a UI_OBJECT XML element into a widget according to its Type
 * attribute and adds it to a given panel. handlePress must run before handleDrag, because it sets
 * the selection, drag mode and offsets that handleDrag reads.
 */
package galrefen;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.n3.nanoxml.IXMLElement;

/**
 * Die Editoroberflaeche.
 */
public final class EditorPanel extends JPanel
{
  /**
   * Static, so every EditorPanel reads and writes the same XML element; null means nothing is
   * held.
   */
  public static IXMLElement clipboard = null;
  /**
   * The current selection, kept marked through setSelected(true) while it is held; null when the
   * last press hit no XmlPersistable component.
   */
  XmlPersistable selectedElement = null;
  /**
   * Set by handlePress. In move mode it is the distance from the element's top-left corner to the
   * press point; in resize mode it is the distance from the press point to the bottom-right
   * corner.
   */
  private int dragOffsetX = 0;
  private int dragOffsetY = 0;
  private boolean active = false;
  private int dragMode = 0; // 0-keiner, 1-move, 2-size
  JPanel panel;
  /**
   * Where the last right-button press opened the context menu; these fields are package-visible
   * and keep their values after the menu closes.
   */
  int pressX = 0;
  int pressY = 0;

  /**
   * Konstruktor
   */
  public EditorPanel()
  {
    panel = this;
    addMouseListener(new EditorPressListener(this));
    addMouseMotionListener(new EditorDragListener(this));
  }

  /**
   * Clears any old selection first, so at most one element is marked at a time. findComponentAt
   * then returns the deepest visible component at the point, including children nested inside
   * containers.
   */
  private void selectAt(MouseEvent e)
  {
    if (selectedElement != null)
    {
      selectedElement.setSelected(false);
      selectedElement = null;
    }
    try
    {
      java.awt.Component comp;
      comp = findComponentAt(e.getX(), e.getY());
      // A component that is not XmlPersistable makes this cast throw ClassCastException, which is
      // caught below. A null result passes the cast but fails the isInstance check. Both cases end
      // with no selection.
      selectedElement = (XmlPersistable) comp;
      if (XmlPersistable.class.isInstance(selectedElement))
      {
        selectedElement.setSelected(true);
      }
      else
      {
        selectedElement = null;
      }
    }
    catch (Exception ex1)
    {
      selectedElement = null;
    }
  }

  /**
   * Mousebuttonbehandlung.
   * @param e MouseEvent
   */
  public final void handlePress(MouseEvent e)
  {
    // The button-3 and button-1 tests are independent, so an event carrying both masks would open
    // the menu and also start a drag.
    if ( (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
    {
      pressX = e.getX();
      pressY = e.getY();
      selectAt(e);
      JPopupMenu menu = new JPopupMenu("Context popup");
      JMenuItem item1, item2, item3, item4 = null, item5, item6;
      item1 = new JMenuItem("xxxx      Kopieren");
      item1.addActionListener(new EditorCopyListener(this));
      item2 = new JMenuItem("Einf\u00c3\u00bcgen");
      item2.addActionListener(new EditorPasteListener(this));
      item3 = new JMenuItem("L\u00c3\u00b6schen");
      item4 = item3;
      menu.add(item1);
      menu.add(item2);
      menu.addSeparator();
      menu.add(item4);
      item3.addActionListener(new EditorDeleteListener(this));
      menu.addSeparator();
      item5 = new JMenuItem("Berechnung ...");
      menu.add(item5);
      item5.addActionListener(new EditorConfigListener(this));
      item6 = new JMenuItem("Einstellungen ...");
      menu.add(item6);
      item6.addActionListener(new EditorSettingsListener(this));
      JMenu newMenu = new JMenu("Neu");
      menu.add(newMenu);
      item1 = new JMenuItem("Schieber");
      newMenu.add(item1);
      item1.addActionListener(new AddSliderItemListener(this));
      item2 = new JMenuItem("Button");
      newMenu.add(item2);
      item2.addActionListener(new AddButtonItemListener(this));
      item3 = new JMenuItem("Label");
      newMenu.add(item3);
      item3.addActionListener(new AddLabelItemListener(this));
      item4 = new JMenuItem("Gauge");
      newMenu.add(item4);
      item4.addActionListener(new AddGaugeItemListener(this));
      item4 = new JMenuItem("Transient");
      newMenu.add(item4);
      item4.addActionListener(new AddTransientItemListener(this));
      item4 = new JMenuItem("Fft");
      newMenu.add(item4);
      item4.addActionListener(new AddFftItemListener(this));
      item4 = new JMenuItem("FftLocal");
      newMenu.add(item4);
      item4.addActionListener(new AddSpectrumItemListener(this));
      item4 = new JMenuItem("Panel");
      newMenu.add(item4);
      item4.addActionListener(new AddPanelItemListener(this));
      menu.show(this, e.getX() - 20, e.getY() - 5);
    }
    if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
    {
      selectAt(e);
      if (selectedElement != null)
      {
        // Resize mode is chosen when the press lies more than width-30 to the right of and
        // height-15 below the element's origin, which is the 30x15 block the widgets paint at
        // their bottom-right corner. Example: bounds (10,10,100,100) and a press at (95,105) give
        // 85 > 70 and 95 > 85, so the element is resized.
        if (e.getX() - ( (Component) selectedElement).getBounds().x >
            ( (Component) selectedElement).getBounds().width - 30
            && e.getY() - ( (Component) selectedElement).getBounds().y >
            ( (Component) selectedElement).getBounds().height - 15)
        {
          dragMode = 2;
          // With the example above the offsets become 100-85=15 and 100-95=5, so the corner stays
          // at the same distance from the pointer during the drag.
          dragOffsetX = ( (Component) selectedElement).getBounds().width -
              (e.getX() - ( (Component) selectedElement).getBounds().x);
          dragOffsetY = ( (Component) selectedElement).getBounds().height -
              (e.getY() - ( (Component) selectedElement).getBounds().y);
          // Returns so that the move-mode offsets below do not overwrite these.
          return;
        }
        dragMode = 1;
        // Example: bounds at (10,10) and a press at (30,40) give offsets of 20 and 30.
        dragOffsetX = e.getX() -
            ( (Component) selectedElement).getBounds().x;
        dragOffsetY = e.getY() -
            ( (Component) selectedElement).getBounds().y;
      }
    }
  }

  /**
   * Oberflaeche neu aufbauen.
   */
  public final void refreshLayout()
  {
    // Layout is redone before painting so that added or removed widgets appear in their places.
    revalidate();
    repaint();
  }

  /**
   * Selektiertes Element loeschen.
   */
  public final void deleteSelected()
  {
    // Requires a selection, because selectedElement is used without a null check. The element is
    // unregistered before it is taken out of the component tree. Removing does not repaint by
    // itself; refreshLayout does that.
    selectedElement.unregister();
    remove( (Component) selectedElement);
  }

  /**
   * Mousebewegung behandeln.
   * @param e MouseEvent
   */
  public final void handleDrag(MouseEvent e)
  {
    // Only left-button drags act, and only on the element chosen by the last handlePress. A drag
    // over empty space does nothing, because selectedElement is then null.
    if ( (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
    {
      if (selectedElement != null)
      {
        // Moves the element and keeps its size. With offsets 20 and 30, dragging to (60,80) sets
        // the origin to (40,50).
        if (dragMode == 1) // moving
        {
          ( (Component) selectedElement).setBounds(e.getX() -
                                                   dragOffsetX, e.getY() - dragOffsetY,
                                                   ( (Component) selectedElement).getBounds().
                                                   width, ( (Component) selectedElement).getBounds().height);
        }
        // Keeps the origin and changes the size. With origin (10,10) and offsets 15 and 5,
        // dragging to (150,160) gives width 150-10+15=155 and height 160-10+5=155.
        if (dragMode == 2) // sizing
        {
          ( (Component) selectedElement).setBounds(( (Component)
                                                    selectedElement).getBounds().x,
                                                   ( (Component) selectedElement).getBounds().y,
                                                   e.getX() - ( (Component) selectedElement).getBounds().x
                                                   + dragOffsetX, e.getY() -
                                                   ( (Component) selectedElement).getBounds().y + dragOffsetY);
        }
      }
    }
  }

  /**
   * Erzeugt neues Element gemaess typ im XML-Element beschrieben.
   * @param panel JPanel
   * @param root IXMLElement
   * @return XmlPersistable
   */
  public static XmlPersistable createWidget(JPanel panel, IXMLElement root)
  {
    // Each Type is tested in turn and the last match wins. A missing or unknown Type leaves this
    // null, so nothing is added and null is returned. 'Label' yields a ShapeButton and 'Winkel'
    // yields a NeedleGauge.
    XmlPersistable slider = null;
    if (root.getAttribute("Type", "").equals("Panel"))
    {
      slider = new ContainerPanel();
    }
    if (root.getAttribute("Type", "").equals("Label"))
    {
      slider = new ShapeButton();
    }
    if (root.getAttribute("Type", "").equals("Gauge"))
    {
      slider = new Gauge();
    }
    if (root.getAttribute("Type", "").equals("Slider"))
    {
      slider = new RegisterSlider();
    }
    if (root.getAttribute("Type", "").equals("Button"))
    {
      slider = new ButtonWidget();
    }
    if (root.getAttribute("Type", "").equals("Panel"))
    {
      slider = new ContainerPanel();
    }
    if (root.getAttribute("Type", "").equals("Bar"))
    {
      slider = new BarWidget();
    }
    if (root.getAttribute("Type", "").equals("Transient"))
    {
      slider = new TransientGraphPanel();
    }
    if (root.getAttribute("Type", "").equals("Fft"))
    {
      slider = new FftDisplay();
    }
    if (root.getAttribute("Type", "").equals("FftLocal"))
    {
      slider = new SpectrumView();
    }
    if (root.getAttribute("Type", "").equals("Check"))
    {
      slider = new ToggleCheckBox();
    }
    if (root.getAttribute("Type", "").equals("TsView"))
    {
      slider = new PolarChart();
    }
    if (root.getAttribute("Type", "").equals("Field"))
    {
      slider = new NumericField();
    }
    if (root.getAttribute("Type", "").equals("MultiField"))
    {
      slider = new MultiFieldWidget();
    }
    if (root.getAttribute("Type", "").equals("Kurve"))
    {
      slider = new CurveWidget();
    }
    if (root.getAttribute("Type", "").equals("Gaskurve"))
    {
      slider = new GasCurvePanel();
    }
    if (root.getAttribute("Type", "").equals("Line"))
    {
      slider = new LineWidget();
    }
    if (root.getAttribute("Type", "").equals("Graph"))
    {
      slider = new Graph();
    }
    if (root.getAttribute("Type", "").equals("Winkel"))
    {
      slider = new NeedleGauge();
    }
    if (root.getAttribute("Type", "").equals("GraphXY"))
    {
      slider = new XyGraph();
    }
    if (root.getAttribute("Type", "").equals("Combo"))
    {
      slider = new ChannelComboBox();
    }
    if (root.getAttribute("Type", "").equals("SwitchImage"))
    {
      slider = new SwitchImageLabel();
    }
    if (slider != null)
    {
      // The widget is added to the panel first, and then setXml reads its settings from the same
      // element.
      panel.add( (Component) slider);
      slider.setXml(root);
    }
    return slider;
  }

  /**
   * Zeichnet die Oberflaeche.
   * @param g Graphics
   */
  public final void paint(Graphics g)
  {
    super.paint(g);
  }

}
