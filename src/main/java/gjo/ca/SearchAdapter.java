package gjo.ca;

import gjo.message.Message;

/** This class provides default implementation of the
 *  SearchListener interface
 */

public class SearchAdapter implements SearchListener {
	/**
	 * Empty bodies let a subclass override only the callbacks it needs.
	 */
	public void processing(int num){};
	public void foundMessage(Message msg, int count){};
	public void searchStarted(int totalMessages, boolean displayProgress){};
	public void searchFinished(int foundCount){};
}
