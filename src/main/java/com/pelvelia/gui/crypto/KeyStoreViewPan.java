/*
 * Shows the key sets from a vector in a single-selection table, with a toolbar and a description
 * label above it and a spacer panel below it, and opens a certificate dialog for the selected row.
 * The constructor wires the table model, the selection listener and the mouse listener, then
 * builds the popup, the toolbar and the bottom panel before laying them out, so the toolbar exists
 * by the time selection events reach valueChanged. Double-clicks, the popup's View item and the
 * toolbar's View button all lead to showKeySet. It reads the selected row again on the event queue
 * and finds the owning window to parent the dialog.
 */
package com.pelvelia.gui.crypto;

import com.pelvelia.crypto.KeySet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *	<pre>
 * Class hierarchy:
 *
 * KeyStoreViewPan.java - View KeyStore
 *
 *
 * Graphical layout:
 * A summmary table that show all keys contained in the KeyStore
 *
 *
 * </pre>
 */

public class KeyStoreViewPan extends JPanel implements ListSelectionListener, ActionListener {


	BorderLayout borderLayout = new BorderLayout();

	JScrollPane tableScroll = new JScrollPane();

	/**
	 * Its model is a KeyStoreTableModel built from the constructor's vector; showKeySet casts the
	 * model back to that type to fetch a row's KeySet.
	 */
	JTable table = new JTable();

	/**
	 * Opened by TableMouseListener on a popup trigger over a selected row; its View item shares
	 * actionPerformed with the toolbar buttons.
	 */
	JPopupMenu popup = new JPopupMenu();

	JPanel usePan = new JPanel();

	JPanel toolPan = new JPanel();

	JPanel toolHolder = new JPanel();

	/**
	 * Assigned in the constructor before creatToolPanel runs, because that method copies it into
	 * the description label.
	 */
	String descriptionMessage  = null;

	public KeyStoreViewPan (Vector ksInfoV , String descriptionMessage, ImageIcon moreIcon  ) {
		this.descriptionMessage = descriptionMessage;
		setDoubleBuffered(true);  
		table.setModel( new KeyStoreTableModel(ksInfoV));
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(this); 
		TableMouseListener mouseListener =new TableMouseListener(this);
		table.addMouseListener(mouseListener);
		createPopup();
		creatToolPanel(moreIcon);
		creatUsePanel();
		this.setLayout(borderLayout);
		tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		this.add( tableScroll, BorderLayout.CENTER);
		this.add(usePan, BorderLayout.SOUTH);
		this.add(toolHolder, BorderLayout.NORTH);
		tableScroll.getViewport().add(table, null);

	}

	/**
	 * Each item's action command matches its label except Cancel, whose command matches no branch
	 * in actionPerformed, so choosing it only closes the menu; Export and Delete are added
	 * disabled.
	 */
	private void createPopup(){
		JMenuItem vi = new JMenuItem("View KeySet");
		vi.setActionCommand("View KeySet");
		vi.addActionListener(this);
		popup.add(vi);	
		JMenuItem im = new JMenuItem("Export KeySet");
		im.setActionCommand("Export KeySet");
		im.addActionListener(this);
		popup.add(im);
		im.setEnabled(false);
		JMenuItem dl = new JMenuItem("Delete KeySet");
		dl.setActionCommand("Delete KeySet");
		dl.addActionListener(this);
		popup.add(dl);
		dl.setEnabled(false);
		JMenuItem c = new JMenuItem("Cancel");
		c.setActionCommand("cancelpop");
		c.addActionListener(this);
		popup.add(c);

	}
	/**
	 * Stacks the button row above the description row. Child order in toolPan matters: index 0 is
	 * the leading rigid area, so the View button is index 1, which valueChanged toggles, and
	 * inserting a component before it would shift that index. Buttons get no explicit action
	 * command, so each sends its label text.
	 */
	private void creatToolPanel(ImageIcon moreIcon){

		toolHolder.setLayout(new BoxLayout(toolHolder, BoxLayout.Y_AXIS));
		JPanel desP = new JPanel();
		desP.setLayout( new BoxLayout(desP, BoxLayout.X_AXIS));
		JLabel desL = new JLabel();
		desL.setIcon(moreIcon);
		desL.setText(descriptionMessage );
		desL.setForeground(Color.black);
		desP.add(Box.createRigidArea(new Dimension(10,44)));
		desP.add(desL);
		desP.add(Box.createHorizontalGlue());
		toolHolder.add(toolPan);
		toolHolder.add(desP);
		toolPan.setLayout(new BoxLayout(toolPan,BoxLayout.X_AXIS));
		toolPan.add(Box.createRigidArea(new Dimension(30,46)));
		JButton vi = new JButton("View KeySet");
		vi.addActionListener(this);
		vi.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		vi.setEnabled(false);
		toolPan.add(vi);
		toolPan.add(Box.createHorizontalGlue());
		JButton im = new JButton("Import KeySet");
		im.addActionListener(this);
		im.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		toolPan.add(im);
		toolPan.add(Box.createHorizontalGlue());
		JButton ex = new JButton("Export KeySet");
		ex.addActionListener(this);
		ex.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		ex.setEnabled(false);
		toolPan.add(ex);
		toolPan.add(Box.createHorizontalGlue());
		JButton dl = new JButton("Delete KeySet");
		dl.addActionListener(this);
		dl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		dl.setEnabled(false);
		toolPan.add(dl);
		toolPan.add(Box.createHorizontalGlue());
		toolPan.add(Box.createRigidArea(new Dimension(30,40)));

	}

