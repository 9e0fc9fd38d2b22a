/*
 * Callbacks a message search uses to report its start, progress, each match and its finish.
 */
package gjo.ca;

import gjo.message.Message;

public interface SearchListener 
{
	void processing(int progress);
	void foundMessage(Message m, int count);
	void searchStarted(int totalMessages, boolean showProgress);
	void searchFinished(int count);
}
