/*
 * Closes the formula dialog after copying the expression field into the parameter's target formula
 * and rebinding that formula's variables. A failed binding shows an error message, but the dialog
 * is disposed either way, so the new formula is kept.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/** Diese Senke nimmt die Aktion des Buttons entgegen*/
final class CloseButtonListener implements ActionListener {
    private ConfigDialog dialog;

    CloseButtonListener(ConfigDialog parent) {
        dialog = parent;
    }

    public final void actionPerformed(ActionEvent e) {
        //Uebertrage die Feldeintragungen in die
        //Zielformel
        dialog.parameter.target.setFormula( dialog.expressionField.getText());
        // bindVariables returns false when a register number in the formula matches no parameter.
        if (!dialog.parameter.bindVariables())
            JOptionPane.showMessageDialog(null,
                    "Die Formel "+dialog.expressionField.getText()+
                    " greift auf nicht vorhandene Variablen zu!",
                    LocalizedText.translateKey("Warning"),
                    JOptionPane.ERROR_MESSAGE);
        dialog.dispose();
    }
}
