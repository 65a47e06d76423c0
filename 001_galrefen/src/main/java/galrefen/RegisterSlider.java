package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/** Diese Komponente dient als Element eines Zeichnungsbereichs eines
 * Designers und steuert ueber einen Parameter Registerwerte.
 */
public final class RegisterSlider
        extends JSlider
        implements
        ChangeListener, OpaqueComponent, Orientable, LocalizedTextAccessor, CellGrid, XmlPersistable {
    //In der Darstellung wird ein ausgewaehlter Slider blau umrandet
    private boolean selected = false;
    //Das Bauelement steht unter Bearbeitung
    private boolean highlighted = false;
    /**
     * Created in the constructor and replaced in setXml. It is never null after construction
     * succeeds.
     */
    private WidgetParameter parameter;
    //Wenn die Benutzerschnittstelle den Inhalt des Objektes aendert,
    //wird der Parameter veraendert. Damit ein von aussen gesetzter Wert
    //nicht erneut in den Parameter geschrieben wird, wird die
    //Auswertung unterdrueckt, solange dieses Kennzeichen gesetzt ist.
    private boolean updating = false;
    //Dieser Parameter gibt die Stepweite der Beschriftung an
    private int labelIncrement=20;
    /** Zusatztext mit Hilfe*/
    private LocalizedText tooltip = new LocalizedText();
    /** Erzeuge einen neuen Slider und den zugeordneten Parameter */
    public RegisterSlider() {
        try {
            // Changes made while the slider is being set up must not trigger evaluate on a
            // parameter that does not exist yet.
            updating = true;
            this.addMouseListener(new ParentMouseForwarder( this));
            this.addMouseMotionListener(new ParentDragForwarder( this));
            this.setOrientation(SwingConstants.HORIZONTAL);
            this.setMajorTickSpacing(20);
            this.setMinimum(0);
            this.setMaximum(100);
            this.setMinorTickSpacing(5);
            this.setEnabled(true);
            this.addChangeListener(this);
            //Erzeuge einen Parameter, der mit dem Register R99 verbunden wird
            parameter = new WidgetParameter(this, "R99");
            updating = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /** Zeichne den Slider, im Bearbeitungsmodus mit Rahmen*/
    @Override
    public final void paint(Graphics g) {
        super.paint( g);
        if (highlighted){
            Dimension d = this.getSize();
            if (selected)
                g.setColor( Color.blue);
            else
                g.setColor( Color.gray);
            g.drawRect( 0, 0, d.width-1, d.height-1);
            // The filled box in the lower right corner marks a highlighted element while in edit
            // mode.
            g.fillRect( d.width-30, d.height-15, 30, 15);
        }
    }
    /** Legt fest, ob das Element ausgewaehlt ist.
     * Das Objekt hat eine andere Anzeige, wenn es ausgewaehlt ist
     * @param b Ausgewaehlt oder nicht
     */
    public final void setSelected(boolean b) {
        selected = b;
        this.repaint();
    }
    /** Schaltet den Bearbeitungsmodus; der Slider ist dann deaktiviert
     * @param b Rahmen anzeigen oder nicht
     */
    public final void setEditable(boolean b) {
        highlighted = b;
        // While being edited the slider is disabled, so dragging goes to the designer instead of
        // changing the value.
        this.setEnabled( !b);
        this.repaint();
    }
    /** Erfrage den XML-Knoten mit allen Einstellungen dieser Komponente
     * einschliesslich der Kindkomponenten.
     * @return XML- Element mit allen Einstellungen
     */
    public final IXMLElement getXml() {
        IXMLElement element = new XMLElement( "UI_OBJECT");
        element.setAttribute( "Type", "Slider");
        IXMLElement pos = new XMLElement( "POSITION");
        pos.setAttribute( "x", ""+this.getBounds().x);
        pos.setAttribute( "y", ""+this.getBounds().y);
        pos.setAttribute( "Width", ""+this.getBounds().width);
        pos.setAttribute( "Height", ""+this.getBounds().height);
        element.addChild( pos);
        //Schreibe Farbinformationen aus
        IXMLElement color = new XMLElement( "COLOR");
        // getRGB includes alpha as the top byte. Cutting off the first two hex digits leaves
        // RRGGBB, for example ff336699 becomes #336699. Values with a leading zero alpha would
        // print shorter.
        color.setAttribute( "rgb", "#"+Integer.toHexString( this.getBackground().getRGB()).substring(2));
        color.setAttribute( "Opaque", isOpaque()?"True":"False");
        element.addChild( color);
        XMLElement mytt = new XMLElement( "TOOLTIP");
        mytt.setAttribute( "Value", tooltip.text);
        tooltip.saveToXml( mytt);
        element.addChild( mytt);
        IXMLElement settings = new XMLElement( "SETTINGS");
        settings.setAttribute( "Orientation", ""+ this.getOrientation());
        settings.setAttribute( "Minimum", ""+ this.getMinimum());
        settings.setAttribute( "Maximum", ""+ this.getMaximum());
        settings.setAttribute( "MinorTick", ""+ this.getMinorTickSpacing());
        settings.setAttribute( "MajorTick", ""+ this.getMajorTickSpacing());
        settings.setAttribute( "LabelIncrement", ""+ this.labelIncrement);
        element.addChild( settings);
        //Sammle die Einstellungen der Kindkomponenten
        Component[] kinder = this.getComponents();
        for (int i=0; i<kinder.length; i++){
            try {
                // Children that are not XmlPersistable throw ClassCastException here and are
                // skipped.
                element.addChild( ((XmlPersistable)(kinder[i])).getXml());
            } catch (Exception ex) {
                //ist keine XmlPersistable-Komponente
            }
        }
        element.addChild( parameter.toXml());
        return element;
    }
    /** Lade Einstellungen fuer dieses Objekt aus dem uebergebenen Element */
    public final void setXml( IXMLElement element) {
        //So werden keine Aenderungen an den Parametern durchgereicht
        updating = true;
        //Lade Position und Groesse
        try {
            IXMLElement pos = element.getFirstChildNamed("POSITION");
            // Stored coordinates are scaled by CMainClass.scaleFactor on load but written unscaled by
            // getXml.
            this.setBounds( (int)(pos.getAttribute("x", 0) * CMainClass.scaleFactor),
            (int)(pos.getAttribute("y", 0) * CMainClass.scaleFactor),
            (int)(pos.getAttribute("Width", 100) * CMainClass.scaleFactor),
            (int)(pos.getAttribute("Height", 100) * CMainClass.scaleFactor));
        } catch (Exception ex2) {
        }
        try {
            IXMLElement xset = element.getFirstChildNamed("SETTINGS");
            this.setOrientation( xset.getAttribute("Orientation", 0));
            this.setMinimum( xset.getAttribute("Minimum", 0));
            this.setMaximum( xset.getAttribute("Maximum", 100));
            this.setMinorTickSpacing( xset.getAttribute("MinorTick", 5));
            this.setMajorTickSpacing( xset.getAttribute("MajorTick", 20));
            this.labelIncrement = xset.getAttribute( "LabelIncrement", 20);
            //Aktualisiere die Bezeichnungen
            this.setLabelTable( createStandardLabels( labelIncrement));
        } catch (Exception ex1) {
        }
        try {
            IXMLElement kind = element.getFirstChildNamed( "COLOR");
            // A missing COLOR element or rgb attribute leaves the colour as it is.
            this.setBackground( Color.decode( kind.getAttribute("rgb")));
            this.setOpaque( kind.getAttribute( "Opaque", "True").equalsIgnoreCase("True"));
        } catch (Exception ex) {
        }
        try {
            IXMLElement mytt = element.getFirstChildNamed( "TOOLTIP");
            //Ein Hilfetext muss einen Namen haben
            tooltip = new LocalizedText( mytt, mytt.getAttribute( "Value", "Label"));
            this.setToolTipText( LocalizedText.formatHelpText( tooltip.translate()));
        } catch (Exception ex){
        }
        //Der Bildpfad wird gelesen, aber nicht verwendet
        try {
            IXMLElement bild = element.getFirstChildNamed("IMAGE");
            bild.getAttribute("Path", "");
        } catch (Exception ex){
        }
        //Schliesse an den Parameter an
        try {
            IXMLElement parElement = element.getFirstChildNamed("PARAMETER");
            // The old parameter's bindings are removed once the new one is read. If parsing fails,
            // the old parameter stays with its bindings.
            WidgetParameter loaded = new WidgetParameter(this, parElement);
            parameter.unregister();
            parameter = loaded;
        } catch (Exception ex){
            //Fehlender oder fehlerhafter Parameter
        }
        //Sichtbare Labels und Ticks
        this.setPaintLabels( true);
        this.setPaintTicks( true);
        //Werte den Parameter aus
        parameter.recalculate();
        // This is reached only when no step above threw past its catch, otherwise updating stays
        // true.
        updating = false;
    }
    /** Empfange Meldungen ueber Veraenderungen des Sliders
     * Die Werte werden in den Parameter geschrieben
     * @param event Ereignis mit Bezug auf diese Instanz.
     * (Nicht ausgewertet, man geht vom Slider aus)
     */
    public final void stateChanged(ChangeEvent event) {
        //Nur auswerten, wenn das Objekt nicht auf eine Veraenderung
        //eines anderen Parameter reagiert hat
        if (!updating)
             parameter.evaluate( getValue());
    }
    /**
     * Called by WidgetParameter with the computed target value. The updating flag keeps the resulting
     * change event from starting evaluate again.
     */
    public final void setScale(float val) {
        updating = true;
        setValue( Math.round( val));
        updating = false;
    }
    /** Erzeuge einen Dialog zur Konfiguration der Formeln des Parameters
     */
    public final void showConfigDialog() {
        ConfigDialog d = new ConfigDialog(
                (JFrame) this.getRootPane().getParent(),
                parameter);
        Point p = this.getLocationOnScreen();
        d.setLocation( p.x + 100, p.y - 30);
        d.show();
    }
    /** Loesche die Anmeldungen des Parameters*/
    public final void unregister() {
        // Must be called when the slider is removed, otherwise registers keep notifying a
        // parameter that is no longer used.
        parameter.unregister();
    }
    /** Erzeuge einen Dialog fuer die Einstellungen dieses Objekts*/
    public final void showSettingsDialog() {
        ObjectSettingsDialog d = new ObjectSettingsDialog(
                (JFrame) this.getRootPane().getParent(),
                this);
        Point p = this.getLocationOnScreen();
        d.setLocation( p.x + 100, p.y - 30);
        d.show();
    }
    /** Setze einen Wert einer Zelle.
     * @param row Zeile (0..)
     * @param value Wert an der gewaehlen Stelle
     */
    public final void setCellValue( int row, int value) {
        // Row numbers 0 to 4 match getRowName and getCellValue. Other rows are ignored.
        switch( row){
            case 0: {
                    this.setMinimum( value);
                    break;                    
            }
            case 1: {
                    this.setMaximum( value);
                    break;
            }
            case 2:{
                    this.setMinorTickSpacing( value);
                    break;
            }
            case 3:{
                    this.setMajorTickSpacing( value);
                    break;
            }
            case 4:{
                    this.labelIncrement = value;
                    // Zero or negative increments are stored, but the labels are not rebuilt for
                    // them.
                    if (this.labelIncrement > 0)
                    this.setLabelTable( createStandardLabels( labelIncrement));
                    break;
            }
        }
    }
    /** Erfrage einen Wert der Komponente
     * @param row Zeile
     */
    public final int getCellValue( int row) {
        int result = 0;
        switch( row){
            case 0: {
                    result = this.getMinimum();
                    break;
            }
            case 1: {
                    result = this.getMaximum();
                    break;
            }
            case 2:{
                    result = this.getMinorTickSpacing();
                    break;
            }
            case 3:{
                    result = this.getMajorTickSpacing();
                    break;
            }
            case 4:{
                    // Last case, so the missing break has no effect.
                    result = this.labelIncrement;
            }
        }
        return result;
    }
    /** Erfrage die Anzahl der Zeilen interner Daten
     * @return Anzahl der Zeilen, die das Objekt anbietet
     */
    public final int getRowCount() {
        return 5;
    }
    /** Benenne eine Zeile im Datenbereich.
     * @param row Nummer der Zeile (laufend ab 0)
     * @return Bezeichnung der Zeile
     */
    public final String getRowName( int row) {
        String result = "";
        switch( row){
            case 0:{
                    result = LocalizedText.translateKey("Minimum");
                    break;
            }
            case 1:{
                result = LocalizedText.translateKey("Maximum");
                break;
            }
            case 2:{
                result = LocalizedText.translateKey("Minor Tics");
                break;
            }
            case 3:{
                result = LocalizedText.translateKey("Mayor Tics");
                break;
            }
            case 4:{
                    result = LocalizedText.translateKey("Label Tics");
                    break;
            }
        }
        return result;
    }
    /** Erfrage das Kennzeichen, ob das Objekt eine Oberflaeche hat*/
    public final boolean isContentOpaque() {
        return this.isOpaque();
    }
    /** Setze das Kennzeichen, mit Oberflaeche zu zeichnen*/
    @Override
    public final void setOpaque( boolean b) {
        super.setOpaque( b);
    }
    /** Erfrage den Optionaltext*/
    public final LocalizedText getTextValue() {
        return tooltip;
    }
    /** Lege einen Optionaltext fest*/
    public final void setTextValue( LocalizedText txt) {
        tooltip = txt;
        this.setToolTipText( LocalizedText.formatHelpText( tooltip.translate()));
    }
}
