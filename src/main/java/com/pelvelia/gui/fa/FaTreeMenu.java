/*
 * Builds the file actions for a FileTree and keeps their enabled state current, in two forms: menu
 * items in a given file menu and an Actions menu, and a right-click popup. The constructor creates
 * each action twice, one wrapped in a JMenuItem in the items table and one in the actions table
 * for the popup, under the same key. When either menu opens, menuSelected disables every item and
 * re-enables those that fit the first visible selected node. The mouse listener instead rebuilds
 * the popup for the selected node under the pointer.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.gui.fa.action.ArrangeByAlphaAction;
import com.pelvelia.gui.fa.action.ArrangeByTypeAction;
import com.pelvelia.gui.fa.action.OpenAction;
import com.pelvelia.gui.fa.action.ProtectAction;
import com.pelvelia.gui.fa.action.RenameAction;
import com.pelvelia.gui.fa.action.SearchAction;
import com.pelvelia.gui.fa.action.SelectFilesAction;
import com.pelvelia.gui.fa.action.SendFileAction;
import com.pelvelia.gui.fa.action.WipeAction;
import com.pelvelia.gui.filechooser.FileInfo;
import com.pelvelia.gui.filechooser.FileTree;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.TreePath;

public class FaTreeMenu implements MenuListener {

	private FileTree tree = null;
	private JPopupMenu pop = new JPopupMenu();
	/**
	 * Gates only the popup; the menu items are still updated whenever a menu opens.
	 */
	private boolean enabled = true;
	/**
	 * Key to Action for the popup, except "arrange", which holds a JMenu; items holds the menu-bar
	 * twins under the same keys.
	 */
	private Hashtable actions = new Hashtable();

	private JMenu actionMenu = new JMenu("Actions");
	private Hashtable items = new Hashtable();

	private JMenu fileMenu = null;

	public FaTreeMenu(FileTree tree, JMenu fileMenu) {

		this.fileMenu = fileMenu;

		this.tree = tree;
		this.tree.addMouseListener(new TreeMouseListener());

		JMenuItem item = null;

		item = new JMenuItem(new SearchAction(tree));

		item.setEnabled(false);
		actions.put("search", new SearchAction(tree));
		items.put("search", item);
		this.fileMenu.add(item);
		JMenuItem select = null;

		item = new JMenuItem(new OpenAction(tree));

		actions.put("open", new OpenAction(tree));
		items.put("open", item);
		item.setEnabled(false);
		this.fileMenu.add(item);

		select = new JMenuItem(new SelectFilesAction(tree));
		select.setEnabled(false);
		actions.put("select", new SelectFilesAction(tree));
		items.put("select", select);
		this.fileMenu.add(select);

		item = new JMenuItem(new ProtectAction(tree));
		actions.put("protect", new ProtectAction(tree));
		item.setEnabled(false);
		items.put("protect", item);

		// Protect, send and wipe go into the Actions menu, which the caller places through
		// getActionmenu. Open, search, select, rename and arrange go into the file menu.
		actionMenu.add(item);

		item = new JMenuItem(new SendFileAction(tree));
		actions.put("sendfiles", new SendFileAction(tree));
		items.put("sendfiles", item);

		actionMenu.add(item);

		item.setEnabled(false);

		item = new JMenuItem(new WipeAction(tree));
		actions.put("wipe", new WipeAction(tree));
		items.put("wipe", item);

		actionMenu.add(item);

		item.setEnabled(false);

		item = new JMenuItem(new RenameAction(tree));
		item.setEnabled(false);
		actions.put("rename", new RenameAction(tree));
		items.put("rename", item);

		this.fileMenu.add(item);

		item.setEnabled(false);

		// Separate menus for the popup and the file menu, since a Swing component can have only one parent
		JMenu arrangeMenu = new JMenu("Arrange Icons");
		arrangeMenu.add(new ArrangeByTypeAction(tree));
		arrangeMenu.add(new ArrangeByAlphaAction(tree));

		actions.put("arrange", arrangeMenu);

		item.setEnabled(false);
		JMenu arrange = new JMenu("Arrange Icons");
		arrange.add(new ArrangeByTypeAction(tree));
		arrange.add(new ArrangeByAlphaAction(tree));

		item.setEnabled(false);
		items.put("arrange", arrange);

		this.fileMenu.addSeparator();
		this.fileMenu.add(arrange);
		// Both menus recompute their item states every time they are opened.
		this.fileMenu.addMenuListener(this);

		actionMenu.addMenuListener(this);
		// Every item starts disabled until a menu opens and setMenuState runs.
		arrange.setEnabled(false);

		actionMenu.setMnemonic('a');
	}

	public void menuCanceled(MenuEvent e) {

	}

	public void menuDeselected(MenuEvent e) {

	}

	public void menuSelected(MenuEvent e) {

		setMenuState();

	}

	public JMenu getActionmenu() {
		return this.actionMenu;
	}

	public void setEnabled(boolean state) {
		this.enabled = state;
	}

	private void showTreeMenu(JComponent source, int x, int y) {

		if (enabled) {
			pop.show(source, x, y);
		}

	}

	private void setMenuState() {

		pop.removeAll();

		Enumeration en = items.elements();

		JMenuItem tmp;

		while (en.hasMoreElements()) {
			tmp = (JMenuItem) en.nextElement();
			tmp.setEnabled(false);

		}

		TreePath[] paths = tree.getSelectionPaths();

		if (paths == null) {
			return;
		}

		// Only the first selected path with on-screen bounds decides the state, because every
		// branch below returns. Paths whose rows are hidden under a collapsed parent have null
		// bounds and are skipped.
		for (int i = 0; i < paths.length; i++) {
			Rectangle rect = tree.getPathBounds(paths[i]);
			if (rect == null) {
				continue;
			}
			FileInfo fi = (FileInfo) paths[i].getLastPathComponent();

			// A root node leaves all items disabled.
			if (fi.isRoot()) {
				return;
			}

			((JMenuItem) items.get("open")).setEnabled(true);
			((JMenuItem) items.get("search")).setEnabled(true);

			// A drive enables only open and search.
			if (fi.isDrive()) {
				if (fi.isRoot()) {
					((JMenuItem) items.get("open")).setEnabled(false);
				}

				return;
			}

			if (fi.getFile().isDirectory()) {
				pop.removeAll();

				// Protect is withheld when ProActions.isArchive or ProActions.isFile accepts the
				// node's name.
				if (!(ProActions.isArchive(fi.toString())
						|| ProActions.isFile(fi.toString()))) {
					((JMenuItem) items.get("protect")).setEnabled(true);
				}
				((JMenuItem) items.get("wipe")).setEnabled(true);
				((JMenuItem) items.get("sendfiles")).setEnabled(true);

				// Rename needs a single selection; with two folders selected it stays disabled.
				if (paths.length <= 1) {
					((JMenuItem) items.get("rename")).setEnabled(true);
				}

			} else {
				((JMenuItem) items.get("select")).setEnabled(true);
				if (!(ProActions.isArchive(fi.toString()) || ProActions
						.isFile(fi.toString()))) {
					((JMenuItem) items.get("protect")).setEnabled(true);
				}
				((JMenuItem) items.get("wipe")).setEnabled(true);
				((JMenuItem) items.get("sendfiles")).setEnabled(true);

				if (paths.length <= 1) {
					((JMenuItem) items.get("rename")).setEnabled(true);
				}
				pop.addSeparator();
				((JMenu) items.get("arrange")).setEnabled(true);

			}
			return;
		}
	}

	private class TreeMouseListener extends MouseAdapter {
		/**
		 * Forwards presses so the popup trigger is caught on either press or release, since
		 * platforms report it on different events.
		 */
		public void mousePressed(MouseEvent e) {
			mouseReleased(e);
		}

		public void mouseReleased(MouseEvent e) {

			if (e.isPopupTrigger()) {
				pop.removeAll();

				TreePath[] paths = tree.getSelectionPaths();

				if (paths == null) {
					return;
				}

				// Unlike the menus, the popup follows the selected path whose row contains the
				// click point; a click outside every selected row shows nothing.
				for (int i = 0; i < paths.length; i++) {

					Rectangle rect = tree.getPathBounds(paths[i]);

					if (rect == null) {
						continue;
					}

					if (rect.contains(e.getX(), e.getY())) {

						FileInfo fi = (FileInfo) paths[i].getLastPathComponent();

						if (fi.isRoot()) {
							return;
						}

						// A drive gets only the open entry.
						if (fi.isDrive()) {

							pop.add((Action) actions.get("open"));

							showTreeMenu((JComponent) e.getSource(), e.getX(),
									e.getY());
							return;

						}

						pop.add((Action) actions.get("open"));
						pop.add((Action) actions.get("search"));
						// Folders get no select or arrange entries; files get both, with arrange
						// after a separator.
						if (fi.getFile().isDirectory()) {
							if (!(ProActions.isArchive(fi.toString()) || ProActions
									.isFile(fi.toString()))) {
								pop.add((Action) actions.get("protect"));
							}
							pop.add((Action) actions.get("sendfiles"));
							pop.add((Action) actions.get("wipe"));

							if (paths.length <= 1) {
								pop.add((Action) actions.get("rename"));
							}

						}

						else {
							pop.add((Action) actions.get("select"));
							if (!(ProActions.isArchive(fi.toString()) || ProActions
									.isFile(fi.toString()))) {
								pop.add((Action) actions.get("protect"));
							}
							pop.add((Action) actions.get("sendfiles"));
							pop.add((Action) actions.get("wipe"));

							if (paths.length <= 1) {
								pop.add((Action) actions.get("rename"));
							}
							pop.addSeparator();
							pop.add((JMenu) actions.get("arrange"));

						}

						// showTreeMenu still checks the enabled flag, so while disabled the popup
						// is built but never shown.
						showTreeMenu((JComponent) e.getSource(), e.getX(), e
								.getY());

						return;

					}

				}
			}

		}
	}

}
