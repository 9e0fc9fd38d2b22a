/*
 * Action labelled "by type": firing it queues a TypeSortRefresher, which puts the inner TypeSorter
 * on the selected node's parent folder.
 */
package com.pelvelia.gui.fa.action;

import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.filechooser.FileTree;

import java.awt.event.ActionEvent;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class ArrangeByTypeAction extends AbstractAction {
	FileTree tree = null;
	  public ArrangeByTypeAction(FileTree tree) {
		    super("by type", IconFactory.getInstance().getIcon("Edit16.gif"));
		    this.tree = tree;

		  }
	


	  public void actionPerformed(ActionEvent ae) {
		  SwingUtilities.invokeLater(new TypeSortRefresher(this));
	  }

	  /**
	   * Compares the toString() text from the last dot on: "b.doc" against "a.txt" compares ".doc"
	   * with ".txt", so b.doc comes first; text without a dot is compared whole, and equal
	   * extensions give 0.
	   */
	  class TypeSorter implements Comparator
	  {
	    public int compare(Object o1, Object o2)
	    { String s1 = o1.toString();
	      String s2 = o2.toString();
	      int p1 = s1.lastIndexOf('.');
	      if(p1 != -1 && p1 != s1.length())
	      { s1 = s1.substring(p1,s1.length());
	      }
	      int p2 = s2.lastIndexOf('.');
	      if(p2 != -1 && p2 != s2.length())
	      { s2 = s2.substring(p2,s2.length());
	      }
	      return s1.compareTo(s2);
	    }
	  }

	}
