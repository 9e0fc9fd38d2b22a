/*
 * Backs a two-column Swing table of stored messages, keeps the list in a file under the user's
 * home directory, and narrows it by text search. Each row in data is a MessageStoreObject observed
 * by this model, so any notification from a row repaints the table. data_back holds the full set
 * while a search has cut data down to the matches. search scans only data_back, so that vector has
 * to be filled first, as initForSearch does; otherwise the table is emptied and nothing is found.
 */
package gjo.message;

import com.pelvelia.gui.common.IconFactory;

import gjo.ca.SearchListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

public class MessageStoreModel extends AbstractTableModel implements Observer {

	File f = new File(System.getProperty("user.home") + "/.pelvelia/ca/cam.store");
	Vector data = new Vector();
	private Vector searchListeners = new Vector(5);
	private Vector data_back = new Vector();

	private static final String[] names = { " ", "Name" };

	private Icon messageIcon = IconFactory.getInstance().getIcon("txt.gif");

	/**
	 * Written by stopSearch, possibly from another thread, and checked before each message in
	 * search.
	 */
	private volatile boolean stop = false;
	/**
	 * Passed to the listener when a search starts; it is true only until the first search ends.
	 */
	private boolean encrypted = true;
	
	
	public MessageStoreModel(boolean load) {
		data = new Vector();

		if (load) {
			f.getParentFile().mkdirs();
			load();
			// Only a loading model registers the save hook, so a model built with false is never
			// written.
			Runtime.getRuntime().addShutdownHook(new SaveStore(this));
		}
	}

	public void update(Observable o, Object arg) {
		fireTableDataChanged();
	}

	private void load() {
		(new Thread() {
			public void run() {

				try {
					try {
						Thread.sleep(100);
					} catch (Exception x) {

					}
					ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
					data = (Vector) ois.readObject();
					if (data == null) {
						data = new Vector();
					}
					Enumeration e = data.elements();
					MessageStoreObject mo;
					while (e.hasMoreElements()) {
						Thread.yield();
						mo = (MessageStoreObject) e.nextElement();
						// Observable is not serializable, so its observer list starts empty after
						// reading and the model registers again; the message is also pointed back
						// at its wrapper.
						mo.reattachToMessage();
						mo.addObserver(MessageStoreModel.this);
					}
					fireTableDataChanged();
				} catch (Exception e) {
					System.out.println(e.getMessage());
					// keep an unreadable store aside, so that saving does not write over it
					if (f.exists()) f.renameTo(new File(f.getPath() + ".bak"));
				}
			}
		}).start();
	}

	static class SaveStore extends Thread {
		private final MessageStoreModel model;

		SaveStore(MessageStoreModel mo) {
			this.model = mo;
		}

