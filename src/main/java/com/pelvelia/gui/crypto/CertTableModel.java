/*
 * Read-only two-column table model for one key set's certificate: column 0 shows fixed field names
 * and column 1 the values built by createData. createData fills two parallel vectors in the order
 * of names, so row i's value and getDetail(i)'s longer text, which holds HTML markup for subject
 * and issuer, describe the same field. The row count comes from names, so createData must add
 * exactly one value and one detail per name.
 */
package com.pelvelia.gui.crypto;

import com.pelvelia.crypto.DN;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.Util;

import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class CertTableModel extends AbstractTableModel
{
	Vector data = null;
	Vector detail = null;
	

	public CertTableModel(KeySet key)
	{
		createData(key);
	}

	public int getColumnCount() 
	{
		return 2;
	}

	public Object getValueAt(int rowIndex, int colIndex) 
	{
		if (colIndex == 0)
		{
			// names is static, so every instance shows the same labels in the same order.
			return names[rowIndex];
		}
		else
		{
			return data.elementAt(rowIndex);
		}
	}

	public int getRowCount() 
	{
		return names.length;
	}

	public String getDetail(int index)
	{
		return (String)detail.elementAt(index);
	}
	
	private static String[] names = {"Version", "Serial No", "Subject", "Issuer",  "Valid from: ", "Valid to: ", "Signature Algorithm", "PublicKey", "ThumbPrint Alogorithm", "Thumbprint"};
	
	/**
	 * Replaces both vectors outright; a later call with another key set changes the rows but fires
	 * no table event.
	 */
	public void createData(KeySet key)
	{
		data = new Vector();
		detail = new Vector();
		X509Certificate cert = key.getCertificate();
		
		
		data.add("X509 v " + cert.getVersion());
		// Later elementAt calls reuse the value just added, so indices 0, 4, 5, 6 and 7 depend on
		// this insertion order.
		detail.add("Public Key Certificate Type: " + data.elementAt(0));
		// The value column shows the low 64 bits of the serial in hex, while the detail shows it
		// in full decimal: a serial of 255 gives "ff" and "Serial number: 255".
		data.add(Long.toHexString(cert.getSerialNumber().longValue()));
		detail.add("Serial number: " + cert.getSerialNumber());
		DN subject = new DN(cert.getSubjectDN());
		data.add(subject.getDisplayName());
		StringBuffer sb = new StringBuffer();
		buildPrincipalDetails(subject, sb);
		detail.add("<u>Key Owner:</u><br> " + sb.toString());
		DN issuer = new DN(cert.getIssuerDN());
		data.add(issuer.getDisplayName());
		sb = new StringBuffer();
		buildPrincipalDetails(issuer, sb);
		detail.add("<u>Issued by:</u><br> " + sb.toString());
		data.add(cert.getNotBefore().toString());
		detail.add("Valid from: " + data.elementAt(4));
		data.add(cert.getNotAfter().toString());
		detail.add("Valid to: " + data.elementAt(5));
		data.add(cert.getSigAlgName());
		detail.add("Signature: " + data.elementAt(6));
		data.add("Type - " + cert.getPublicKey().getAlgorithm().toString() + ", bits - " + Util.getKeyLength(cert.getPublicKey()));
		detail.add("Public Key: " + data.elementAt(7));
		data.add("SHA-1");
		detail.add("Thumbprint algorithm - SHA-1");
		String str = Util.shaDigest(cert);
		// For the thumbprint row the value carries a prefix while the detail holds the bare digest
		// from Util.shaDigest.
		data.add("Thumbprint: " + str);
		detail.add(str);
		
	}

	/**
	 * Appends only the attributes that are non-null, each as a line ending in an HTML break, in a
	 * fixed order from common name to country.
	 */
	private void buildPrincipalDetails(DN prin, StringBuffer sb)
	{
		if (prin.commonName() != null)
			sb.append("Common name: " + prin.commonName()+"<br>\n");
		if (prin.email() != null)
			sb.append( "Email: " + prin.email()+"<br>\n");
		if (prin.organizationalUnit() != null)
			sb.append( "Organizational unit: " + prin.organizationalUnit() +"<br>\n");
		if (prin.organisation() != null) 
			sb.append( "Organization: " + prin.organisation() + "<br>\n");
		if (prin.city() != null)
			sb.append( "City: " + prin.city() + "<br>\n");
		if (prin.state() != null)
			sb.append( "State/County/Region: " + prin.state() + "<br>\n");
		if (prin.country() != null)
			sb.append( "Country: " + prin.country() + "<br>\n");
	}
	
	public boolean isCellEditable(int rowi, int coli) 
	{
		return false;
	}
}
