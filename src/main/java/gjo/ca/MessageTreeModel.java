package gjo.ca;

import gjo.message.Message;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * MessageTreeModel provides the data model for the JTree that is in the message list panel. It returns data from the
 * list of message objects in the JTree component format.
 * 
 */

public class MessageTreeModel implements TreeModel 
	{
	private MessageRoot root = null;
	private Vector messages = null;
	private Vector listeners = new Vector();
	private JTree tree = null;
	
	/**
	 * The message vector must be non-empty. The first message is told about this model, and
	 * elementAt(0) throws if there are none.
	 */
	public MessageTreeModel(Message sms, JTree tree) 
		{
		messages = sms.getMessageVector();
		root = new MessageRoot(sms.getRootName());
		((Message)messages.elementAt(0)).setMessageTreeModel(this);
		this.tree = tree;
		}

	public void setRoot(String s)
		{
		if(root == null)
			{
			root = new MessageRoot(s);
			}
		else
			{
			root.setName(s);
			}
		}

	public void deleteMessage(TreePath path)
		{
		// Removes the last node on the path from the message list; only message nodes live there.
		messages.remove(path.getLastPathComponent());
		
		// Report the structure change from the root down
		Object[] objs = new Object[1];
		objs[0] = getRoot();
		// Listeners reload the whole tree from the root rather than a single removed row.
		TreeModelEvent tme = new TreeModelEvent(this, objs);
		
		Enumeration e = listeners.elements();
		while(e.hasMoreElements())
			{
			TreeModelListener tml = (TreeModelListener)e.nextElement();
			tml.treeStructureChanged(tme);
			}
		}

	public Object getRoot() 
		{
		return root;
		}

	public Object getChild(Object parent, int index) 
		{
		if(parent instanceof MessageRoot) 				// root instance of MessageRoot (see bottom of class);
			{
			return messages.elementAt(index);
			} 
		else if(parent instanceof Message)				// parent is a Message..
			{
			// With a single child the index is ignored, and whichever group exists is returned.
			if(getChildCount(parent) == 1)				// only one child
				{
				if(((Message)parent).getSignerVector().size() != 0)
					return new SignersWrapper((Message)parent);
				else
					return new EncryptorsWrapper((Message)parent);
				}
			else										// parent is a Message and has two children
				{
				// The order here must match getIndexOfChild: signers at 0, encryptors at 1.
				if(index == 0)
					return new SignersWrapper((Message)parent);
				else
					return new EncryptorsWrapper((Message)parent);
				}	
			}
		else if(parent instanceof InfoNodeWrapper)
			{
			return ((InfoNodeWrapper)parent).getChild(index);
			}	
		else
			{
			throw new RuntimeException("Message tree model error");
			}	
		}
	
	public synchronized int getChildCount(Object parent) 
		{
		if(parent instanceof MessageRoot) 				// root instance of MessageRoot (see bottom of class);
			{
			return messages.size();
			} 
		else if(parent instanceof Message)				// parent is a Message..
			{
			int i = 0;
			Message message = (Message)parent;
			// Counts each non-null, non-empty group, giving 0, 1 or 2.
			if(message.getSignerVector() != null && message.getSignerVector().size() != 0) i++;
			if(message.getEncryptorX509s() != null && message.getEncryptorX509s().size() != 0) i++;
			return i;
			}
		else if(parent instanceof InfoNodeWrapper)
			{
			return ((InfoNodeWrapper)parent).getChildCount();
			}
		else
			{
			throw new RuntimeException("Message Tree Model 2");
			}
		}

	/**
	 * Test for leaf. 
	 */
	public boolean isLeaf(Object node)
		{
		if(node instanceof MessageRoot)					// Is this <b>node</b> instance of MessageRoot.
			{
			return false; // the root is never a leaf
			}
		else if(node instanceof Message)				// a Message is a leaf only without signers or encryptors
			{
			if(getChildCount(node) == 0)
				{
				return true; 
				}
			else 
				{
				return false; 
				}
			}
		else if(node instanceof InfoNodeWrapper)
			{
			if(((InfoNodeWrapper)node).getChildCount() == 0)
				return true;
			else
				return false;
			}
		else
			{
			// Other nodes, such as certificate wrappers, are always leaves.
			return true;
			}
		}
	
	public int getIndexOfChild(Object parent, Object childNode)
		{
		if(parent instanceof MessageRoot) 				// root instance of MessageRoot (see bottom of class);
			{
			return messages.indexOf(childNode);
			} 
		else if(parent instanceof Message)				// parent is a Message..
			{
			Message ms = (Message)parent;
			if(getChildCount(parent) == 1)				// if getChildCount == 1 then there is the only child
				{										// so index is 0
				return 0;
				}
			else										// getChildCount == 2 ie. Signers & Encryptors Wrappers.
				{
				// Anything that is not a SignersWrapper is taken to be the encryptors group.
				if(childNode instanceof SignersWrapper)
					return 0;							// Signers first
				else 
					return 1;							//Encryptors after...
				}	
			}
		else if(parent instanceof InfoNodeWrapper)
			{
			return ((InfoNodeWrapper)parent).getIndexOfChild(childNode);
			}
		else
			{
			throw new RuntimeException("Message tree model error 3");
			}	
		}

	public void valueForPathChanged(TreePath path, Object newValue) 
		{
		// Only the root and Message nodes are editable; any other node is cast to Message below.
		if(path.getLastPathComponent().equals(getRoot()))
			{
			if(newValue.toString().length() < 2) 
				{
				return; 					// root names shorter than two characters are ignored
				}
			((Message)messages.firstElement()).setRootName(this, newValue.toString());
			root.setName(newValue.toString());
			Object[] objs = new Object[1];
			objs[0] = getRoot();
			TreeModelEvent tme = new TreeModelEvent(this, new TreePath(objs));
			for(int i=0;i<listeners.size();i++)
				{
				((TreeModelListener)listeners.elementAt(i)).treeNodesChanged(tme);
				}
			// Editing is switched off after each commit, so every rename needs editing to be
			// enabled again.
			tree.setEditable(false);
			}
		else
			{
			((Message)path.getLastPathComponent()).setName(newValue.toString());
			tree.setEditable(false);	
			}
		}

	public void renameRoot(Object mr, String n) 
		{
		// Renames only the root node and notifies listeners. Unlike valueForPathChanged, it writes
		// nothing to the first message.
		Object[] go = new Object[1];
		go[0] = getRoot();
		root.setName(n);
		TreeModelEvent e = new TreeModelEvent(this, new TreePath(go));
		for(int i=0;i<listeners.size();i++)
			((TreeModelListener)listeners.elementAt(i)).treeNodesChanged(e);
		}
	
	/**
	 * removeTreeModelListener
	 */
	public void removeTreeModelListener(javax.swing.event.TreeModelListener l)
		{
		listeners.remove(l);
		}
	
	public void addTreeModelListener(javax.swing.event.TreeModelListener l)
		{
		listeners.addElement(l);
		}

	public class MessageRoot
		{
		private String rs = null;			// root string contains the information we wish to store
	
		public MessageRoot(String n) 
			{
			rs = n;
			}

		public void setName(String n) 
			{
			rs = n;
			}
	
		public String getName() 
			{
			return rs;
			}
	
		public String toString() 
			{
			return rs;
			}
	
		public boolean equals(Object object2) 
			{
			if (object2 instanceof MessageRoot) // any MessageRoot counts as the root
				return true;
			return false;
			}
   		 }
	
	}
