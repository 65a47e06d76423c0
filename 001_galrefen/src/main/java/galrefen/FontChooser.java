package galrefen;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal choice of font family, style and size.
 */
final class FontChooser {

  private static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold Italic" };

  /**
   * @return the chosen font, or null on Cancel
   */
  static Font showDialog(Component parent, String title, Font initial) {
    JComboBox family = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment()
        .getAvailableFontFamilyNames());
    family.setSelectedItem(initial.getFamily());
    JComboBox style = new JComboBox(STYLES);
    // The style index doubles as the Font style constant: Plain 0, Bold 1, Italic 2 and Bold
    // Italic 3 match the order of STYLES.
    style.setSelectedIndex(initial.getStyle());
    // Sizes run from 1 to 200; an initial size outside that range makes the spinner model throw.
    JSpinner size = new JSpinner(new SpinnerNumberModel(initial.getSize(), 1, 200, 1));
    JPanel panel = new JPanel();
    panel.add(family);
    panel.add(style);
    panel.add(size);
    if (JOptionPane.showConfirmDialog(parent, panel, title == null ? LocalizedText.translateKey("Font") : title,
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
      return null;
    return new Font((String) family.getSelectedItem(), style.getSelectedIndex(),
        ((Number) size.getValue()).intValue());
  }
}
