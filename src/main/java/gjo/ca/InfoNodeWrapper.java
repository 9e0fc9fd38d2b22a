package gjo.ca;

/**
 * A node of the message tree that supplies its own children.
 */
public interface InfoNodeWrapper 
	{
	Object getChild(int index);
	int getChildCount();
	/**
	 * Index of o among this node's children.
	 */
	int getIndexOfChild(Object o);
	}
