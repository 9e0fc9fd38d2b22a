/*
 * Wraps one KeySet being imported with its table state: a message accumulated from the checks,
 * fail and import flags, an icon, and a key-exists mark. The constructor keeps the sender's
 * original notes and starts an "Imported: <long date>" line. `setNotes` and `sealNotes` build the
 * KeySet's final notes from these parts. `setUserNotes` stores the user's own text and blocks
 * `sealNotes` from replacing it. `setFail` and `setImportFlag` together decide whether the row can
 * be chosen.
 */
package com.pelvelia.gui.manager;

import com.pelvelia.crypto.ImportReader;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.gui.common.IconFactory;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.Icon;

public class ImportWrapper {
	private KeySet ks = null;
	private String msg = null;
	private boolean impFlag = false;
	private boolean fail = false;
	private Icon icon = null;
	private int importType = -1;
	private String senderMessage = null;
	private boolean keyExists = false;
	private boolean userSeal = false;
	
	private StringBuffer autoMsg = new StringBuffer();
	
	public ImportWrapper(KeySet keyset) {
		ks = keyset;
		senderMessage = ks.getNotes();
		String time = DateFormat.getDateInstance(DateFormat.LONG).format(new Date());
		autoMsg.append("Imported: "+time+"\n");
	}
	
	public void setImportType(int val) {
		importType = val;
	}
	
	/**
	 * Puts only the accumulated check message into the notes; `msg` is still null if
	 * `addToMessage` was never called.
	 */
	public void setImportFails() {
		ks.setNotes(msg);
	}

	public KeySet getKeySet() {
		return ks;
	}

	public void setIcon(Icon i) {
		icon = i;
	}

	public Icon getIcon() {
		// A failed row always shows the error icon, whatever `setIcon` stored.
		if(isFail()) return IconFactory.getInstance().getIcon("16error.gif");
		return icon;
	}

	public void addToMessage(String msg) {
		if(this.msg == null) this.msg = msg;
		// The first call stores the text and then returns here, because the text contains itself;
		// any later text that is already a substring is skipped. E.g. "A", then "B", then "A"
		// gives "A\nB".
		if(this.msg.indexOf(msg) != -1) return;
		this.msg += "\n"+msg;
	}

	public void setNotes() {
		StringBuffer senderNotes = new StringBuffer();
		// `senderMessage` comes from the KeySet's notes and must be non-null for this `equals`
		// call.
		if(!senderMessage.equals("")) {
			senderNotes.append("Sender's Notes\n");
			senderNotes.append("==============\n\n");
			senderNotes.append(senderMessage+"\n\n");
		}
		// A failed row gets its message plus a cannot-import line; a row whose key already exists
		// gets only its message; any other row gets the message, the import stamp and the sender's
		// notes.
		if(isFail()) {
			ks.setNotes(msg+"\n\nCannot import this key: "+ks.getAlias());
			return;
		}
		if(keyExists) {
			ks.setNotes(msg);
			return;
		}
		ks.setNotes(msg+"\n\n"+autoMsg.toString()+senderNotes.toString());
	}
	
	public void setUserNotes(String notes) {
		ks.setNotes(notes);
		userSeal = true;
	}
	
	public void sealNotes() {
		// Notes set by the user are final; otherwise they are rebuilt from the sender's notes and
		// the import stamp only, leaving out the check message.
		if(userSeal) return;
		StringBuffer sb = new StringBuffer();
		if(!senderMessage.equals("")) {
			sb.append("\nSender's Notes\n");
			sb.append("==============\n\n");
			sb.append(senderMessage+"\n\n");
		}
		sb.append(autoMsg.toString());
		ks.setNotes(sb.toString());
	}
	
	public void setFail(boolean flag) {
		fail = flag;
		// Failing a row also clears its import flag, and clearing the failure sets the flag again.
		impFlag = !flag;
	}
	
	public boolean isFail() {
		return fail;
	}
	
	public boolean isChain() {
		if(importType == ImportReader.ARTIC_TYPE_CHAIN) return true;
		if(importType == ImportReader.CHAIN_TYPE) return true;
		return false;
	}
	
	public boolean getImportFlag() {
		return impFlag;
	}
	
	public boolean setImportFlag(boolean flag) {
		// Returns false without changing anything for failed rows or keys that already exist;
		// callers count the true results.
		if(fail) return false;
		if(keyExists) return false;
		impFlag = flag;
		return true;
	}
	
	public void setKeyExists() {
		keyExists = true;
	}
	
	public boolean keyExists() {
		return keyExists;
	}
}
