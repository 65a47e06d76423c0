package galrefen;

import java.util.Enumeration;
import java.util.Vector;

import org.nfunk.jep.JEP;
import org.nfunk.jep.Variable;
import org.nfunk.jep.SymbolTable;
import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/** Verbindet eine UI-Komponente mit Parametern.
 *  Ueber entsprechende Formeln werden dann mehrere Register beeinflusst.
 *  Auch die Instanz, die das Register beeinflusst, mu"s nicht die sein,
 *  der das Register zugeordnet ist.
 *  Dieser ist der eigentliche Vermittler, der die Daten verwaltet
 */
public final class WidgetParameter implements MessageHandler {
    public Formula target;
    public Vector formulas;  //Vektor von Formel
    private XmlPersistable owner;
    private int serial;
    //Instanznummern laufen von 100000 an hoch
    public static int idCounter = 100000;
    //Erlaubt auch die Berechnung bei Nachrichten, die von diesem
    //Parameter selbst stammen
    public boolean forced = false;
    /** Erzeugt den Parameter zum Register mit dem Namen und meldet ihn
     *  dort an, falls das Register gefunden wird.
     * @param owner Besitzer des Objektes
     */
    public WidgetParameter(XmlPersistable owner, String name) {
        this.owner = owner;
        formulas = new Vector();
        // Serials count up from the shared static counter, so the first instance gets 100001, the
        // next 100002, and so on. The serial identifies this instance as the source of its
        // bindings and messages.
        serial = ++idCounter;
        target = new Formula(name, "");

        // Registration happens only if a register with this exact name already exists. Otherwise
        // the parameter stays unbound until bindVariables runs.
        Parameter p = Parameter.findByName(name);
        if (p != null)
            p.addBinding(this, serial);
    }
    /** Legt einen neuen Parameter an*/
    public WidgetParameter(XmlPersistable owner) {
        // No register lookup happens and the target formula is empty. recalculate does nothing
        // until a formula is set, and nothing is bound until bindVariables runs.
        this.owner = owner;
        formulas = new Vector();
        serial = ++idCounter;
        target = new Formula("", "");
    }
    /** Erzeugt den Parameter aus einem XML-Element.
     * @param owner Besitzer des Objektes
     */
    public WidgetParameter(XmlPersistable owner, IXMLElement pa) {
        this.owner = owner;
        formulas = new Vector();
        // The serial is taken before the XML is read, so the counter advances even if the element
        // turns out to be incomplete and the constructor throws.
        serial = ++idCounter;
        // A missing EINGANG or AUSGANG element throws at the dereference below. The constructor is
        // then aborted and the caller has to handle the exception.
        IXMLElement ein = pa.getFirstChildNamed("EINGANG");
        IXMLElement formel1 = ein.getFirstChildNamed("FORMEL");
        target = new Formula(formel1);

        IXMLElement aus1 = pa.getFirstChildNamed("AUSGANG");
        Vector fml = aus1.getChildrenNamed("FORMEL");
        // Output formulas keep their XML order, and evaluate dispatches them in that same order.
        for (int i=0; i<fml.size(); i++){
            formulas.add(new Formula(((IXMLElement)fml.get(i))));
        }
        // Binding failure is only reported. The parameter is still constructed with all of its
        // formulas.
        if (!bindVariables())
           System.out.println("Die Formel greift auf nicht vorhandene Variablen zu!");
    }
    /** Meldet den Parameter von allen beeinflussten Parametern ab.*/
    public final void unregister(){
        // Removes every binding made under this serial, by number and by name.
        Parameter.removeBindings(serial);
    }
    /** Registriere den Parameter bei den Parametern, auf die die Zielformel
     *  zugreift, damit er bei deren Aenderung benachrichtigt wird.
     * @return Es wurden alle Variablen gefunden
     */
    public final boolean bindVariables(){
        // Old bindings are dropped first, so that rebinding after a formula edit does not leave
        // duplicate or stale registrations.
        Parameter.removeBindings(serial);
        // This function set must match the one in evaluate and handleMessage, or a formula that
        // parses here fails there. Constants are not added, so a name like pi is collected as a
        // variable and goes to the lookup by name.
        JEP e = new JEP();
        e.addStandardFunctions();
        e.addFunction("SetBit", new BitSet());
        e.addFunction("ClearBit", new BitClear());
        e.addFunction("SetBitValue", new BitSetOrClear());
        e.addFunction("isBitSet", new BitTest());
        // Undeclared names must be accepted here, because this parse only collects the variable
        // names and no values exist yet.
        e.setAllowUndeclared(true);

        e.parseExpression(target.getFormula());
        SymbolTable vs = e.getSymbolTable();
        Enumeration en = vs.elements();
        while (en.hasMoreElements()){
            Variable v = ((Variable)en.nextElement());
            try {
                // A name such as "R12" or "P12" gives the id 12, because the first character is
                // skipped whatever it is. A name without digits after the first character falls
                // through to the lookup by name.
                int id = Integer.parseInt( v.getName().substring(1));
                //Nun finde die Instanz, die den Parameter mit Id hat
                Parameter p2 = Parameter.findById( id);
                if (p2 != null){
                    p2.addBinding(this, serial);
                }else {
                    System.out.println("Invalid Id="+id);
                    // Returns on the first unknown id. Variables not yet visited stay unbound,
                    // while bindings already added remain in place.
                    return false;
                }
            } catch (NumberFormatException ex) {
                //Keine Registernummer, suche ueber den Namen
                Parameter p2 = Parameter.findByName( v.getName());
                // A name that matches no register is skipped silently and does not make the result
                // false.
                if (p2 != null){
                    p2.addBinding(this, serial);
                }
            }
        }
        // True means only that no numeric id was unknown. Names that matched nothing are not
        // counted.
        return true;
    }
    /** Bewerte die Formeln und setze die zugeordneten Register entsprechend*/
    public final void evaluate(double sldval){
        //Berechnung der Zuweisungen
        JEP e = new JEP();
        e.addStandardFunctions();
        e.addStandardConstants();
        e.addFunction("SetBit", new BitSet());
        e.addFunction("ClearBit", new BitClear());
        e.addFunction("SetBitValue", new BitSetOrClear());
        e.addFunction("isBitSet", new BitTest());

        // "x" holds the current slider value, and output formulas may refer to it. Register values
        // come from writeAll.
        e.addVariable("x", sldval);
        // Every formula below is evaluated against the same snapshot of register values taken
        // here.
        Parameter.writeAll(e);
        for (int i=0; i< formulas.size(); i++){
            Formula f = ((Formula)formulas.get(i));
            e.parseExpression(f.getFormula());
            // Each formula is evaluated even if its register turns out to match nothing, in which
            // case the value is dropped.
            double val = e.getValue();
            //Finde Registereintrag
            try {
                String regi = f.getRegister();
                // The register field may be a name or a plain number. The name is tried first.
                Parameter p = Parameter.findByName(regi);
                // An empty register field, or one that is neither a name nor a number, throws
                // here. The trace is printed and the loop goes on with the next formula. The
                // message carries this serial as source, so this parameter's own handleMessage
                // ignores it unless forced is set.
                if (p == null)
                    p = Parameter.findById(Integer.parseInt(regi));
                //Uebertrage den Inhalt des Sliders nun in Parameter des Registers
                if (p != null)
                    Parameter.dispatch( new AdjustmentParameter(serial, p.id, val));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }
    /** Empfange eine andere Parameterbelegung.
     * Der Wert ist gueltig, wenn eine Formel hierauf Bezug nimmt
     * @param msg Objekt, das den Wert eines Parameters enthaelt.
     * Dieser Parameter kann neu berechnet werden, weil
     * ein quellseitiger Parameter sich geaendert hat*/
    public final void handleMessage(AdjustmentParameter msg) {
        //Damit ein Parameter sich nicht selbst belegen kann,
        //werden eigene Nachrichten ignoriert (ausser bei forced)
        if ((serial != msg.getSource()) || forced) {
            //Berechnung der Zuweisungen
            JEP e = new JEP();
            e.addStandardFunctions();
            e.addStandardConstants();
            e.addFunction("SetBit", new BitSet());
            e.addFunction("ClearBit", new BitClear());
            e.addFunction("SetBitValue", new BitSetOrClear());
            e.addFunction("isBitSet", new BitTest());

            // Register values are read fresh for every message, so the target formula always sees
            // the state at the time of this call.
            Parameter.writeAll(e);
            e.parseExpression(target.getFormula());
            // The float cast loses precision above 2^24. For example, 16777217 arrives at the
            // owner as 16777216.
            double val = e.getValue();
            //Uebertrage den berechneten Wert an den Besitzer
            owner.setScale((float)val);
        }
    }
    /** Erzwinge eine neue Berechnung */
    public final void recalculate() {
        //Wenn zumindest eine Formel angegeben ist
        if (target.getFormula().length() >0) {
            // The source -1 never matches a serial, because serials start above 100000, so the
            // self-message check always lets this call through.
            handleMessage(new AdjustmentParameter(-1, 0, 0.0));
        }
    }
    /** Erzeuge das XML-Element mit der Zielformel und den Formeln
     * @return Xml-Element mit den Daten fuer dieses Objekt
     */
    public final IXMLElement toXml() {
        // The element layout, PARAMETER holding EINGANG with one FORMEL and AUSGANG with the
        // FORMEL list, must match what the XML constructor reads.
        IXMLElement xml1 = new XMLElement("PARAMETER");

        IXMLElement ein = new XMLElement("EINGANG");
        // The target goes first and alone into EINGANG, because the XML constructor reads only the
        // first FORMEL there.
        ein.addChild(target.toXml());
        xml1.addChild(ein);

        IXMLElement aus = new XMLElement("AUSGANG");
        for (int i=0; i<formulas.size(); i++){
            aus.addChild(((Formula)formulas.get(i)).toXml());
        }
        xml1.addChild(aus);
        return xml1;
    }
}
