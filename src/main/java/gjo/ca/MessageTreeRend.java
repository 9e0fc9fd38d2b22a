/*
 * Renders every node of the message tree with one shared panel holding an icon label, a state
 * label and a text label laid out horizontally. Because each call reconfigures and returns the
 * same panel, each call first resets the text, foreground and background. It then picks the icon
 * and colour by node type: signer, message, certificate wrapper, encryptor group, signer group,
 * root, or anything else. Messages get a final check that turns their text red whenever
 * isValidMessage is false, overriding any black chosen earlier.
 */
package gjo.ca;

import com.pelvelia.gui.common.IconFactory;

import gjo.message.Message;
import gjo.message.Signer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class MessageTreeRend implements TreeCellRenderer
	{
	/**
	 * Background of the text label for selected rows.
	 */
	private Color javablue = new Color(204, 204, 255);
	private JPanel pan = new JPanel();
	private JLabel iconLab = new JLabel();
	private JLabel textLab = new JLabel();
	private JLabel stateLab = new JLabel();
	private Icon messageIcon =	IconFactory.getInstance().getIcon("txt.gif");
	private Icon signerGroupIcon = IconFactory.getInstance().getIcon("Edit16.gif");
	private Icon encryptorGroupIcon = IconFactory.getInstance().getIcon("lock2.gif");
	private Icon signerIcon	= IconFactory.getInstance().getIcon("mykeys.gif");
	private Icon encryptorIcon =			IconFactory.getInstance().getIcon("mykeys.gif");
	private Icon caIcon =			IconFactory.getInstance().getIcon("16ca.gif");
	private Icon message_chg_Icon =			IconFactory.getInstance().getIcon("message_chg.gif");

	
	
	public MessageTreeRend()
		{
		iconLab.setBackground(Color.white);
		// Only the text label is made opaque, so its background shows the selection colour; the
		// icon label's white background is not painted while it stays non-opaque.
		textLab.setOpaque(true);
		createPanel();	
		}

	private void createPanel()
		{
		// Every cell is a fixed 400x20, whatever its text length.
		pan.setPreferredSize(new Dimension(400, 20));
		pan.setMinimumSize(new Dimension(400, 20));
		pan.setBackground(SystemColor.info);
		pan.setLayout(new BoxLayout(pan, BoxLayout.X_AXIS));
		pan.add(iconLab);
		pan.add(Box.createHorizontalStrut(5));
		pan.add(stateLab);
		pan.add(Box.createHorizontalStrut(5));
		pan.add(textLab);	
		
		iconLab.setIcon(IconFactory.getInstance().getIcon("txt.gif"));
		}

	public Component getTreeCellRendererComponent(JTree tree,
        											Object value,
        											boolean sel,
                      								boolean expanded,
                      								boolean leaf,
                      								int row,
                      								boolean hasFocus)
		{
		// value.toString is the default text; the message branch may replace it below.
		textLab.setText(value.toString());	
		textLab.setForeground(Color.black);
		
		if(sel)
			textLab.setBackground(javablue);
		else
			textLab.setBackground(SystemColor.info);
		
		if(value instanceof Signer)
			{
			// A signer whose signature is not valid is drawn in red.
			if(((Signer)value).isSignatureValid())
				{
				textLab.setForeground(Color.black);	
				}	
			else
				{
				textLab.setForeground(Color.red);
				}
			
			iconLab.setIcon(signerIcon);
			}	
		else if(value instanceof gjo.message.Message)
			{
			Message m = (Message)value;
			
			// The current message gets the plain message icon and, unless it has the default name,
			// a prefix; for example, "report" becomes "Current Content: report ". Other messages
			// get the changed-message icon and keep their plain text.
			if(m.isCurrentMessage())
				{
				iconLab.setIcon(messageIcon);
				if(!m.getName().equals(Message.DEFAULT_CONTENT_NAME))
					{
					textLab.setText("Current Content: "+value.toString()+ " ");
					}
				else
					{
					textLab.setText(value.toString()+ " ");
					}
				}
			else
				{
				iconLab.setIcon(message_chg_Icon);
				}
			
			// Valid messages are black. Invalid ones get red here only if unprotect succeeded, but
			// the check after this chain makes every invalid message red anyway.
			if(m.isValidMessage())
				{
				textLab.setForeground(Color.black);	
				}
			else if(m.isUnprotectSuccess())
				{
				textLab.setForeground(Color.red);
				}
			else
				{
				textLab.setForeground(Color.black);
				}
			}
		else if(value instanceof X509Wrapper)
			{
			// Certificate nodes keep the black foreground set at the start of the call.
			iconLab.setIcon(encryptorIcon);
			}
		else if(value instanceof EncryptorsWrapper)
			{
			textLab.setForeground(Color.black);	
			iconLab.setIcon(encryptorGroupIcon);
			}
		else if(value instanceof SignersWrapper)
			{
			textLab.setForeground(Color.black);
			iconLab.setIcon(signerGroupIcon);
			}
		else if(value instanceof MessageTreeModel.MessageRoot)
			{
			textLab.setForeground(Color.black);
			iconLab.setIcon(caIcon);
			}
		else
			{
			iconLab.setIcon(messageIcon);
			}	
			
		// Final override: whatever colour the branches chose, an invalid message ends up red.
		if(value instanceof Message)
			{
			Message message = (Message)value;
			if(!message.isValidMessage()) textLab.setForeground(Color.red);	
			}	
						
		// The same panel is returned for every node, so nothing set here may be relied on between
		// calls.
		return pan;
		}
	}
