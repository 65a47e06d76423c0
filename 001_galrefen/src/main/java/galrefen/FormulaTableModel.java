package galrefen;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/** Tabellenmodell fuer die Formeln eines Parameters*/
public final class FormulaTableModel extends AbstractTableModel {
    Vector formulas;
    /** Erzeuge eine Instanz*/
    public FormulaTableModel(ConfigDialog dialog, Vector fo) {
        // The same vector as WidgetParameter.formulas. Nothing is copied.
        formulas = fo;
    }
    /** Erfrage die Anzahl der Zeilen.
     * @return Anzahl der Formeln
     */
    public final int getRowCount() {
        return formulas.size();
    }
    /** Gibt die Anzahl von Spalten zurueck (2)*/
    public final int getColumnCount() {
        return 2;
    }
    /** Erfrage die Ueberschriften
     * @param col Nummer der Spalte
     * @return Ueberschrift
     */
    @Override
    public final String getColumnName(int col) {
        String result = "";
        switch (col) {
            case 0:
                result = LocalizedText.translateKey("Variable");
                break;
            case 1:
                result = LocalizedText.translateKey("Expression");
                break;
        }
        return result;
    }
    /** Erfrage einen Eintrag anhand seiner Position
     * @param row Nummer der Zeile (laufendes Formelobjekt)
     * @param col Nummer der Spalte (Eigenschaft, 0 ist Registername, 1 Formel)
     * @return Feldeintrag
     */
    public final Object getValueAt(int row, int col) {
        String fld;
        Formula formula = (Formula)formulas.get(row);
        switch (col) {
            case 0: {
                //Pruefe ob das zugeordnete Register
                //einen Namen hat, wenn ja zeige diesen,
                //ansonsten die Nummer
                Parameter p;
                // The register symbol is shown when a register with a non-empty symbol exists.
                // Otherwise "R" is put in front of the stored register text.
                if((p=Parameter.findByName(formula.getRegister())) != null)
                    if (p.symbol.length()>0)
                        return p.symbol;
                fld = "R" + formula.getRegister();
                break;
            }
            case 1: {
                fld = formula.getFormula();
                break;
            }
            default:
                return "";
        }
        return fld;
    }
    /** Sichere einen Eintrag anhand seiner Position
     * @param value Inhalt oder Referenz des Eintrags
     * @param row Nummer der Zeile (laufendes Formelobjekt)
     * @param col Nummer der Spalte (0 = Register, 1 = Formel)
     */
    @Override
    public final void setValueAt(Object value, int row, int col) {
        String fld;
        Formula formula = (Formula)formulas.get(row);
        switch (col) {
            case 0:
                //Nimm an, da"s eine Nummer eingetragen wurde
                try {
                    fld=(String)value;
                    // The first character is dropped, so "R7" and "x7" both give 7 and are stored
                    // as the plain number "7". Text that is not numeric after the first character,
                    // or that is empty, falls back to storing it as a name.
                    fld = fld.substring(1);
                    formula.setRegister("" + Integer.parseInt(fld));
                } catch (NumberFormatException | IndexOutOfBoundsException ex1) {
                    //Untersuche, ob durch den Namen ein Register gefunden wird
                    try {
                        // The result of the lookup is ignored, so any name is accepted and stored.
                        Parameter.findByName( (String)value);
                        formula.setRegister( ((String)value));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 1: {
                formula.setFormula( (String) value);
            }
        }
    }
    /** Antwortet, ob ein Feld an der Stelle veraenderbar ist
     * @param row Nummer der Zeile (laufendes Formelobjekt)
     * @param col Nummer der Spalte (0 = Register, 1 = Formel)
     * @return Immer true
     */
    @Override
    public final boolean isCellEditable(int row, int col) {
        return true;
    }
}
