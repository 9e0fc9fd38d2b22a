/*
 * Runs a text search over the main message history model and shows its progress. The constructor
 * prepares the model with initForSearch and wires the Search and Stop buttons by action command.
 * Search starts a new thread that calls msm.search with this dialog as the SearchListener. The
 * model then reports back through searchStarted, processing, foundMessage and searchFinished, and
 * Stop calls stopSearch. Closing the dialog when the last reported count is zero restores the
 * model's data and reselects the row that was selected before.
 */
package gjo.ca;

import gjo.message.Message;
import gjo.message.MessageStoreModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SearchDialog extends JDialog implements ActionListener,SearchListener {
	JTable historyTable = null;
	MessageStoreModel msm = null;
	/**
	 * Written only by searchFinished, so it stays 0 if the dialog closes before any search
	 * completes, and the close handler then restores the model.
	 */
	int foundCount = 0;
	/**
	 * -1 means there is no row to reselect on close.
	 */
	int lastSelectedRow = 0;
	private JButton searchButtion = new JButton("Search Now");
	private JButton stopButtion = new JButton("Stop Search");
	JPanel butpan = null;
	JTextField critBox = new JTextField();
	JProgressBar pbar = new JProgressBar();
	private JLabel searchResults = new JLabel("");
	private MessageStoreModel smod = new MessageStoreModel(false);
	private JTable table = new JTable();
	private JScrollPane scroll = new JScrollPane();
	JPanel searchPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	/** Constructor
	 *@param frame owner frame of the dialog
	 *@param msm MessageStoreModel for main history
	 *@param historyTable JTable present in the main display
	 *@param lastSelectedRow row selected in the main history table, or -1
	 */
	public SearchDialog(Frame frame, MessageStoreModel msm, JTable historyTable, int lastSelectedRow) {
		super(frame);
		this.msm = msm;
		this.historyTable = historyTable;
		this.lastSelectedRow = lastSelectedRow;
		setTitle("Message Search");
		// Must run before any search; the close handler undoes it with restoreData when nothing
		// was found.
		msm.initForSearch();
		scroll.getViewport().add(table);
		table.setModel(smod);
		final Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// If a search found, say, 3 messages, restoreData is skipped and the history table
				// keeps the selection that searchFinished set on row 0.
				if(foundCount == 0)
				{
					//clear search and return selected
					//row to previous state
					SearchDialog.this.msm.restoreData();
					// Guarded because setRowSelectionInterval throws IllegalArgumentException for
					// an index outside the table's rows, and -1 always is.
					if (SearchDialog.this.lastSelectedRow != -1)
						SearchDialog.this.historyTable.setRowSelectionInterval(
						SearchDialog.this.lastSelectedRow,
					SearchDialog.this.lastSelectedRow);
				}
				SearchDialog.this.dispose();
			}
		});
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Keeps the box one line high (21) and lets it stretch to 800 wide in the vertical
		// BoxLayout.
		critBox.setPreferredSize(new Dimension (400,21));
		critBox.setMaximumSize(new Dimension (800,21));
		searchButtion.addActionListener(this);
		stopButtion.addActionListener(this);
		searchButtion.setCursor(cursor);
		stopButtion.setCursor(cursor);
		// actionPerformed branches on these strings, and any command other than "search" is
		// handled as Stop.
		searchButtion.setActionCommand("search");
		stopButtion.setActionCommand("stop");
		this.setUpSearchPanel();
	} /*-------------------------------------------------------------------------*/

	/** Method to return the row selected in the main history table
	 * @return A value > -1 if set else -1
	 */
	public int getRowToSelect()
	{
		// Still the value passed to the constructor, even after searchFinished has moved the
		// history selection to row 0.
		return lastSelectedRow;
	} /*-------------------------------------------------------------------------*/

	private void setUpSearchPanel()
	{
		JComponent west = new JPanel();
		Dimension minimumSize = new Dimension(30, 1800);
		west.setMinimumSize(minimumSize);
		getContentPane().add(west, BorderLayout.WEST);
		JComponent east = new JPanel();
		east.setMinimumSize(minimumSize);
		getContentPane().add(east, BorderLayout.EAST);
		final JPanel sTop = new JPanel();
		sTop.setLayout(new BoxLayout(sTop, BoxLayout.Y_AXIS));
		final JPanel temp = new JPanel();
		temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
		JLabel promptLabel = new JLabel("Search for messages containg text: ");
		temp.add(promptLabel);
		temp.add(Box.createHorizontalGlue());
		promptLabel.setHorizontalAlignment(SwingConstants.LEFT);
		sTop.add(temp);
		sTop.add(Box.createVerticalStrut(5));
		sTop.add(critBox);
		sTop.add(Box.createVerticalStrut(10));
		butpan = new JPanel();
		butpan.setMaximumSize(new Dimension(1800, 30));
		butpan.setLayout(new BorderLayout());
		// The search button lives in butpan, which is hidden while a search runs, whereas the stop
		// button sits in pProg and stays visible.
		butpan.add(searchButtion, BorderLayout.EAST);
		sTop.add(butpan);
		sTop.add(Box.createVerticalStrut(10));
		sTop.add(Box.createVerticalGlue());
		final JPanel pProg = new JPanel(new BorderLayout());
		pProg.add(pbar, BorderLayout.SOUTH);
		// Stays hidden until searchStarted is called with displayProgress true.
		pbar.setVisible(false);
		pbar.setPreferredSize(new Dimension(400, 30));
		pProg.add(searchResults, BorderLayout.NORTH);
		pProg.add(stopButtion, BorderLayout.EAST);
		getContentPane().add(pProg, BorderLayout.SOUTH);
		// searchPanel already uses borderLayout1 because jbInit runs before this method in the
		// constructor.
		searchPanel.add(sTop, BorderLayout.CENTER);
	} /*-------------------------------------------------------------------------*/

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("search"))
		{
			// Whitespace-only input is rejected here, and the same trimmed text is what the worker
			// thread passes to search.
			if (critBox.getText().trim().equals(""))
			{
				JOptionPane.showMessageDialog(this, "Please enter text to find", "ContentAssurity",
							JOptionPane.INFORMATION_MESSAGE);
				critBox.requestFocus();
				return;
			}
			searchResults.setText("");
			// The search runs on a new thread, so this handler returns at once and the Stop button
			// can still be clicked.
			Thread t = new Thread()
			{
				public void run()
				{
					critBox.setEnabled(false);
					butpan.setVisible(false);
					msm.search(SearchDialog.this, critBox.getText().trim());
				}
			};
			t.start();
		}
		else
		{
			// Only asks the model to stop; the input box and search button come back only through
			// searchFinished.
			msm.stopSearch();
		}
	} /*-------------------------------------------------------------------------*/

	public void searchStarted(int totalMessages, boolean displayProgress)
	{
		if (displayProgress)
		{
			pbar.setStringPainted(true);
			pbar.setString("Messages found 0");
			pbar.setMinimum(0);
			// The range is the total message count, so processing values map onto it: with 200
			// messages, processing(50) shows the bar a quarter full.
			pbar.setMaximum(totalMessages);
			pbar.setVisible(true);
		}
	} /*-------------------------------------------------------------------------*/

	public void foundMessage(Message msg, int count)
	{
		searchResults.setText("Found " + String.valueOf(count));
	} /*-------------------------------------------------------------------------*/

	public void searchFinished(int foundCount)
	{
		this.foundCount = foundCount;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				pbar.setVisible(false);
				butpan.setVisible(true);
				critBox.setEnabled(true);
			}
		});
		// Selects the first row of the main history table; lastSelectedRow is left unchanged.
		if (foundCount > 0)
		{
			historyTable.setRowSelectionInterval(0, 0);
		}
		searchResults.setText("Found " + String.valueOf(foundCount));
	} /*-------------------------------------------------------------------------*/

	public void processing(int prog)
	{
		pbar.setValue(prog);
		// Replaces the "Messages found 0" text set in searchStarted with the current progress
		// count.
		pbar.setString("Unprotecting content  " + prog);
	} /*-------------------------------------------------------------------------*/

	 class DisplayLabel extends JPanel {
		private JLabel lab = new JLabel();

		public DisplayLabel(String txt)
		{
			lab.setText(txt);
			this.setLayout(new BorderLayout());
			this.add(lab, BorderLayout.WEST);
			this.setMaximumSize(new Dimension(1800, 21));
		} /*-------------------------------------------------------------------------*/

		public void setText(String txt)
		{
			lab.setText(txt);
		}
	} /*-------------------------------------------------------------------------*/
	public static void main(String args[])
	{

	}
	private void jbInit() throws Exception {
		searchPanel.setLayout(borderLayout1);
		this.getContentPane().add(searchPanel, BorderLayout.CENTER);
	}
}
