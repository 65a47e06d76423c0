/*
 * Builds a drop-down editor for one of five integer-coded settings of a component, picked by the
 * kind given to the constructor. The constructor fills the list and preselects the entry that
 * matches the component's current state, and apply writes the selected index back through the
 * interface that belongs to that kind. The stored kind picks the cast in the constructor, the cast
 * in apply and the label in getLabelText. The component passed to apply must therefore implement
 * the same interface as the one passed to the constructor.
 */
package galrefen;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.SwingConstants;

public final class ComboEditor extends SettingEntryPanel
{
/**
 * Kind codes for kind_. Any other value gives an empty list, leaves the component unchanged in
 * apply and returns an empty label.
 */
public final static int DIRECTION = 1;
public final static int BACKGROUND = 4;
public final static int BORDERTYPE = 3;
public final static int LINETYPE = 2;
public final static int ALIGNMENT = 5;
private int kind;

private JComboBox combo;

/**
 * The combo is built here because createEditor only returns this field. A failed cast or an
 * out-of-range index throws, the catch below absorbs it, and the throw also skips initialize().
 */
public ComboEditor(Component component, int kind_)
  {
      kind = kind_;
      try
        {
          combo = new JComboBox();
          switch(kind_)
            {
            case DIRECTION:           
              combo.addItem(LocalizedText.translateKey("Horizontal"));
              combo.addItem(LocalizedText.translateKey("Vertical"));
              // Only a vertical orientation moves the selection; any other value keeps the default index 0.
              if (((Orientable)component).getOrientation() == SwingConstants.VERTICAL)
                combo.setSelectedIndex(1);
              break;
            case LINETYPE:
              // The labels follow the index bits: 1 adds the left arrow, 2 the right arrow, and 4
              // switches to Vertical. For example, mode 6 shows "- Vertical ->".
              combo.addItem("- " + LocalizedText.translateKey("Horizontal") + " -");
              combo.addItem("<- " + LocalizedText.translateKey("Horizontal") + " -");
              combo.addItem("- " + LocalizedText.translateKey("Horizontal") + " ->");
              combo.addItem("<- " + LocalizedText.translateKey("Horizontal") + " ->");
              combo.addItem("- " + LocalizedText.translateKey("Vertical") + " -");
              combo.addItem("<- " + LocalizedText.translateKey("Vertical") + " -");
              combo.addItem("- " + LocalizedText.translateKey("Vertical") + " ->");
              combo.addItem("<- " + LocalizedText.translateKey("Vertical") + " ->");
              // The line mode is used directly as the index, so it must lie in 0..7.
              combo.setSelectedIndex(((LineWidget)component).getLineMode());
              break;
            case BORDERTYPE:
              combo.addItem(LocalizedText.translateKey("No Border"));
              combo.addItem(LocalizedText.translateKey("Line Border"));
              combo.addItem(LocalizedText.translateKey("Bevel Border"));
              combo.setSelectedIndex(((IntProperty)component).getLevel());
              break;
              case ALIGNMENT:
                combo.addItem(LocalizedText.translateKey("Left"));
                combo.addItem(LocalizedText.translateKey("Right"));
                combo.addItem(LocalizedText.translateKey("Center"));
                combo.setSelectedIndex(((IntSetting)component).getValue());
                break;
            case BACKGROUND:
              // These two labels do not go through LocalizedText, unlike those of the other kinds.
              combo.addItem("Opaque");
              combo.addItem("Transparent");
              if (((OpaqueComponent)component).isContentOpaque())
                combo.setSelectedIndex(0);
              else
                combo.setSelectedIndex(1);
              break;
            default:
              break;
            }
          initialize();
        }
      catch(Exception e) {}
    }

  @Override
  final public void apply(Component c)
    {
      switch(kind)
        {
        case DIRECTION:
          // Index -1 means nothing is selected; it falls to default and leaves the orientation as
          // it was.
          switch(combo.getSelectedIndex())
            {
            case 0:
              ((Orientable)c).setOrientation(SwingConstants.HORIZONTAL);
              break;
            case 1:
              ((Orientable)c).setOrientation(SwingConstants.VERTICAL);
              break;
            default:
              break;
            }
          break;
        // The index is stored as is: No Border 0, Line Border 1, Bevel Border 2. Alignment uses
        // the same rule with Left 0, Right 1, Center 2.
        case BORDERTYPE:
          ((IntProperty)c).setLevel(combo.getSelectedIndex());
          break;
        case LINETYPE:
          ((LineWidget)c).setLineMode(combo.getSelectedIndex());
          break;
        case ALIGNMENT:
          ((IntSetting)c).setValue(combo.getSelectedIndex());
          break;
        // Index 0 means opaque, and anything else, including no selection, means transparent. The
        // constructor reads isContentOpaque, but this branch writes setOpaque.
        case BACKGROUND:
          if (combo.getSelectedIndex() == 0) ((OpaqueComponent)c).setOpaque(true);
          else ((OpaqueComponent)c).setOpaque(false);
          break;
        default:
          break;
        }
    }

  @Override
  final public String getLabelText()
    {
      switch(kind)
        {
        case DIRECTION:
          return LocalizedText.translateKey("Direction");
        case LINETYPE:
          return LocalizedText.translateKey("Linetype");
        case BORDERTYPE:
          return LocalizedText.translateKey("Bordertype");
        case ALIGNMENT:
          return LocalizedText.translateKey("Alignment");
        case BACKGROUND:
          return "Background";
        default:
          return "";
        }
    }

  @Override
  final public Component createEditor()
    {
      return combo;
    }

  /**
   * No extra component appears beside the combo.
   */
  @Override
  final public Component createExtraComponent()
    {
      return null;
    }
}
