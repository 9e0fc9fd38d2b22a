package gjo.message;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observable;

public class MessageStoreObject extends Observable implements Serializable {

	/**
	 * Message Store Object - essentially serves as a wrapper for a message so
	 * that message can be displayed and recognised in a Store modue. Mainly for
	 * display purposes.
	 */

	private static final long serialVersionUID = 1001L;

	private String name = null;
	private Message m = null;

	private Date added = null;
	private String dateAdded = null;

	/**
	 * Counter for default names, shared by all instances. Being static, it is not serialised with
	 * the store.
	 */
	public static int n = 0;
	
	public String signers = " - ";
	public String recips = " - ";

	/**
	 * getSearchObject <br>
	 * Get a message store object for search purposes
	 */
	public static MessageStoreObject getSearchObject(Message m) {
		return new MessageStoreObject(m, true);
	}

	/**
	 * Constructor - private search constructor
	 */
	private MessageStoreObject(Message m, boolean b) {
		this.m = m;
	}

	/**
	 * Constructor for full obj
	 */
	public MessageStoreObject(Message m) {
		this.m = m;
		this.m.setMessageStoreObject(this);
		added = new Date();
		// Messages with the default root name are numbered; the third one becomes "ContentAssurity
		// Content 3".
		if (m.getRootName().equals(Message.DEFAULT_ROOT_NAME)) {
			name = "ContentAssurity Content " + ++n;
		} else {
			name = m.getRootName();
		}
		rebuildInfo();
	}

	public void rebuildInfo() {
		StringBuffer b = new StringBuffer();
		Signer s[] = m.getSigners();
		for (int i = 0; i < s.length; i++) {
			b.append(s[i].getAlias() + ", ");
		}

		// get rid of the trailing comma
		if (!b.toString().equals("")) {
			b.deleteCharAt(b.length() - 2);
			signers = b.toString();
		}

		// create date format for the date added
		DateFormat df;
		DateFormat tf;
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
		gc.setTime(added);
		// A formatting failure is swallowed and leaves dateAdded as it was, which is null on first
		// build.
		try {
			df = DateFormat.getDateInstance(DateFormat.LONG);
			String calDate = df.format(gc.getTime());
			tf = DateFormat.getTimeInstance(DateFormat.LONG);
			calDate += " - " + tf.format(gc.getTime());
			System.out.println(calDate);
			dateAdded = calDate;
		} catch (Exception e) {
		}
	}

	public void messageChanged() {
		rebuildInfo();
		setChanged();
		notifyObservers();
	}

	public void reattachToMessage() {
		m.setMessageStoreObject(this);
	}

	public void setMessageObjectSafe() {
		m.setAllMessagesSafe();
	}

	public Message getMessage() {
		return m;
	}

	public void setName(Object sender, String name) {
		
		System.out.println("Setting name in a mso to : " + name);
		this.name = name;
		// if we come from a message send a notification to the observing tables
		if (sender instanceof Message) {
			System.out.println("Notifying of a name change");
			this.setChanged();
			this.notifyObservers();
		}
		m.setRootName(this, name);
	}

	public Date getDateAdded() {
		return added;
	}

	public String getHumanReadableDateAdded() {
		return dateAdded;
	}

	public String getSignersString() {
		return signers;
	}

	public String getName() {
		return name;
	}

	/**
	 * Two wrappers are equal only when they wrap the same Message instance. The model's contains,
	 * indexOf and remove rely on this.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof MessageStoreObject)) {
			return false;
		}
		if ((((MessageStoreObject) o).getMessage() == m) ) {
			return true;
		} else {
			return false;
		}
	}
}
