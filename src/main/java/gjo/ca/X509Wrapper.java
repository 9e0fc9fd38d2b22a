package gjo.ca;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.DN;

import java.security.cert.X509Certificate;

/**
 * Wraps an X509Certificate for display and comparison. The constructor parses the subject DN once
 * and caches two strings: the display name, used by toString and hashCode, and a multi-line
 * message that starts with "Protected for: " plus that name and is followed by the DN's info text.
 * The wrapped certificate stays reachable through getCertificate.
 */
public class X509Wrapper
{
	private X509Certificate cert = null;
	private String displayName = null;
	private String msg;
	private DN dn = null;
	private ArticKeyStore kstore = ArticKeyStore.getInstance(false);
	public X509Wrapper(X509Certificate cert)
	{
		this.cert = cert;
		dn = new DN(this.cert.getSubjectDN());
		this.displayName = this.dn.getDisplayName();
		this.buildMessage();
	} /*-------------------------------------------------------------------------*/

	private void buildMessage()
	{
		StringBuffer sb = new StringBuffer();
		// Line one of the message is the display name followed by a newline, so the DN info always
		// starts on its own line.
		sb.append(new StringBuffer("Protected for: ").append(dn.getDisplayName()).append("\n"));
		sb.append(dn.getInfo());
		msg = sb.toString();
	} /*-------------------------------------------------------------------------*/

	public String toString()
	{
		return this.displayName;
	} /*-------------------------------------------------------------------------*/

	public String getTextSecurityMessage()
	{
		return this.msg;
	} /*-------------------------------------------------------------------------*/

	public int hashCode()
	{
		return this.displayName.hashCode();
	} /*-------------------------------------------------------------------------*/

	public X509Certificate getCertificate()
	{
		return this.cert;
	}

	public boolean equals(Object o)
	{
		// Compares the wrapped certificate with the other wrapper's certificate, or with o
		// directly, so a wrapper also equals a bare X509Certificate that equals its own.
		return this.cert.equals(o instanceof X509Wrapper ? ((X509Wrapper) o).cert : o);
	} /*-------------------------------------------------------------------------*/
}
