package com.pelvelia.gui.fa;

import com.pelvelia.crypto.KeySet;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.fa.action.WipeBox;
import com.pelvelia.gui.filechooser.FileTreeModel;
import com.pelvelia.util.DebugBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

 /**
* This class does the actual creation of the protected files using
* the Protector class.<p>
* 
*/
public class Archiver extends JDialog implements Observer {

	// a list to store thrown exceptions
	Vector exceptions = new Vector(); 
	
	// a flag for stopping the archiver
	volatile boolean stop = false;
	
	// the current files count , used within the observable update
	private int fileCount = 0;
	
	// the default archive to store the protected files 
	String archiveFileName = null;
	private BorderLayout borderLayout = new BorderLayout();
	private JPanel topPanel = new JPanel();
	JLabel display = new JLabel();
	File[] data = null;
	ArchiveModel mod = null;
	
	private Color javablue = new Color(204,204,255);
	private Color fawn     = new Color(255,255,240);

	// the sub-systems archiver , handles the actual task of
	// storing the files 
	ActionListener archiver = null;
	private int idx = 0; 
	
	// the public and private KeySet 
	// signSet is the private key and encKeys are the public
	// keys
	private Vector encKeys = null; 
	private KeySet signSet = null; 
	private JPanel okPanel = new JPanel();
	private GridLayout gridLayout1 = new GridLayout();
	private JButton cancelButton = new JButton();

	private JPanel mainPanel = new JPanel();
	JProgressBar bar = new JProgressBar();
	private JLabel iconLab = new JLabel();

	public Archiver()
	{
	}
	
