/*
 * Mouse handler for a CurveWidget. Every press first picks the curve point nearest the pointer's x
 * position and repaints. A press in the bottom-left corner also opens a context menu of preset and
 * transform actions. Each action is a listener that holds the same widget and edits its values
 * array directly.
 */
package galrefen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class CurvePopupHandler extends MouseAdapter
{
  private CurveWidget curve;
  
  CurvePopupHandler(CurveWidget curve)
  {
    this.curve = curve;
  }
  
	/**
	 * Selection happens on every press, so a drag that starts here edits the point under the
	 * pointer.
	 */
	public final void mousePressed(MouseEvent e)
	{
    select(curve, e);
    
		int xpos = e.getX();
		int ypos = e.getY();

		
		// The popup hot spot is the 30 px left strip within 20 px of the bottom edge, where the
		// widget paints its icon at (2, h - 20).
		if (xpos < 30 && ypos > curve.getBounds().height - 20)
		{
		  JPopupMenu popup = new JPopupMenu("Context popup");
		  JMenuItem item;
		  item = new JMenuItem("Linear");
		  item.addActionListener(new PresetCurveOneListener(curve));
		  popup.add(item);

		  item = new JMenuItem("Expo 100");
		  item.addActionListener(new PresetCurveTwoListener(curve));
		  popup.add(item);

		  item = new JMenuItem("Expo 50");
		  item.addActionListener(new PresetCurveThreeListener(curve));
		  popup.add(item);

		  item = new JMenuItem("Expo 30");
		  item.addActionListener(new PresetCurveFourListener(curve));
		  popup.add(item);

		  item = new JMenuItem("Expo 10");
		  item.addActionListener(new PresetCurveFiveListener(curve));
		  popup.add(item);

		  item = new JMenuItem("Expo -100");
		  item.addActionListener(new PresetCurveSixListener(curve));
		  popup.add(item);

		  item = new JMenuItem("Expo -50");
		  item.addActionListener(new ResetCurveListener(curve));
		  popup.add(item);

		  item = new JMenuItem("Expo -30");
		  item.addActionListener(new ExpoPreset30Listener(curve));
		  popup.add(item);

		  item = new JMenuItem("Expo -20");
		  item.addActionListener(new ExpoPreset20Listener(curve));
		  popup.add(item);

		  item = new JMenuItem("Expo -10");
		  item.addActionListener(new ExpoPreset10Listener(curve));
		  popup.add(item);

			popup.addSeparator();

		  item = new JMenuItem("Shift left");
		  item.addActionListener(new ShiftLeftListener(curve));
		  popup.add(item);

		  item = new JMenuItem("Shift right");
		  item.addActionListener(new ShiftRightListener(curve));
		  popup.add(item);

		  item = new JMenuItem("Mirror to Negative");
		  item.addActionListener(new MirrorNegativeListener(curve));
		  popup.add(item);

		  item = new JMenuItem("Invert");
		  item.addActionListener(new InvertListener(curve));
		  popup.add(item);

		  item = new JMenuItem("Increase Amplitude");
		  item.addActionListener(new IncreaseAmplitudeListener(curve));
		  popup.add(item);

      item = new JMenuItem("Decrease Amplitude");
		  item.addActionListener(new ShrinkCurveListener(curve));
		  popup.add(item);

		  item = new JMenuItem("Shift positive");
		  item.addActionListener(new RaiseCurveListener(curve));
		  popup.add(item);

		  item = new JMenuItem("Shift negative");
		  item.addActionListener(new LowerCurveListener(curve));
		  popup.add(item);
		  // The menu opens slightly left of and below the pointer.
		  popup.show(curve, e.getX() - 20, e.getY() + 5);
		}
	}

  /**
   * Turns the pointer x position into a point index 0..16 by the same layout paintComponent uses.
   * A 30 px label strip sits on the left, point 8 is at the centre of the rest, and points are
   * xrange pixels apart.
   */
  private static void select(CurveWidget w, MouseEvent e)
  {
		int xpos = e.getX();
		int ypos = e.getY();
		int xcenter = w.getBounds().width;
		int h = w.getBounds().height;
		xcenter = (xcenter - 30) / 2 + 30;
		int xrange = (w.getBounds().width - 30) / 17;
		// Integer division truncates toward zero, so half a step is subtracted or added by side to
		// round to the nearest point. Width 200 gives xcenter 115 and xrange 10; x 135 gives (20 +
		// 5) / 10 + 8 = 10, and x 95 gives (-20 - 5) / 10 + 8 = 6.
		if ((xpos - xcenter) < 0)
			w.selectedIndex = ((xpos - xcenter) - (xrange / 2)) / xrange + 8;
		else
			w.selectedIndex = ((xpos - xcenter) + (xrange / 2)) / xrange + 8;
		// A press beyond either end point clears the selection (-1), so setValueFromMouse then
		// changes nothing.
		if (w.selectedIndex < 0 || w.selectedIndex >= 17)
			w.selectedIndex = -1;
		w.repaint();
  }
  
}
