package gjo.ca;

import gjo.message.Message;

/**
 * Presents a message's signers as the children of a tree node through InfoNodeWrapper. It reads
 * the message's signer vector afresh on each call, so the child count, order and lookups always
 * match that vector, and toString supplies the node label.
 */
public class SignersWrapper implements InfoNodeWrapper {
	private Message m = null;

	/* Constructor
	 *  @param m Message that has the signers
	   */
	  public SignersWrapper(Message m)
	  {
	    this.m = m;
	  }
	    public Object getChild(int index)
	  {
	    return m.getSignerVector().elementAt(index);
	  }
	    public int getChildCount()
	  {
	    return m.getSignerVector().size();
	  }
	    public int getIndexOfChild(Object node)
	  {
	    return m.getSignerVector().indexOf(node);
	  }
	    public String toString()
	  {
	    return "Signers of this content";
	  }
	    public boolean equals(Object o)
	  {
	    // Matches only the wrapped Message itself, never another SignersWrapper.
	    if (o instanceof Message)
	      return m.equals(o);
	    return false;
	  }
}
