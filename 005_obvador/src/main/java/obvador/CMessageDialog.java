/*
 * Builds a dialog owned by the given frame. It shows the localized BOOTFILE_MESSAGE beside the
 * sender icon, with a close button handled by DialogCloseListener. All text comes from Messages,
 * so loadLanguage must have run before construction; otherwise the lookups return null.
 */
package obvador;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

public class CMessageDialog extends JDialog
{
  private JPanel buttonPanel;
  private JTextPane messagePane;
  private JLabel iconLabel;
  private JPanel contentPanel;
  private JButton closeButton;

  /**
   * Runs the dialog on its own through MessageDialogLauncher, queued on the Swing event thread.
   */
  public static void main( String[] args )
  {
    SwingUtilities.invokeLater( new MessageDialogLauncher() );
  }

  public CMessageDialog( JFrame frame )
  {
    super( frame );
    initGUI();
  }

  private void initGUI()
  {
    try
    {
      setTitle( Messages.getString( "MESSAGE_INFO_TITLE" ) );
      {
        buttonPanel = new JPanel();
        getContentPane().add( buttonPanel, BorderLayout.SOUTH );
        {
          closeButton = new JButton();
          buttonPanel.add( closeButton );
          // The spaces around the label widen the button, because the panel's default FlowLayout
          // sizes the button to its text.
          closeButton.setText( "        " + Messages.getString( "CLOSE" ) + "         " );
          closeButton.addActionListener( new DialogCloseListener( this ) );
        }
      }
      {
        contentPanel = new JPanel();
        BorderLayout contentPanelLayout = new BorderLayout();
        getContentPane().add( contentPanel, BorderLayout.CENTER );
        contentPanel.setLayout( contentPanelLayout );
        {
          messagePane = new JTextPane();
          contentPanel.add( messagePane, BorderLayout.CENTER );
          messagePane.setText( Messages.getString( "BOOTFILE_MESSAGE" ) );
          // A fixed 348x129 preferred size and 8-pixel margins frame the message, while the icon
          // takes the west edge.
          messagePane.setPreferredSize( new java.awt.Dimension( 348, 129 ) );
          messagePane.setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ) );
          messagePane.setMargin( new java.awt.Insets( 8, 8, 8, 8 ) );
        }
        {
          iconLabel = new JLabel();
          contentPanel.add( iconLabel, BorderLayout.WEST );
          iconLabel.setIcon( new ImageIcon( getClass().getClassLoader().getResource( "obvador/sender.png" ) ) );
        }
      }
      // Called last, this fixes the size at 482x196 instead of packing to the preferred sizes.
      this.setSize( 482, 196 );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }
}