	private void creatUsePanel(){
		usePan.setLayout(new BoxLayout(usePan,BoxLayout.X_AXIS));
		usePan.add( Box.createRigidArea( new Dimension(30, 100)));
	}
	/**
	 * Row last handled by valueChanged, starting at -1 to match an empty selection so that
	 * repeated events for the same row are skipped.
	 */
	private int sr=-1; 
	/**
	 * Enables the View button when a row is selected and disables it when the selection is
	 * cleared; for example, selecting row 3 gives x=3 and enables it, while clearing the selection
	 * gives -1 and disables it.
	 */
	public void valueChanged(ListSelectionEvent e){
		int x = table.getSelectedRow();
		if (x==sr) return; 
		// component 1 is the "View KeySet" button
		if ( x < 0 ) { 
			toolPan.getComponent(1).setEnabled(false); 
		}
		else {
			toolPan.getComponent(1).setEnabled(true);
		}

		sr=x; 
	} 

	/**
	 * Checks the selection first so that nothing is queued with no row, then defers the dialog to
	 * the event queue, where the row is read again and passed to the model to get its KeySet. The
	 * dialog constructor is chosen by the owner's type, so the dialog is parented to the enclosing
	 * dialog or frame.
	 */
	public void showKeySet() { 
		if (  table.getSelectedRow() < 0 )
			return; 
		SwingUtilities.invokeLater( new Runnable () { 
			public void run() { 
				int row = table.getSelectedRow();
				KeySet ks = ((KeyStoreTableModel)table.getModel()).getKeySet(row);

				JDialog kv=null;
				Container fr = getOwnerFrame();				
				if (fr instanceof javax.swing.JDialog  ) 	
					new CertificateDialog( (javax.swing.JDialog)fr,	ks,	ks.getKeyStore());
				else
					new CertificateDialog((javax.swing.JFrame)fr,	ks,	ks.getKeyStore());
			} 
		});

	} 
	/**
	 * Walks up the parent chain and returns the first Window ancestor (JDialog and JFrame are both
	 * Windows), or null when the panel is not inside a window.
	 */
	final Container getOwnerFrame () {
		Container owner = this.getParent();
		for ( ; owner!=null; owner = owner.getParent()) 
			if (owner instanceof JDialog 
					|| owner instanceof JFrame
					|| owner instanceof Window )
				return owner; 
		return null; 
	} 

	/**
	 * The View popup item and the View toolbar button both send View KeySet and open the selected
	 * key set; any other command falls through with no effect.
	 */
	public void actionPerformed(ActionEvent e){
		if (e.getActionCommand().equals("view") ) 
			showKeySet(); 
		else if (e.getActionCommand().equals("View KeySet") ) 
			showKeySet(); 
		else { if (e.getActionCommand().equals("Export KeySet") ||
				e.getActionCommand().equals("Export KeySet") ||
				e.getActionCommand().equals("Import KeySet") )
			;
		}
	}
	private void importKeySet(){
		JFileChooser fc =new JFileChooser(new File(System.getProperty("java.home")));

	}
	/**
	 * Keeps the panel so it can reach its table, popup and showKeySet.
	 */
	static class TableMouseListener extends MouseAdapter { 
		private final KeyStoreViewPan pan; 
		TableMouseListener ( KeyStoreViewPan pan ) { 
			this.pan = pan; 
		} 
		/**
		 * Single clicks only change the selection; a second click opens the key set, but only when
		 * a row is selected.
		 */
		public void mouseClicked( MouseEvent e) {
			if (e.getClickCount() < 2 ) 
				return; 
			if (pan.table.getSelectedRow() < 0 )
				return;
			pan.showKeySet(); 
		} 
		public void mouseReleased(MouseEvent e){
			showPopup(e);
		}


		/**
		 * The popup appears only on the platform's popup trigger and only when a row is selected,
		 * placed at the click point relative to the clicked component.
		 */
		private void showPopup(MouseEvent e){
			if (e.isPopupTrigger()){
				if ( pan.table.getSelectedRow() < 0 )
					return; 
				pan.popup.show(e.getComponent(),  e.getX(), e.getY());
			}

		}


	}
}