		public void run() {
			System.out.println("[Message Store] - Shutdown");
			// Brings search-hidden rows back first, so the file gets the full set and not only the
			// last matches.
			model.restoreData();
			Enumeration e = model.data.elements();
			MessageStoreObject mo;
			while (e.hasMoreElements()) {
				mo = (MessageStoreObject) e.nextElement();
				mo.getMessage().setAllMessagesSafe();
				mo.deleteObservers();
			}
			try {
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(model.f));
				oos.writeObject(model.data);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void initForSearch() {
		// restoreData re-adds hidden rows, then backUpData copies every current row into data_back
		// for search to scan.
		restoreData();
		backUpData();
	}

	public void restoreData() {

		for (int i = 0; i < data_back.size(); i++) {
			System.out.println("Restoring ...");
			addMessage(((MessageStoreObject) data_back.elementAt(i)).getMessage());
		}
	}

	public void backUpData() {
		for (int i = 0; i < data.size(); i++) {
			Object o = data.elementAt(i);
			if (data_back.contains(o)) {
				continue;
			}
			data_back.insertElementAt(o, 0);
		}
	}

	public void cancelSearch() {
		stopSearch();
	}

	public void stopSearch() {
		stop = true;
	}

	public void search(SearchListener l, String sfor) {
		stop = false;
		int size = data.size();
		data.clear();
		fireTableRowsDeleted(0, size);

		int c = 0;
		int matches = 0;

		Enumeration e = data_back.elements();
		l.searchStarted(data_back.size(), encrypted);
		MessageStoreObject mo;
		while (e.hasMoreElements() && !stop) {
			// try and break the search so tht you can go on doing other
			// things
			mo = (MessageStoreObject) e.nextElement();
			c++;
			l.processing(c);
			new MessageChecker(mo.getMessage());
			
			if (containsText(mo.getMessage(), sfor)) {
				matches++;
				l.foundMessage(mo.getMessage(), matches);
				addMessage(mo.getMessage());
			}
		}
		fireTableRowsInserted(0, data.size());
		l.searchFinished(matches);
		encrypted = false;
	}

	private boolean containsText(Message m, String s) {
		// Case-insensitive substring test on the root name, then on each sub-message's UTF-8 plain
		// text and name; for example, the query "Tax" matches a sub-message named "taxes".
		s = s.toLowerCase();

		// search root
		if (m.getRootName().toLowerCase().indexOf(s) != -1) {
			return true;
		}

		Enumeration e = m.getMessageVector().elements();
		Message messages;
		while (e.hasMoreElements()) {
			messages = (Message) e.nextElement();
			if (new String(messages.getPlainText(), StandardCharsets.UTF_8).toLowerCase().indexOf(s) != -1) {
				return true;
			} else if (messages.getName().toLowerCase().indexOf(s) != -1) {
				return true;
			}
		}

		return false;

	}

	public void clearStore() {
		int size = data.size();

		Enumeration e = data.elements();
		while (e.hasMoreElements()) {
			// Only the rows now shown leave data_back, so messages hidden by a search stay there.
			data_back.remove(e.nextElement());
		}
		data.clear();

		fireTableRowsDeleted(0, size);
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	public void addMessage(Message m) {

		MessageStoreObject mo = new MessageStoreObject(m);
		mo.addObserver(this);

		// Rows match on the same Message instance. For a message already listed, the new wrapper
		// is dropped and the old one is reattached, because the constructor pointed the message at
		// the new wrapper. n is then decremented to reverse the constructor's increment for
		// default-named messages.
		if (data.contains(mo)) {
			(((MessageStoreObject) data.get(data.indexOf(mo)))).reattachToMessage();
			(MessageStoreObject.n)--;
		} else {
			data.insertElementAt(mo, 0);
			fireTableDataChanged();
		}

	}

	public void deleteRows(int[] rows) {
		Vector v = new Vector();
		// Rows are gathered before any removal, since removing by index shifts later rows:
		// deleting {0, 1} one at a time would remove rows 0 and 2.
		for (int i = 0; i < rows.length; i++) {
			v.add(data.elementAt(rows[i]));
		}
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			data.remove(o);
			data_back.remove(o);
		}
		fireTableDataChanged();
	}

	private void loadIcons() {
	}

	public String getColumnName(int column) {
		return names[column];
	}

	public int getColumnCount() {
		return names.length;
	}

	public int getIndexOf(Message m) {
		// The search object wraps m without repointing it or touching the name counter; equals
		// then matches on the same Message instance.
		return data.indexOf(MessageStoreObject.getSearchObject(m));
	}

	public Message getMessage(int row) {
		return ((MessageStoreObject) data.elementAt(row)).getMessage();
	}

	public MessageStoreObject getMessageStoreObject(int row) {
		return (MessageStoreObject) data.elementAt(row);
	}

	public Object getValueAt(int row, int column) {

		MessageStoreObject mo = (MessageStoreObject) data.elementAt(row);

		if (column == 0) {
			return messageIcon;
		} else if (column == 1) {
			return mo.getName();
		} else if (column == 2) {
			return mo.getSignersString();
		} else if (column == 3) {
			return mo.getHumanReadableDateAdded();
		} else {
			return "";
		}

	}

	public void setValueAt(Object value, int row, int column) {
		String s = (String) value;
		MessageStoreObject mo = (MessageStoreObject) data.elementAt(row);
		// With the model as sender, the wrapper sends no notification but still renames the
		// message root.
		mo.setName(this, s);
	}

	public int getRowCount() {
		return data.size();
	}

	public Class getColumnClass(int columnIndex) {
		if (columnIndex == 0) {
			return Icon.class;
		} else {
			return String.class;
		}
	}

	public boolean isCellEditable(int row, int column) {
		if (column == 1) {
			return true;
		} else {
			return false;
		}
	}

}
