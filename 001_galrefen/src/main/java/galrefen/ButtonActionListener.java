/*
 * Forwards each button click (action event) to ButtonWidget.execute, which decides whether and how
 * to act.
 */
package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonActionListener implements ActionListener{
	private ButtonWidget button;
	
	ButtonActionListener(ButtonWidget buttonWidget) {
		super();
		button = buttonWidget;
	}
	
	public final void actionPerformed(ActionEvent e) {
		button.execute();
	}
}
