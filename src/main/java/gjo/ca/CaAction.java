/*
 * Turns menu, toolbar and button events from the main frame into calls on Ca and its display. It
 * works out what to do from the event's action command string, not from the action object, so one
 * instance can serve any component that has its command set. Reader-edition restrictions rest on
 * whether ca.protectButton is enabled. Help and support are opened by a background thread that
 * hands a target to the Windows rundll32 URL handler.
 */
package gjo.ca;

import com.pelvelia.gui.common.IconFactory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

public class CaAction extends AbstractAction
{
    public static String PASTE_FAT = "exit";
    public static String EXIT = "exit";
    public static String ABOUT = "about";
    public static String HELP = "help";
    public static String SUPPORT = "support";
    public static String MANAGER = "manager";
    public static String ALL = "all";
    public static String PASTE = "paste";
    public static String COPY = "copy";
    public static String CUT = "cut";
    public static String PROTECT_TO_CLIP = "mpaste";
    public static String NEW_MESSAGE = "new";
    public static String PROTECT = "protect";
    public static String EDIT = "edit";
    public static String MS_CLEAR = "clear";
    public static String SEND_MAIL = "mail";
    /**
     * Left null by the no-argument constructor; every command except exit uses it.
     */
    private Ca ca = null;
    private static Vector buttons = new Vector();
    private static Vector menus = new Vector();
    private IconFactory factory = IconFactory.getInstance();

    public CaAction()
    {}

    public CaAction(Ca fa, String label)
    {
        super(label);
        this.ca = fa;
    }

    public static void addControl(String command, Object obj)
    {}

    public static void enableControl(String command, Object obj)
    {}

    public CaAction(Ca fa, String label, Icon ic)
    {
        super(label, ic);
        ca = fa;
    }

    /**
     * Tests the commands in order, and the first match returns; anything unmatched falls through
     * to a message dialog.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        // Checked against the literal before everything else; System.exit triggers the shutdown
        // hook that saves the archive toggle.
        if (command.equals("exit"))
        {
        	 System.exit(0);
        }
        if (command.equals(this.ABOUT))
        {
            ca.about.setLocationRelativeTo(ca);
            ca.about.setVisible(true);
            return;
        }
        if (command.equals(this.HELP))
        {
            // The help file sits beside the working directory's parent; for example, user.dir
            // /opt/app/bin gives /opt/app/help/index.htm.
            String strr = new File(System.getProperty("user.dir")).getParentFile().toString() + File.separator + "help" + File.separator + "index.htm";
            new Run(strr).start();
            return;
        }
        if (command.equals(this.SUPPORT))
        {
            // Hands a mailto link to the system handler, which opens a support mail draft.
            new Run("mailto:support@vendor.example?subject=ContentAssurity%20Support").start();
            return;
        }
        if (command.equals(this.MANAGER))
        {
            ca.showKeyManager();
            return;
        }
        if (command.equals(ALL))
        {
            ca.getDisplay().selectAll();
            return;
        }
        if (command.equals(PASTE))
        {    
            ca.getDisplay().paste();
            return;
        }
        if (command.equals(COPY))
        {    
            ca.getDisplay().copy();
            return;
        }
        if (command.equals(CUT))
        {    
            ca.getDisplay().cut();
            return;
        }
        // Any failure while copying the protected content is shown to the user as an error dialog
        // with the exception's message.
        if (command.equals(PROTECT_TO_CLIP))
        { 
            try
            {  
                ca.getDisplay().copyMessageToClipBoard();
            }
            catch(Exception ex)
            {
                JOptionPane.showMessageDialog(ca,ex.getMessage(),"ContentAssurity",JOptionPane.ERROR_MESSAGE);
            }
            return;
        }
        if (command.equals(NEW_MESSAGE))
        {    
            // New content is refused with a message while the protect button is disabled, which is
            // the reader edition.
            if( !ca.protectButton.isEnabled())
            {
                JOptionPane.showMessageDialog(ca,"Not available in ContentAssurity Reader");
                return;
            }
            ca.getDisplay().setNewMessage(this);
            return;
        }
        if (command.equals(PROTECT))
        {    
            // Returns without any message when the button is disabled, unlike new and edit.
            if ( !ca.protectButton.isEnabled())
            {
                return;
            }
            ca.protect();
            return;
        }
        if (command.equals(EDIT))
        {    
            // Only toggle-button sources are handled here, because the selected state decides
            // between starting and undoing an edit.
            if (e.getSource() instanceof JToggleButton)
            {
                JToggleButton t = (JToggleButton)e.getSource();
                if ( !ca.protectButton.isEnabled())
                {
                    JOptionPane.showMessageDialog(ca,"Not available in ContentAssurity Reader");
                    t.setSelected(false);
                    return;
                }
                // Selecting starts an edit; if editMessage returns false, the toggle is unselected
                // again so that it matches the display. Deselecting restores the icon and tooltip
                // and undoes the edit.
                if (t.isSelected())
                {
                    boolean b = ca.getDisplay().editMessage();
                    if (b)
                    {
                        t.setToolTipText("Undo editing");
                        t.setIcon(factory.getIcon("Undo16.gif"));
                    }
                    else
                    {
                        t.setSelected(false);
                    }
                }
                else
                {
                    t.setToolTipText("Edit content");
                    t.setIcon(factory.getIcon("Edit16.gif"));
                    ca.getDisplay().undoEditing();
                }
            }
            return;
        }
        if (command.equals(SEND_MAIL))
        {    
            ca.getDisplay().sendMail();
            return;
        }
        JOptionPane.showMessageDialog(ca,"Beta - Not implemented");
    }

    /**
     * Waits 100 ms, then runs rundll32 with the target appended, which opens it with the Windows
     * default handler; failures are printed.
     */
    class Run extends Thread
    {
        private String s = null;

        public Run(String s)
        {
            this.s = s;
        }

        public void run()
        {
            try
            {
                Thread.sleep(100);
                String strr = "rundll32.exe url.dll,FileProtocolHandler " + s;
                Runtime.getRuntime().exec(strr);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
