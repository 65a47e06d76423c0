package galrefen;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Settings row that shows a colour swatch and a Select button for either the foreground or the
 * background colour of a component.
 */
public final class ColorSelectorRow extends SettingEntryPanel
{
  JLabel swatch;
  private JButton selectButton;
  private boolean foreground = false;
  
  /** Erzeugt ein ColorSelectorRow.
   * 
   * @param comp Die Komponente, deren Hintergrundfarbe editiert werden soll.
   * @param foreground Wenn false, dann wird die Hintergrundfarbe setzbar, wenn true, dann die Schriftfarbe.
   */
  public ColorSelectorRow(Component comp, boolean foreground) 
  {
    // Set before initialize, because initialize calls getLabelText, which already needs this flag.
    this.foreground = foreground;
    try 
    { 
      // If initialize fails and createEditor never runs, swatch stays null and the next line
      // throws.
      super.initialize();
    } 
    catch(Exception e) {}
    swatch.setOpaque(true);
    if(foreground)
      swatch.setBackground(comp.getForeground());
    else
      swatch.setBackground(comp.getBackground());
  }
  
  /** Überträgt die gewählte Farbe auf die Komponente.
   * @param comp Komponente, deren Vorder- oder Hintergrundfarbe gesetzt wird.
   */
  public final void apply(Component comp)
  {
    // The colour only reaches the component when apply is called; choosing a colour changes the
    // swatch alone.
    if(foreground)
      comp.setForeground(swatch.getBackground());
    else
      comp.setBackground(swatch.getBackground());
  }

	public final String getLabelText()
	{
		if(foreground)
  		return LocalizedText.translateKey("Foreground Color");
		else
  		return LocalizedText.translateKey("Background Color");
	}

  public final Component createEditor()
  {
		swatch = new JLabel("      ");
		return swatch;
	}

  public final Component createExtraComponent()
  {
    selectButton = new JButton(LocalizedText.translateKey("Select"));
		selectButton.addActionListener(new ColorChooserAction(this));
    return selectButton;
	}
  
}
