/*
 * Tabbed-pane UI that reports zero width and height for every tab and for the tab area, so the tab
 * strip takes no space and only the selected page shows. CMainFrame installs it when
 * CMainClass.hideTabs is set, and the frame argument is not kept.
 */
package galrefen;

import java.awt.FontMetrics;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

class HiddenTabsUI extends BasicTabbedPaneUI {

  public HiddenTabsUI(CMainFrame frame)
      {
      }

  protected int calculateTabWidth(int tabPlacement, int tabIndex,
                                    FontMetrics metrics)
      {
        return 0;
      }
      protected int calculateTabHeight(int tabPlacement, int tabIndex,
                                        int fontHeight)
      {
        return 0;
      }
      protected int calculateTabAreaHeight(int tabPlacement, int horizRunCount,
                                            int maxTabHeight)
      {
        return 0;
      }
      protected int calculateTabAreaWidth(int tabPlacement, int vertRunCount,
                                               int maxTabWidth)
      {
        return 0;
      }
}
