/*
 * Action that e-mails the selected files. FileListBuilder, started from actionPerformed, builds
 * the file list; the listener receives the names, checks the count, asks for confirmation and
 * passes the full list to Mail.send.
 */
package com.pelvelia.gui.fa.action;

import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.fa.Main;
import com.pelvelia.gui.filechooser.FileListBuilder;
import com.pelvelia.gui.filechooser.FileListBuilderListener;
import com.pelvelia.gui.filechooser.FileTree;

import gjo.dll.Mail;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class SendFileAction extends AbstractAction {

	private FileTree tree = null;
	public SendFileAction(FileTree tree) {
		super("Send files to mail recipients", IconFactory.getInstance()
				.getIcon("SendMail16.gif"));
		this.tree = tree;

	}

	public void actionPerformed(ActionEvent ae) {

	  File files[] = tree.getSelectedFiles();
	  FileListBuilder flb = new FileListBuilder(files);
	  flb.addFileListBuilderListener(new Listener());
	  // The listener is added before start so it is registered when the list is reported.
	  flb.start();	
	}

	class Listener implements FileListBuilderListener
	  {
	    public void filesBuilt(Object o, Vector allFileNames, Vector someFileNames)
	    {
	      int numberOfFiles = allFileNames.size();
	      // An empty list only shows a message.
	      if(allFileNames.size() == 0) {
	        JOptionPane.showMessageDialog(Main.main,"No files to send");
	        return;
	      }

	      // Up to 100 files may be sent; 101 or more are refused with a hint to archive them.
	      if(numberOfFiles>100) {
	        JOptionPane.showMessageDialog(Main.main,"Sorry, " + numberOfFiles + " is too many files to send - Tip, archive these files");
	        return;
	      }

	      // Only a Yes answer sends; No or closing the dialog does nothing.
	      if(JOptionPane.showConfirmDialog(Main.main, "Please confirm you wish to send " + allFileNames.size() + " files by e-mail", "Confirm send files via e-mail", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, IconFactory.getInstance().getIcon("SendMail24.gif")) == JOptionPane.YES_OPTION) {
	        (new Mail()).send(allFileNames);
	      }        
	    }

	  }

}
