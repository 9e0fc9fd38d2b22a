package com.pelvelia.gui.filechooser;

import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * This manages individual menu items that can be added to the FileTree.
 * There are quite a few things to consider when adding menu items, they must
 * really be shared by all items that can be selected in the JTree(FileTree).
 *
 * Actions applicable to only certain items should not be added.  The actions that
 * are applicable are the shared actions such as Rename, Delete and perhaps cut copy paste.
 *
 *
 */
public abstract class PopupMenuAction extends AbstractAction {

        public PopupMenuAction(String name) {
            super(name);
            // caption and command both start as name. Only command can be changed later.
            caption = name;
            command = name;
        }

		public PopupMenuAction(String name,Icon icon) {
			super(name,icon);
			caption = name;
            command = name;
			// Kept apart from the Action's SMALL_ICON property: setIcon changes only this field.
			this.icon = icon;
		}

		/**
		 * Sets only this field, not the Action's ACTION_COMMAND_KEY.
		 */
		public void setActionCommand(String command) {
			this.command = command;
		}


		/**
		 * This method should not do anything other than sets the icon so
		 * apply the action in the actionPerformed() method.
		 *
		 * @param icon
		 */
		public void setIcon(Icon icon) {
			this.icon = icon;
		}

		public Icon getIcon() {
			return icon;
		}


		/**
		 * This is the caption to be displayed
		 */
		public String getCaption() {
            return caption;
		}



		public String getCommand() {
            return command;
		}


		/**
		 * Performs the action for the given command on the given files.
		 */
		public abstract void actionPerformed(String command, File files[]);

        /**
         * Public and mutable, so direct writes bypass setActionCommand.
         */
        public String command								  = null;
		public String caption								  = null;

		private Icon icon									  = null;
}
