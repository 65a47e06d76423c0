package obvador;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Modal dialog that explains the helper and lets the user start the VM or cancel.
 */
public final class HelperDialog extends javax.swing.JDialog 
{
    private JTextPane infoPane;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton startButton;
    private JButton infoButton;
    private JLabel statusLabel;
    
    /**
     * Errors while building are only printed, leaving a partly built dialog.
     */
    public HelperDialog(Frame frame)
    {
    	// Modal, so the constructor returns only after setVisible(true) on this dialog is closed.
    	super(frame, true);
        try
        {
            // Message keys missing from lang.xml yield null titles and labels.
            this.setTitle(Messages.getString("HELPER_TITLE"));
            // Routes the window close button through the overridden dispose.
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            
            // Info Pane    
            infoPane = new JTextPane();
            this.getContentPane().add(infoPane, BorderLayout.CENTER);            
            infoPane.setText(Messages.getString("HELPER_INFO"));
            // pack sizes the pane from its preferred 400 by 100, and the minimum has no effect
            // there; setSize below sets the final width.
            infoPane.setMinimumSize(new java.awt.Dimension(600, 100));
            infoPane.setPreferredSize(new java.awt.Dimension(400, 100));
            infoPane.setBackground(Color.YELLOW);
            
            // pack() runs before the button panel is added and setSize then fixes the dimensions
            // at 600 by 200, so the panel does not widen the dialog.
            this.pack();
            this.setSize(600, 200);            
            // Centering happens before the size can change again; the buttons fit inside the fixed
            // size.
            this.setLocationRelativeTo(null); // center dialog            

            // button Panel
            buttonPanel = new JPanel();
            // JPanel's default FlowLayout places INFO, the spacer, cancel and start left to right
            // in the order added, and wraps to a new row if they exceed the width.
            this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            
            // Info Button
            infoButton = new JButton();
            buttonPanel.add(infoButton);
            infoButton.setText("INFO"); 
            infoButton.setPreferredSize(new java.awt.Dimension(100, 30));
            infoButton.addActionListener(new OpenHelpPageListener(this));
            
            // Status Label
            statusLabel = new JLabel();
            buttonPanel.add(statusLabel);                       
            // Blank text reserves horizontal space between the INFO button and the other buttons.
            statusLabel.setText("                                  ");
            
            // cancel Button
            cancelButton = new JButton();
            buttonPanel.add(cancelButton);
            cancelButton.setText(Messages.getString("CANCEL")); 
            cancelButton.setPreferredSize(new java.awt.Dimension(100, 30));
            cancelButton.addActionListener(new CancelAction(this));
            
            // start Button
            startButton = new JButton();
            buttonPanel.add(startButton);
            startButton.setText(Messages.getString("START")); 
            startButton.setPreferredSize(new java.awt.Dimension(100, 30));                        
            startButton.addActionListener(new StartAction(this));
        }
        catch (Exception e) 
        {            
            e.printStackTrace();
        }
    }

    /**
     * Every way of closing the dialog, including the window close button, clears the helper
     * checkbox.
     */
    public final void dispose()
    {
        // StartAction sets the checkbox state before disposing, and this call resets it
        // afterwards.
        ControlFrame.win10HelperBox.setSelected(false);
        super.dispose();
    }        
}
