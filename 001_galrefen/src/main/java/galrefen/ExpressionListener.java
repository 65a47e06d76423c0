/*
 * Applies the expression field to the target formula when Enter is pressed in it, rebinding
 * variables and warning on failure, without closing the dialog.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/** Diese Senke nimmt die Aktion des Eingabefelds entgegen*/
final class ExpressionListener implements ActionListener {
    private ConfigDialog dialog;

    ExpressionListener(ConfigDialog parent) {
        dialog = parent;
    }

    public final void actionPerformed(ActionEvent e) {
        //Uebertrage die Feldeintragungen in die
        //Zielformel
        dialog.parameter.target.setFormula( dialog.expressionField.getText());
        // bindVariables stops at the first register number with no parameter and returns false,
        // and bindings added before that point stay in place.
        if (!dialog.parameter.bindVariables())
            JOptionPane.showMessageDialog(null, 
                    "Die Formel greift auf nicht vorhandene Variablen zu!"+
                    " Der Wert wird zu 0 angenommen",
                    LocalizedText.translateKey("Warning"),
                    JOptionPane.ERROR_MESSAGE);
    }
}
