/*
 * Builds the General tab for one key set, showing its certificate's subject and issuer names,
 * validity dates, alias, and key and chain status. The constructor first lays out fixed-position
 * labels through jbInit. When a key set is given, it then fills those labels from the certificate
 * and calls checkState. checkState runs chain verification against the key store, then reads the
 * key set's validity flags to word, colour and add an icon to the two status labels. With a null
 * key set the labels keep their placeholder text and no verification runs.
 */
package com.pelvelia.gui.crypto;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.CertificateChainVerifier;
import com.pelvelia.crypto.DN;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.gui.common.ChainDefaultHandler;
import com.pelvelia.gui.common.IconFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CertInfoPanel extends JPanel {
	
	X509Certificate cert = null;
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel info = new JPanel();
	JLabel certLab = new JLabel();
	JLabel issuedToLab = new JLabel();
	JLabel issueFromLab = new JLabel();
	JPanel borderPan = new JPanel();
	JLabel validFromLab = new JLabel();
	JLabel validToLab = new JLabel();
	JLabel identLab = new JLabel();
	JLabel stateLab = new JLabel();
	/**
	 * Both fields are set by the constructor before checkState runs, because checkState uses them
	 * to build the verifier and the handler.
	 */
	private KeySet keyset = null;
	private JLabel chainLab = new JLabel();
	private ArticKeyStore kstore = null;
	
	public CertInfoPanel(KeySet kset, ArticKeyStore kstore) {
		super();
		this.keyset = kset;
		this.kstore = kstore;
		
		// A layout failure is only printed, so the panel is still built and filled even if some
		// labels were not placed.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Returning here also skips checkState, which dereferences keyset and would fail on null.
		if (kset == null)
			return;
		
		cert = kset.getCertificate();
		
		// DN wraps each principal so a short display name can be shown in place of the full
		// distinguished name.
		DN subjDN = new DN(cert.getSubjectDN());
		DN issuDN = new DN(cert.getIssuerDN());
		
		issuedToLab.setText("Issued to:  " + subjDN.getDisplayName());
		issueFromLab.setText("Issued by:  " + issuDN.getDisplayName());
		validFromLab.setText("Valid from:  " + cert.getNotBefore());
		validToLab.setText("Valid to:  " + cert.getNotAfter());
		IconFactory iconFactory = IconFactory.getInstance();
		identLab.setIcon(iconFactory.getIcon("ident.gif"));
		identLab.setText(kset.getAlias());
				
		checkState();
	}
	
	
	private void checkState() {
		System.out.println("Checking state");
		// The verifier works over the key store and reports through the handler; the isValid and
		// isValidChain reads below come only after verify returns.
		CertificateChainVerifier verifier = new CertificateChainVerifier(kstore);
		ChainDefaultHandler hdlr = new ChainDefaultHandler(keyset, kstore);
		hdlr.setNotifyObservers(true);
		verifier.verify(this.keyset, hdlr);
		System.out.println("init the ChainVerifier");
		
		// A valid key shows black text with the properties icon; otherwise the key set's own
		// failure message is shown in red with the stop icon.
		if (this.keyset.isValid()) {
			this.stateLab.setText("This Key is valid");
			this.stateLab.setIcon(IconFactory.getInstance().getIcon("Properties24.gif"));
			this.stateLab.setForeground(Color.black);
		} else {
			this.stateLab.setText(keyset.getFailMessage());
			this.stateLab.setIcon(IconFactory.getInstance().getIcon("Stop24.gif"));
			this.stateLab.setForeground(Color.red);
		}
		
		// The chain result is reported on its own label, so a key can show as valid while its
		// chain shows as failed, or the reverse.
		if (this.keyset.isValidChain()) {
			this.chainLab.setText("This chain is valid");
			this.chainLab.setIcon(IconFactory.getInstance().getIcon("Properties24.gif"));
			this.chainLab.setForeground(Color.black);
		} else {
			this.chainLab.setText(this.keyset.getChainFailMessage());
			this.chainLab.setIcon(IconFactory.getInstance().getIcon("Stop24.gif"));
			this.chainLab.setForeground(Color.red);
		}
		
	}
	
	/**
	 * Both info and borderPan use a null layout, so every label is placed by absolute bounds; info
	 * is fixed at 500 by 460, the same size CertificateDialog gives its window.
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		info.setMaximumSize(new Dimension(500, 460));
		info.setMinimumSize(new Dimension(500, 460));
		info.setPreferredSize(new Dimension(500, 460));
		info.setToolTipText("");
		info.setLayout(null);
		certLab.setFont(new java.awt.Font("Dialog", Font.PLAIN, 14));
		certLab.setAlignmentX((float) 5.0);
		certLab.setAlignmentY((float) 1.0);
		certLab.setIconTextGap(10);
		certLab.setText("Advanced Key Information");
		certLab.setForeground(Color.black);
		certLab.setBounds(new Rectangle(20, 8, 390, 32));
		issuedToLab.setBounds(new Rectangle(11, 12, 390, 32));
		issuedToLab.setText("Issued to: ");
		issueFromLab.setText("Issued by:");
		issueFromLab.setBounds(new Rectangle(11, 50, 390, 32));
		validFromLab.setText("Valid from:");
		validFromLab.setBounds(new Rectangle(11, 92, 426, 29));
		borderPan.setBorder(BorderFactory.createEtchedBorder());
		// Bounds of the labels added to borderPan are relative to it, so its origin at (20, 71)
		// offsets all of them; certLab and identLab sit directly on info above it.
		borderPan.setBounds(new Rectangle(20, 71, 460, 263));
		borderPan.setLayout(null);
		// This second setBounds replaces the earlier one, so Valid from ends at y 133, below Valid
		// to at y 92.
		validFromLab.setBounds(new Rectangle(11, 133, 390, 32));
		validFromLab.setText("Valid from:");
		validToLab.setText("Valid to: ");
		validToLab.setBounds(new Rectangle(11, 92, 390, 32));
		identLab.setText("Identity");
		identLab.setBounds(new Rectangle(20, 38, 446, 25));
		stateLab.setText("This Key is Valid");
		stateLab.setBounds(new Rectangle(11, 174, 420, 23));
		chainLab.setText("chainInfo");
		chainLab.setBounds(new Rectangle(11, 209, 424, 28));
		this.add(info, BorderLayout.CENTER);
		info.add(borderPan, null);
		borderPan.add(issuedToLab, null);
		borderPan.add(issueFromLab, null);
		borderPan.add(validToLab, null);
		borderPan.add(validFromLab, null);
		borderPan.add(chainLab, null);
		borderPan.add(stateLab, null);
		info.add(certLab, null);
		info.add(identLab, null);
		borderPan.add(validFromLab, null);
	}
	
	public static void main(String[] args) {

	}
}
