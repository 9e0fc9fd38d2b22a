/*
 * Presents a message's encryptor certificates as a tree node labelled "Protected for", with each
 * X509Certificate wrapped in an X509Wrapper as a child. Count and index lookups reread the
 * message's encryptor list on every call.
 */
package gjo.ca;

import gjo.message.Message;

import java.security.cert.X509Certificate;

public class EncryptorsWrapper implements InfoNodeWrapper
	{
	private Message message = null;
	
	public EncryptorsWrapper(Message message)
		{
		this.message = message;
		}
		
	public Object getChild(int index)
		{
		// An index outside the list throws, and every list element must be an X509Certificate for
		// the cast to succeed.
		return new X509Wrapper((X509Certificate)message.getEncryptorX509s().get(index));
		}	
	
	public int getChildCount()
		{
		return message.getEncryptorX509s().size();
		}
		
	public int getIndexOfChild(Object o)
		{
		int i = 0;
		i = message.getEncryptorX509s().indexOf(o);
		
		// A child that is not found raises a RuntimeException rather than returning -1.
		if(i == -1)
			{
			throw new RuntimeException("Encryptors wrapper line 27 - failed to find the child");
			} 
		else
			{
			return i;
			}
		}
		
	public String toString()
		{
		return "Protected for";
		}
	}