	/**
	 * Constructor method , this class extends JDialog
	 * which is used to display the status of the protection
	 * process. <p>
	 * In addition this gui is used post protection to display any
	 * exceptions which occurred during the process.
	 * @param Main  parent this is the parent frame
	 * @param File[] data this is the data (array of files to 
	 * be protected)
	 * @param KeySet private key
	 * @param Vector vector of public keys.
	 */
	public Archiver(Main parent , File[] data , KeySet signSet , Vector encKeys) {
		super(parent);
		if (data.length == 0) {}
		setTitle("Protecting files ...");
		setSize(new java.awt.Dimension(580,140));
		setModal(true);
		setResizable(false);
		init();
		
		this.signSet = signSet; 
		this.encKeys = encKeys;
		
		cancelButton.setIcon(IconFactory.getInstance().getIcon("Stop16.gif"));
		iconLab.setIcon(IconFactory.getInstance().getIcon("fa_logo24.gif"));
		
		// set a hand cursor
		cancelButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		cancelButton.setToolTipText("Cancel protect files");
		
		// set the data array to manage
		this.data = data;
		
		// display the files about to protected
		display.setVisible(true);
				
		// cancel prot if window is closed 
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Before a handler exists, the stop flag is checked by protectFiles. Once one
				// exists, the cancel goes to it.
				if (archiver!=null) archiver.actionPerformed(new ActionEvent(
						this,0,"canel",0));
				else stop = true;
			}
		});
		topPanel.setLayout(new BoxLayout(topPanel , BoxLayout.X_AXIS));
		topPanel.add(Box.createHorizontalStrut(10));
		
		topPanel.add(iconLab);
		topPanel.add(Box.createHorizontalStrut(10));
		
		topPanel.add(display);
		topPanel.add(Box.createHorizontalGlue());
		display.setText("Loading files please wait ...");
		mainPanel.setLayout(new BoxLayout(mainPanel , BoxLayout.X_AXIS));
		mainPanel.add(Box.createHorizontalStrut(10));
		mainPanel.add(bar);
		mainPanel.add(Box.createHorizontalStrut(10));
		cancelButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		cancelButton.setMaximumSize(new Dimension(200,30));
	
		/**
		 * After the component has been shown the creation of the form starts,
		 * this does the actual saving of the files
		 */
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent evt) {
				Thread starter = new Thread() {
					public void run() {
						// Gives the event thread a chance to finish showing the dialog before the
						// model is loaded.
						Thread.yield();
						try {
							mod = new ArchiveModel(data);
							String[] excludedFiles = mod.getExcludedFiles();
							// The box is modal, so this thread waits until the user closes it
							// before protecting starts.
							if (excludedFiles.length > 0) {
								MessageBox mb = new MessageBox(Archiver.this);
								mb.setTitle("FileAssurity");
								mb.setLocationRelativeTo(Archiver.this);
								mb.setSize(360,250);
								String text = "<html>The following files will not be added to your archive<br>"+
										"They are either already signed/protected or archive files";
								mb.msg.setFont(new Font("Arial",Font.PLAIN,10));
								mb.msg.setText(text);
								mb.msg.setPreferredSize(new java.awt.Dimension(30,50));
								JList list = new JList(excludedFiles);
								mb.addList(list);
								mb.setModal(true);
								mb.setVisible(true);
							}
						} catch (Exception e) {
							// Any failure while loading the model is reported as no files
							// selected, and the thread ends before protectFiles.
							e.printStackTrace();
							Archiver.this.setVisible(false);
							Thread.yield();
							JOptionPane.showMessageDialog(Archiver.this,"No files selected" , "FileAssurity", JOptionPane.ERROR_MESSAGE);
							return;
						}
						display.setText("Files ready to protect: "+mod.getRowCount());
						display.setVisible(true);
						bar.setValue(0);
						bar.setMinimum(0);
						// One step per row. update advances the bar by one for each event.
						bar.setMaximum(mod.getRowCount());
						bar.paintImmediately(bar.getBounds());
						protectFiles();
					}
				};
				starter.start();
			}
		});
	}
		
	/**
	 * Java GUI initialisation method.
	 */
	public void init() {
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Java GUI initialisation method.
	 */
	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout);

		okPanel.setPreferredSize(new java.awt.Dimension(10, 30));
		okPanel.setLayout(gridLayout1);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		display.setText("");
		
		mainPanel.setPreferredSize(new java.awt.Dimension(1, 50));
		iconLab.setPreferredSize(new java.awt.Dimension(32, 32));
		gridLayout1.setHgap(100);

		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(okPanel, java.awt.BorderLayout.SOUTH);
		okPanel.add(cancelButton, null);
		getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
		mainPanel.add(bar, null);
	}

	/**
	 * Display file protected , exceptions and number protected.
	 */
	public void update(Observable observer , Object arg) {
		// arg is expected to be an ArchiveEvent; anything else throws ClassCastException here.
		ArchiveEvent evt = (ArchiveEvent)arg;
		if (evt.isFinished()) {
			// The finishing steps run on their own thread so the sleeps and modal dialogs below do
			// not hold the thread that sent the event.
			Thread comp = new Thread() {
				public void run() {
					// hide this frame
					Archiver.this.setVisible(false);
					
					// sleep to allow sync
					try {
						// Lets the hidden dialog close before the log or messages appear.
						Thread.sleep(100);
					} catch (Exception e) {}
					
					// check to see if we have any exceptions
					if (exceptions.size() > 0) {
						// This modal log lists the failed ArchiveEvents through their toString.
						// The steps below wait until OK is pressed.
						final JDialog dialog = new JDialog(Archiver.this , "Protection Log" , true);
						JScrollPane pane = new JScrollPane();
						JList list = new JList(exceptions);
						pane.getViewport().add(list);
						pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
						dialog.getContentPane().add(pane,BorderLayout.CENTER);
						JButton button = new JButton("OK");
						button.setMnemonic('o');
						button.setActionCommand("ok");
						button.setCursor(new Cursor(Cursor.HAND_CURSOR));
						button.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								dialog.setVisible(false);
							}
						});
						dialog.getContentPane().add(button,BorderLayout.SOUTH);
						dialog.setSize(new Dimension(400,300));
						dialog.setLocationRelativeTo(Archiver.this);
						dialog.setModal(true);
						dialog.setVisible(true);
					}
					
					// tweak to allow all gui objects to sync and close
					try {
						Thread.sleep(10);
					} catch (Exception e3) {};
					
					// tweak to allow all gui objects to sync and close
					try {
						Thread.sleep(10);
					} catch (Exception e3) {};
					// check to see if we are using a archive
					// if so select the archive file within the FileManager gui
					if (Options.getOptions().isUseArchive()) { 
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// archiveFileName was set by protectFiles when the archive name
								// was built.
								Main.main.getFileTree().setSelectedNode(new File(archiveFileName));
							}
						});
					} else { /// otherwise simply display protection operation done
						// check to see if we are using same folder and files selected for 
						
						if (Options.getOptions().isProtectToSameFolder()) {
							if (evt.getNumberProcessed()==0) {
								JOptionPane.showMessageDialog(Main.main,"No files have been protected");
							} else JOptionPane.showMessageDialog(Main.main,"Your protected files have been stored in the same folder as the unprotected files"+
									"\nTotal files protected "+String.valueOf(evt.getNumberProcessed()));
						}
						else JOptionPane.showMessageDialog(Main.main, "Protected files to "+evt.getArchiveFile()+" folder");
						if (!Options.getOptions().getProtectFolder().equals(Options.ORIGINAL_FOLDER)){
							Main.main.getFileTree().setSelectedNode(new File(Options.getOptions().getProtectFolder()));
							Main.main.getFileTree().removeSelections();
						}
					}
					((FileTreeModel)Main.main.tree.getModel()).restartMonitoring();
					if (Options.getOptions().isWipeFiles()) {
						// no files to wipe return
						if (evt.getNumberProcessed()==0) return;
						// Files are wiped only when the number processed equals the number of
						// files to wipe. For example, 5 of 6 processed leaves all 6 in place and
						// points the user to secure delete.
						if (evt.getNumberProcessed()==mod.getFilesToWipe().length) 
							wipeFiles();
						else JOptionPane.showMessageDialog(Main.main, "Please use the secure delete facility from the menu");
					}
				}
			};
			comp.start();
		} else {
			// Every non-finished event counts one step, exceptions included, so the bar reaches
			// its maximum of mod.getRowCount() once every file has reported.
			fileCount++;
			bar.setValue(fileCount);
			bar.paintImmediately(bar.getBounds());
			if (evt.isException()) {
				// Failed files are kept for the log shown when the finished event arrives.
				exceptions.add(evt);
			}
			display.setText(evt.getMessage());
		}
	}		

	/**
	 * Secure delete of files content if option set , invokes GUI in a synchronised fashion
	 */
	final void wipeFiles() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Main.main.tree.removeSelections();
				WipeBox wb = new WipeBox(mod.getFilesToWipe());	
				wb.setSize(460,260);
				wb.setLocationRelativeTo(Main.main);
				wb.setVisible(true);
			}
		});
	}
	
	/**
	 * Start the thread of protecting the file/archive.
	 */
	final void protectFiles() {
		// stop may have been set by Cancel or by closing the window while the files were loading.
		if (stop) {
			setVisible(false);
			return;
		}
		String archiveF;
		Options op = Options.getOptions();
		
		// using one archive file?
		if (op.isUseArchive()) {
			try {
				archiveF = ArchiveFileNameBox.getArchiveFileNameBox().getArchiveFileName().toString();
			} catch (Throwable t) {
					// Throwable is caught so that Errors from the name dialog are also reported in
					// the debug box.
					t.printStackTrace();
					DebugBox box = new DebugBox(this, t);
					box.setTitle("FileAssurity Protect Error 3004 - please report");
					box.setLocationRelativeTo(this);
					box.setModal(true);
					box.setVisible(true);
					setVisible(false);
					return;
			}
		} else archiveF = op.getProtectFolder();
		
		boolean wipe = op.isWipeFiles();
		boolean useArchive = op.isUseArchive();

		int result = 0;
		
		// check that the item selected is useable , if no key sets selected
		// return immediately.
		boolean isok = true;
		KeySet signKS = signSet;
		Vector coll = encKeys;
		// Protection needs at least one encryption key or a signing key. With neither, the user is
		// told and the dialog is hidden.
		if (coll.size()==0 && signKS == null) isok = false;
				
	
		// throw an message box warning if no key selected and exit
		if (!isok) {
			Runnable comp = new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(Archiver.this , "Please select a signing key and/or protection keys" , "Example Software", JOptionPane.ERROR_MESSAGE);
					try {
						Thread.sleep(100);
					} catch (Exception e3) {}
					Thread hide = new Thread() {
						public void run() {
							try {
								Thread.sleep(200);
							} catch (Exception e3) {}
							Archiver.this.setVisible(false);					}
					};
					hide.start();
				}
			};
			try {
				SwingUtilities.invokeAndWait(comp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		
		// has private key been selected with a password
		Vector accum = new Vector();
		boolean isPublic = true;
		
		/*
		 * See if we have a public or private key
		 */
		
		// check to see if we have any encryption keys
		// if these are public keys we must warn the user that we will not
		// be able to recover the files
		if (coll.size() !=0) {
			for (int i = 0; i < coll.size(); i++) {
				// isPublic stays true only if no encryption key holds a private key. With no
				// encryption keys at all it is false, so signing alone gives no warning.
				if (((KeySet)coll.elementAt(i)).hasPrivateKey()) isPublic = false;
				String pk = ((KeySet)coll.elementAt(i)).getID();
				accum.add(pk);
			}
		} else isPublic = false;
		
		// generate a warning when only public keys are used for protection
		if (isPublic) {
			// stop is cleared first so that only a "no" answer in the dialog leaves it true.
			stop = false;
			Runnable comp = new Runnable() {
				public void run() {
					if (JOptionPane.showConfirmDialog(Archiver.this , "Warning you will not be able to unprotect these files - Continue?" , "Example Software", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
						try {
							Thread.sleep(100);
						} catch (Exception e3) {}
						Thread hide = new Thread() {
							public void run() {
								stop = true;
								try {
									Thread.sleep(200);
								} catch (Exception e3) {}
								Archiver.this.setVisible(false);					}
						};
						hide.start();
						stop = true;
						return;
					}
				}
			};
			try {
				// protectFiles runs on the starter thread, not the event thread, so invokeAndWait
				// is allowed. It blocks until the user has answered, so stop is settled when it is
				// read below.
				SwingUtilities.invokeAndWait(comp);
			} catch (Exception e2) {}
			
			if (stop) return;
		}
		
		// determine the file types
		if (useArchive) {
			// result is the sign constant, the protect constant, or their sum when both a signing
			// key and encryption keys are given. It selects the extension and the archive file
			// name.
			if (signKS!=null) result = ProActions.ARCHIVE_SIGN;
			if (coll.size()!=0) result =result + ProActions.ARCHIVE_PROTECT;
		} else {
			if (signKS!=null) result = ProActions.FILE_SIGN;
			if (coll.size()!=0) result =result + ProActions.FILE_PROTECT;
		}
		
		// determine the file filter exstension
		String extension = ProActions.getExtension(result);
				
		// use the option for archive
		if (useArchive) {
			String fn = ProActions.constructFileName(archiveF,result);
			// failed , alert user by popup message and exit
			if (fn==null) {
				// A null name ends protection after an error message.
				JOptionPane.showMessageDialog(this,new String[] {"File Assurity error A376","please contact support@vendor.example"});
				setVisible(false);
				return;
			} else archiveF = fn;
			archiveFileName = archiveF;
			
			File fi = new File(archiveF);
			File toP = fi.getParentFile();
			
			boolean cantWrite = false;
			// A path with no parent folder, or with a parent that cannot be created, is treated as
			// not writable.
			if (toP == null) cantWrite = true;
			if (toP!=null) {
				if (!toP.exists()) {
					if (!toP.mkdirs()) cantWrite = true;
				}
			}
			// The overwrite question comes before the write check, so a declined overwrite returns
			// without showing the write error.
			if (fi.exists()) {
				stop = false;
				Runnable comp = new Runnable() {
					public void run() {
						if (JOptionPane.showConfirmDialog(Archiver.this.getParent() , "Overwrite "+fi.toString() , "Example Software", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
							Thread hide = new Thread() {
								public void run() {
									try {
										Thread.sleep(200);
									} catch (Exception e3) {}
									Archiver.this.setVisible(false);					}
							};
							hide.start();
							stop = true;
							return;
						}
					}
				};
				try {
					SwingUtilities.invokeAndWait(comp);
				} catch (Exception e7) {
					e7.printStackTrace();
				}
				
				if (stop) return;
			}
			if (cantWrite) {
				stop = false;
				Runnable comp = new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(Main.main , "Cannot write to file/device: "+fi.toString() ,"Example Software", JOptionPane.ERROR_MESSAGE);
						Thread hide = new Thread() {
							public void run() {
								try {
									Thread.sleep(200);
								} catch (Exception e3) {}
								Archiver.this.setVisible(false);					}
						};
						hide.start();
						stop = true;
					}
				};
				try {
					SwingUtilities.invokeAndWait(comp);
				} catch (Exception e6) {}
				if (stop) return;
			}
		} 
		
		// stop monitoring the file tree while the files are protected
		((FileTreeModel)Main.main.tree.getModel()).stopMonitoring();
		
		
		if (useArchive) {
			// start up archive process
			new Protector(this,archiveF,extension,signSet,this.encKeys,wipe).start();
		} else {
			// Stored in archiver so Cancel and window closing are passed to this handler. This
			// dialog observes its events.
			archiver = new SingleFileArchiveHandler(extension,mod,signSet,coll);
			((SingleFileArchiveHandler)archiver).addObserver(this);
		}
	}
	
	/**
	 * Main worker thread that starts the protection of the files 
	 * and the creation of a archive. <p> This is a separate thread
	 * from the update method so that the gui updates immediately.
	 */
	static class Protector extends Thread {

		private boolean wipe;
		private String fs; 
		private KeySet signSet; 
		private Vector encKeys;
		private String ext;
		private final Archiver m;
		
		public Protector(Archiver ma ,  String fs,String ext ,  KeySet signSet , Vector encKeys , boolean wipe) {
			this.m = ma;
			this.signSet = null; 
			this.encKeys = null;
			this.ext = null;
			this.signSet = signSet; 
			this.encKeys = encKeys;
			this.fs = fs;
			this.wipe = wipe;
			this.ext = ext;
		}
		
		public void run() {
			
			Vector fls = new Vector(100,100);
			
			// get the files to place within a archive
			// check that we have something to protect , if no files just exit
			Vector fileColl = this.m.mod.getFiles();
			// A null or empty file list ends the thread without creating an archive.
			if (fileColl == null) return;
			if (fileColl.size()==0) return;
			Enumeration enEnc = fileColl.elements();

			// create a array of FaRequests , these are objects which are processed
			// by the ZipArchive class to create the actual file.

			while (enEnc.hasMoreElements()) {
				File f = (File)enEnc.nextElement();
				FaRequest fa = new FaRequest(f.toString(),this.signSet,this.encKeys);
				fls.add(fa);
			}
			
			// register the dialog as a listener to the protection events
			ZipArchive zip = new ZipArchive();
			// Registered before createArchive so every progress event and the finished event reach
			// update.
			zip.addObserver(this.m);
			m.archiver = zip;
			// The stop flag is copied once here. From now on a cancel reaches the zip through
			// archiver.actionPerformed, because archiver was pointed at it just above.
			zip.stop = m.stop;

			// perform the actual work
			try {
				zip.createArchive(fs,ext,fls,wipe);
			} catch (Exception e) {
				// if failed then display the exception
				JOptionPane.showMessageDialog(m.getParent(),"Did not protect file ".concat(String.valueOf(e.getMessage())), "Example Software", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
				m.setVisible(false);
			}
		}
	}
	
	/**
	 * Informs the archiver to stop protecting the files.
	 */
	final void cancelButton_actionPerformed(ActionEvent e) {
		if (archiver!=null) this.archiver.actionPerformed(new ActionEvent(
				this,0,"canel",0));
		else {
			// protectFiles reads this when it starts. After a handler is set, cancels go to the
			// handler instead.
			stop = true;
			System.out.println("The archiver is null !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
	}

}
