/*
 * Shows an event log as a table with a timeline strip above it, and runs a request, wait and
 * display cycle. A button press calls requestRecent or requestAll, which clear the model, write a
 * command value to the SP_MI_COMMAND parameter and swap the table for a wait label. Each
 * AdjustmentParameter that reaches handleMessage adds an entry, recomputes timeline positions and
 * resets the idle counter. Once onTick has counted past 10 ticks with no new message, the buttons
 * and table come back and the last row is selected.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

import net.n3.nanoxml.IXMLElement;

public class EventLogDialog extends JDialog implements MessageHandler
{
	private JScrollPane scrollPane = new JScrollPane();
	private JPanel buttonPanel = new JPanel();
	private JButton closeButton = new JButton();
	private JButton loadButton = new JButton();
	JTable table = new JTable();
	private EntryTableModel model = new EntryTableModel(this);
	IXMLElement xmlDocument = null;
	Vector entries = new Vector();
	private JButton saveButton = new JButton();
	/**
	 * Taken from the shared WidgetParameter counter, so each dialog gets its own id; it tags the
	 * ST_LOGFILE binding and outgoing commands, and dispose removes bindings by it.
	 */
	private int instanceId = ++WidgetParameter.idCounter;
	private JButton getAllButton = new JButton();
	private JLabel label1 = new JLabel(LocalizedText.translateKey("Wait"));
	/**
	 * Ticks since the last message or request; past 10 (about 1.1 s at the timer's 100 ms) the
	 * transfer counts as finished.
	 */
	private int counter = 0;
	StatusTimeline graph = new StatusTimeline();
	/**
	 * Set by handleMessage so that the next idle tick selects and shows the last row.
	 */
	private boolean scrollToLast = false;
	Timer timer;

	public EventLogDialog(JFrame frame)
	{
		super(frame);
		try
		{
			closeButton.setIcon(new ImageIcon(EventLogDialog.class.getResource("OK.gif")));
			closeButton.setText(LocalizedText.translateKey("Close"));
			closeButton.addActionListener(new EventLogCloseListener(this));
			loadButton.setIcon(new ImageIcon(EventLogDialog.class.getResource("loadFile.gif")));
			loadButton.setText(LocalizedText.translateKey("Get 100 Entries"));
			loadButton.addActionListener(new EventLogRefreshListener(this));
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			this.setTitle(LocalizedText.translateKey("Event Log"));
			saveButton.setIcon(new ImageIcon(EventLogDialog.class.getResource("saveFile.gif")));
			saveButton.setText(LocalizedText.translateKey("Save Log"));
			saveButton.addActionListener(new SaveLogListener(this));
			getAllButton.setIcon(new ImageIcon(EventLogDialog.class.getResource("openFile.png")));
			getAllButton.setText(LocalizedText.translateKey("Get All Entries"));
			getAllButton.addActionListener(new GetAllListener(this));
			
			label1.setBackground(UIManager.getColor("window"));
			label1.setOpaque(true);
			label1.setRequestFocusEnabled(true);
			label1.setHorizontalAlignment(SwingConstants.CENTER);
			label1.setHorizontalTextPosition(SwingConstants.CENTER);
			label1.setIcon(new ImageIcon(EventLogDialog.class.getResource("waiticon.gif")));
			label1.setText(LocalizedText.translateKey("Read Data"));
			label1.setVerticalTextPosition(3);

			graph.setBorder(BorderFactory.createLoweredBevelBorder());
			graph.setMinimumSize(new Dimension(34, 50));
			graph.setPreferredSize(new Dimension(34, 50));
			graph.setText("jLabel1");

			buttonPanel.add(getAllButton, null);
			buttonPanel.add(loadButton, null);
			buttonPanel.add(saveButton, null);
			this.getContentPane().add(scrollPane, BorderLayout.CENTER);
			this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.add(closeButton, null);
			this.getContentPane().add(graph, BorderLayout.NORTH);
			scrollPane.getViewport().add(table, null);
			table.setModel(model);			
			table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			table.getSelectionModel().addListSelectionListener(new EventLogSelectionListener(this));
			// Read from errors.xml in the working directory and handed to the timeline, which
			// matches its children to entries by their Code attribute.
			xmlDocument = util.xml.Message.read(new File("errors.xml"));
			
			// Indexes 0 to 3 require the model to report at least four columns.
			table.getColumnModel().getColumn(0).setPreferredWidth(20);
			table.getColumnModel().getColumn(0).setMaxWidth(20);
			table.getColumnModel().getColumn(1).setPreferredWidth(60);
			table.getColumnModel().getColumn(2).setPreferredWidth(60);
			table.getColumnModel().getColumn(3).setPreferredWidth(450);

			// Without an ST_LOGFILE parameter no binding is added, so log values cannot reach
			// handleMessage through it.
			Parameter firstParam = Parameter.findByName("ST_LOGFILE");
			if (firstParam != null)
			{
				firstParam.addBinding(this, instanceId);
			}
			
			table.setDefaultRenderer(String.class, new EntryRenderer(this));
			
			// Created last, after the table, model and binding are set up.
			timer = new Timer(100, new RefreshTimerListener(this));
			timer.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void dispose()
	{
		// Drops the ST_LOGFILE binding and stops the timer before disposal so no further messages
		// or ticks reach this dialog.
		Parameter.removeBindings(instanceId);
		timer.stop();
		super.dispose();
	}

	final void requestRecent()
	{
		model.reset();
		Parameter firstParam = Parameter.findByName("SP_MI_COMMAND");
		// Sends 0x3F as a new SP_MI_COMMAND value tagged with this dialog's instanceId; requestAll
		// differs only in sending 0x40.
		firstParam.updateValue(new AdjustmentParameter(instanceId, firstParam.id, (double)0x3F));
		counter = 0;
		// Buttons stay disabled and the wait label replaces the table until onTick sees the
		// counter pass 10.
		loadButton.setEnabled(false);
		getAllButton.setEnabled(false);
		saveButton.setEnabled(false);
		scrollPane.getViewport().remove(table);
		scrollPane.getViewport().add(label1, null);
	}

	/**
	 * Runs once per received value and recomputes every entry's positions from the start.
	 */
	public final void handleMessage(AdjustmentParameter param)
	{
        model.addEntry(param.getValueRounded());

        // recompute the timeline positions of all entries
        int relativePosition = 0;
        int position = 0;
        // Durations 5, 3 (code 14) and 4 give positions 5, 8 and 12 and relative positions 5, 0
        // and 4.
        for (int i = 0; i < entries.size(); i++)
        {
        	EventLogEntry entry = (EventLogEntry) entries.get(i);
        	relativePosition += entry.duration;
        	position += entry.duration;
        	// codes 14, 1 and 2 restart the relative time
        	if (entry.code == 14 || entry.code == 1 || entry.code == 2)
        	{
        		relativePosition = 0;
        	}
        	entry.relativePosition = relativePosition;
        	entry.position = position;
        }
        // The graph shares this same vector, so the selection listener and paint see the new
        // positions.
        graph.entries = entries;
        graph.xmlDocument = xmlDocument;
        graph.repaint();

        model.fireTableDataChanged();
        int lastIndex = model.getRowCount() - 1;
        table.revalidate();
        table.scrollRectToVisible(table.getCellRect(lastIndex, lastIndex, true));
    	table.repaint();
    	scrollToLast = true;
		// Zeroing the counter keeps the wait label up while values keep arriving.
		counter = 0;
	}

	final void requestAll()
	{
		model.reset();
		Parameter firstParam = Parameter.findByName("SP_MI_COMMAND");
		firstParam.updateValue(new AdjustmentParameter(instanceId, firstParam.id, (double)0x40));
		counter = 0;
		loadButton.setEnabled(false);
		getAllButton.setEnabled(false);
		saveButton.setEnabled(false);
		scrollPane.getViewport().remove(table);
		scrollPane.getViewport().add(label1, null);
	}

	/**
	 * Past 10 the table is restored on every tick; selecting the last row happens only while
	 * scrollToLast is set.
	 */
	final void onTick()
	{
		counter++;
		
		if (counter > 10)
		{
			loadButton.setEnabled(true);
			getAllButton.setEnabled(true);
			saveButton.setEnabled(true);
			scrollPane.getViewport().remove(label1);
			scrollPane.getViewport().add(table, null);
			int lastRow = table.getRowCount() - 1;
			
			// Needs at least two rows; with one row scrollToLast stays set.
			if (lastRow > 0)
			{
				if (scrollToLast == true)
				{
					table.setRowSelectionInterval(lastRow, lastRow);
					table.scrollRectToVisible(table.getCellRect(lastRow, lastRow, true));
					table.repaint();
					this.repaint();
				}
			
				scrollToLast = false;
			}
		}
	}
}
