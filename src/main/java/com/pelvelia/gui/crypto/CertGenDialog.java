/*
 * Collects distinguished-name details, a validity period and notes from the user, then creates a
 * 2048-bit RSA key pair and a self-signed SHA256withRSA certificate and adds both to the
 * ArticKeyStore as a KeySet. Pressing Generate runs actionPerformed, which cleans and validates
 * the form, saves the entered defaults to a properties file and calls generateCertificate. That
 * method prepares the certificate generator held in the field gen, starts an RSAkeyGen with this
 * dialog as its observer and shows a modal wait box. The generator's callback arrives in update,
 * which signs the certificate with the new key, stores the key set and closes both the wait box
 * and the dialog. The type passed to the constructor (SIGNING, PROTECT or FA) sets the title,
 * decides whether a web site is required and used as the certificate CN, and decides whether the
 * key set is marked for protection.
 */
package com.pelvelia.gui.crypto;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.RSAkeyGen;
import com.pelvelia.util.CertUtil;

import gjo.util.MonthPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/***************************************************************************
 *                                                                          *
 *    Dialog box - gets user requirements for certificate input values      *
 *                                                                          *
 ***************************************************************************/
public class CertGenDialog extends JDialog implements ActionListener, Observer
{
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel mainPan = new JPanel();
    JPanel borderPan = new JPanel();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel5 = new JLabel();
    JLabel jLabel6 = new JLabel();
    JLabel jLabel7 = new JLabel();
    /**
     * Text fields for the DN attributes of the same names, read by getSubjectDN; these and Email
     * are also kept as defaults in the properties file.
     */
    JTextField OU = new JTextField();
    JTextField O = new JTextField();
    JTextField L = new JTextField();
    JTextField ST = new JTextField();

    JPanel identPan = new JPanel();
    JTextField identBox = new JTextField();
    JLabel identLab = new JLabel();

    JPanel buttonPan = new JPanel();
    JButton cancelButton = new JButton();
    JButton genButton = new JButton();
    JTextField Email = new JTextField();
    JTextField fromBox = new JTextField();
    JTextField toBox = new JTextField();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel9 = new JLabel();
    /**
     * Holds the generated certificate; update first assigns the generator output, then replaces it
     * with the copy re-read through the SUN CertificateFactory.
     */
    private X509Certificate cert = null;
    /**
     * Set up in generateCertificate and completed later in update, so update relies on
     * generateCertificate having run first in the same dialog.
     */
    private X509V3CertificateGenerator gen = null;
    /**
     * Values for the constructor's type argument; type starts at -1 and is set only by the
     * constructor.
     */
    public static int SIGNING = 1;
    public static int PROTECT = 2;
    public static int FA = 3;
    /**
     * Modal wait dialog built once by createWaitBox, shown by generateCertificate and disposed on
     * every path through update.
     */
    private JDialog progBox = null;
    private int type = -1;
    /**
     * Remembered form values under the keys ou, o, l, st, c and email, loaded from and stored to
     * propsFile.
     */
    private Properties props = new Properties();
    private File propsFile = null;
    /**
     * Country table read once when the class loads; each row supplies a code at index 0 and a
     * display name at index 1, as passed to ListObject.
     */
    private static String[][] listData = CertUtil.getCertCountries();
    /**
     * List model shared by every dialog instance; the first constructor call fills it and later
     * dialogs reuse it unchanged.
     */
    private static DefaultListModel model = null;

   // make sure we are using bouncy castle as provider
    static
    {
      // Registered once when the class loads, before any dialog creates a certificate generator.
      Security.addProvider(new BouncyCastleProvider());
    }

    JPanel notePan = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JLabel jLabel10 = new JLabel();
    JLabel titleLab = new JLabel();
    JTextArea notesBox = new JTextArea();
    JTextField comNameBox = new JTextField();
    JLabel webSiteLab = new JLabel();
    JScrollPane jScrollPane2 = new JScrollPane();
    JList countryList = new JList();
    JButton calValidToBut = new JButton();
    
    /**
     * Constructor must specify whether a signing certificate or
     * protection certificate is being created.
     *
     * @param type SIGNING, PROTECT or FA
     * @param parent owner dialog
     */
    public CertGenDialog(int type,  JDialog parent)
    {
       // Modal on the parent, so the caller's setVisible(true) blocks until this dialog is hidden
       // or disposed.
       super (parent,true);
       this.type = type;

       try
        {
          // Layout failures are only printed; construction carries on with whatever jbInit managed
          // to build.
          jbInit();
        }
     catch(Exception e)
       {
          e.printStackTrace();
        }
      //
      // add countries labels to list
      //
      if(model == null)
      {
         model = new DefaultListModel();
         for(int i = 0 ; i < listData.length ; i++)
         {
          model.addElement(new ListObject(listData[i][0],listData[i][1]));
         }
      }
     countryList.setModel(model);
     countryList.setSelectedIndex(0);

     //
     // Defaults
     //
     setBounds();
     // Defaults are kept per user under the home directory; mkdirs creates the folder so a later
     // saveProperties can write the file.
     propsFile = new File(System.getProperty("user.home") + "/.pelvelia/fa/program/props.file");
     propsFile.getParentFile().mkdirs();
     loadProperties();

     // Closing the window from its frame saves the current form values as defaults even when no
     // key was generated.
     this.addWindowListener(
       new WindowAdapter()
       {
         public void windowClosing(WindowEvent evt)
         {
          System.out.println("Saving props");
          saveProperties();
         }
      }
    );

     loadProperties();



    // The wait box has to exist before generateCertificate shows it.
    createWaitBox();
    //
    // Title and button actions
    //
    titleLab.setForeground(Color.black);
    // PROTECT and FA hide the web site field; only SIGNING shows it, and actionPerformed and
    // getSubjectDN require and use it only for that type.
    if(type == PROTECT)
    {
     setTitle("Examplesoft");
     titleLab.setText("Protection Key Generation");
     webSiteLab.setVisible(false);
     comNameBox.setVisible(false);
    }
   else if( type == SIGNING)
    {
     setTitle("Examplesoft");
     titleLab.setText("Signing Key Generation");
     webSiteLab.setVisible(true);
     comNameBox.setVisible(true);
    }
   else if(type == FA)
    {
     setTitle("Key Generator");
     titleLab.setText("Key Generation");
     webSiteLab.setVisible(false);
     comNameBox.setVisible(false);
    }
   //
   // Default dates
   //
   fromBox.setText(DateFormat.getDateInstance(DateFormat.LONG).format(new Date()));
   fromBox.setEditable(false);

   DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
   Calendar c = Calendar.getInstance();
   // Default valid-to is the same day one calendar year later, written in the same LONG format so
   // it parses back cleanly.
   c.add(Calendar.YEAR,1);
   toBox.setText(df.format(c.getTime()));
   //
   // Buttons
   //
   genButton.addActionListener(this);
   cancelButton.addActionListener(this);
   cancelButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
   genButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
   // Puts the cursor in the identity field first.
   identBox.requestDefaultFocus();
   identBox.requestFocus();
  }

  /**
   * Centres a 760 by 480 window: on a 1920 by 1080 screen x = 960 - 380 = 580 and y = 540 - 240 =
   * 300.
   */
  private void setBounds()
  {
   int width =  760;
   int height = 480;
   Dimension d = getToolkit().getScreenSize();
   int x= (int) d.getWidth()/2;
   int y = (int) d.getHeight()/2;
   this.setBounds(x-(width/2),y-(height/2 ),width,height);
  }


  /**
   * Restores the last saved defaults into the form; a missing or unreadable file leaves the fields
   * as they are, and any other failure is only printed.
   */
  private void loadProperties()
  {
   try
   {
     if(!propsFile.exists())
      {
       return;
      }
     if(!propsFile.canRead())
      {
       return;
      }
      FileInputStream fis  = new FileInputStream(propsFile);
      props.load(fis);
      fis.close();
      // A key absent from the file gives null, which leaves that text field empty.
      this.OU.setText((String)props.get("ou"));
      this.O.setText((String)props.get("o"));
      this.L.setText((String)props.get("l"));
      this.ST.setText((String)props.get("st"));
      try
       {
         // The country is saved as its list index; a missing or non-numeric value throws and is
         // ignored, keeping the current selection.
         int count = Integer.parseInt((String)props.get("c"));
         countryList.setSelectedIndex(count);

      }
    catch(Exception ignore){}
    O.setText((String)props.get("o"));
    Email.setText((String)props.get("email"));
  }
 catch(Exception e)
   {
    e.printStackTrace();
   }
  }


  /**
   * Writes the current form values over propsFile; errors are only printed, so cancelling or
   * closing never fails because of the file.
   */
  final void saveProperties()
  {
   try
    {
     props.put("ou",OU.getText());
     props.put("o",O.getText());
     props.put("l",L.getText());
     props.put("st",ST.getText());
     try
      {
        // With no country selected the index is -1, stored as 0 so the next load selects the first
        // row.
        int count = countryList.getSelectedIndex();
        if(count < 0)
         {
          count = 0;
         }
        props.put("c",""+count);
      }
   catch(Exception e)
       {
        props.put("c","0");
       }
    props.put("email",Email.getText());
    FileOutputStream fos = new  FileOutputStream(propsFile);
    props.store(fos,"Certificate defaults");
    fos.close();
  }

 catch(Exception e)
     {
      e.printStackTrace();
     }
  }

  //
  // Main button handler
  //
  public void actionPerformed(ActionEvent evt)
  {
    // Cancel saves defaults and only hides the dialog rather than disposing it. Any other command,
    // in practice Generate, runs the checks below in order and stops at the first failure with an
    // error box.
    if(evt.getActionCommand().equalsIgnoreCase("cancel"))
          {
           saveProperties();
        setVisible(false);
        return;
      }
    //
    // strip invalid characters
    //
    identBox.setText(stripIllegalChar(identBox.getText()));
    ST.setText(stripIllegalChar(ST.getText()));
    L.setText(stripIllegalChar(L.getText()));
    O.setText(stripIllegalChar(O.getText()));
    OU.setText(stripIllegalChar(OU.getText()));
    Email.setText(stripIllegalChar(Email.getText()));

    //
    // Check if alias exists in KeySet
    //
    if(ArticKeyStore.getInstance(true).containsAlias(identBox.getText()))
        {
          displayError("Sorry this identity is already in Key Manager");
          identBox.requestFocus();
          return;
        }

    Date fromDate = null, toDate = null;
    try
     {
	// If the text does not parse, fromDate stays null; fromBox is not editable and holds text
	// formatted with this same pattern, so parsing normally succeeds.
	fromDate = DateFormat.getDateInstance(DateFormat.LONG)
                                  .parse(fromBox.getText());
     }
   catch (ParseException e)
     {
      e.printStackTrace();
   }
    if(evt.getActionCommand().equals("cancel"))
        {
         this.setVisible(false);
         return;
        }
    //
    // If any empty fields then kick them out
    //
    Component[] c = borderPan.getComponents();
    for(int i = 0; i < c.length; i++)
     {
       if(c[i] instanceof JTextField)
        {
          JTextField tf = (JTextField)c[i];
          if(tf.getText().trim().equals(""))
            {
             displayError("Please complete entry");
             tf.requestFocus();
             return;
            }
         }
      }

      //
      // Check - must have name for indentifier
      //
      if(identBox.getText().trim().equals(""))
        {
          displayError("Please enter an identity for this key");
          identBox.requestFocus();
          return;
        }
      //
      // Check - must have web site name if signing key
      //
     if(comNameBox.getText().trim().equals("") && type == SIGNING)
       {
         displayError("Please enter Web Site URL");
         comNameBox.requestFocus();
         return;
       }

      if(countryList.getSelectedIndex() < 0)
        {
          displayError("Please select a country");
          countryList.requestFocus();
          return;
        }
     //
     // Check dates
     //
     try
      {
       // Valid-to is the only editable date, so its text, typed or set by the calendar button, is
       // parsed here with the LONG format and rejected with a message if it fails.
       toDate = DateFormat.getDateInstance(DateFormat.LONG)
                                  .parse(toBox.getText());
      }
    catch (ParseException e)
      {
       displayError(toBox.getText() + " - is not a valid date ");
       toBox.requestFocus();
       return;
      }
     // Date.compareTo returns -1, 0 or 1, so this test is true only when the valid-from date is
     // later than the valid-to date.
     if(fromDate.compareTo(toDate) >= 1)
      {
       displayError(" Your to date is before or the same as the valid from date - please correct ");
       fromBox.requestFocus();
       return;
      }
     // Defaults are saved before key generation, so they persist even if generation later fails.
     saveProperties();
     generateCertificate(fromDate,toDate);
  }

  //
  // Shows an error message
  //
  private void displayError(String msg)
  {
     JOptionPane.showMessageDialog(this,msg,"Error",JOptionPane.ERROR_MESSAGE);
  }

 /**
  * Using given information sets up a self signed certificate generator
  * and starts a key generator. When the key pair is ready the
  * certificate and key are added to the key store.
  *
  * @param validFrom - cert is valid from
  * @param validTo   - cert is valid to
  */
  private void generateCertificate(Date validFrom, Date validTo)
  {
     //
     // Generate self signed certificate
     //
     try
      {
        // getSubjectDN is called three times in this block; its only side effect, filling an empty
        // notes box for a SIGNING key, happens on the first call because later calls find the box
        // filled.
        System.out.println(getSubjectDN());
        // Create a certificate generator
        gen = new X509V3CertificateGenerator();
        // Subject and issuer get the same DN below, which makes the certificate self-signed; the
        // public key is set later in update because the key pair does not exist yet.
        gen.setSignatureAlgorithm("SHA256withRSA");
        // Serial is the current time in milliseconds divided by 4, in decimal: at
        // 1,000,000,000,002 ms the serial is 250,000,000,000, so two certificates made within the
        // same 4 ms get the same serial.
        gen.setSerialNumber(new BigInteger("" + (System.currentTimeMillis() / 4)));
        gen.setSubjectDN(new X509Name(getSubjectDN()));
        gen.setIssuerDN(new X509Name(getSubjectDN()));
        gen.setNotBefore(validFrom);
        gen.setNotAfter(validTo);
     }
  catch(Exception e)
      {
       e.printStackTrace();
       displayError("Error creating certificate: " + e.getMessage());
       return;
    }
     //
     // Generate a 2048 key set -if we take to long just
     // display the wait box and wait for a call back to update
     RSAkeyGen generator = new RSAkeyGen(2048);
     // The observer is registered before the generator starts so the result is delivered to
     // update.
     generator.addObserver(this);
     generator.startGenerator();
     // The wait box is modal, so this call blocks the event handler until update disposes it.
     progBox.setVisible(true);
  }

  //
  // Recieve call back from the generator  - should have a valid
  // key pair ready to go.
  //
  public void update(Observable t, Object o)
  {
    //
    // Only close the wait box if exception
    //
    if(o instanceof Exception)
     {
      progBox.dispose();
      displayError("Error generating your key: " + ((Exception)o).getMessage());
      return;
     }
    KeyPair keys = (KeyPair)o;

    //
    // Generate the certificate
    //
    try
    {
      // Adds the new public key and signs with its private key, completing the self-signed
      // certificate prepared in generateCertificate.
      gen.setPublicKey(keys.getPublic());
      cert = gen.generateX509Certificate(keys.getPrivate());
      // Encodes and parses the certificate through the SUN provider's CertificateFactory, so the
      // stored object is that provider's X509Certificate built from the same bytes.
      ByteArrayInputStream in = new ByteArrayInputStream(cert.getEncoded());
      CertificateFactory certFactory = CertificateFactory.getInstance("X509","SUN");
      cert = (X509Certificate) certFactory.generateCertificate(in);
    }
   catch(Exception pnfe)
        {
         progBox.dispose();
         displayError(pnfe.getMessage());
         return;
        }
    //
    // Create key set, if ok write it to keystore
    //
    try
    {
       progBox.dispose();
       ArticKeyStore ks = ArticKeyStore.getInstance(true);
       X509Certificate[] certs = {cert};
       // The key set is stored under the identity text, with a chain of the single self-signed
       // certificate and the new private key.
       KeySet kset = new KeySet(identBox.getText(),certs,keys.getPrivate());
       String notes = notesBox.getText();
       notes += "\n";
       kset.setNotes(notesBox.getText());
       // On an ID clash the dialog is left open, so the user can press Generate again and get a
       // fresh key pair.
       if(ks.containsID(kset.getID())) // very unlikley
          {
           displayError("Key Manager contains this key ID - please try agin");
           return;
          }
       // Only PROTECT keys get setProtectSet(true,false); SIGNING and FA sets are added unchanged.
       if(type == PROTECT)
        {
         kset.setProtectSet(true,false);
        }
      ks.addKeySet(kset,true);
    }
  catch(Exception pnfe)
    {
     progBox.dispose();
     displayError(pnfe.getMessage());
     return;
    }
   progBox.dispose();
   // FA gets no confirmation message; every type closes the dialog after a successful add.
   if(type == SIGNING)
    {
     JOptionPane.showMessageDialog(this, "New Signing Key has been added to Key Manager" );
    }
   else if(type == PROTECT)
    {
     JOptionPane.showMessageDialog(this, "New Protection Key has been added to Key Manager" );
    }
  this.dispose();
  }

  //
  // From the form entries construct an DN certificate subject name
  //
  private String getSubjectDN()
    {
      // Builds a comma-separated DN string for X509Name with each attribute in double quotes, in
      // the order EmailAddress, C, ST, L, O, OU, CN.
      String idtext = identBox.getText();
      String  st = ST.getText();
      String  l  = L.getText();
      String  o  = O.getText();
      String  ou = OU.getText();
      String  mail = Email.getText();

      //
      // Subject or identity
      //
    StringBuffer sb = new StringBuffer();
    // With every field set to v and country code C1, a non-signing key gives
    // "EmailAddress=v","C=C1","ST=v","L=v","O=v","OU=v","CN=v".
    sb.append("\"EmailAddress=" + mail + "\",");
    try
      {
       // With no country selected getSelectedValue returns null, the exception is printed and the
       // C attribute is simply left out.
       ListObject obj = (ListObject)countryList.getSelectedValue();
       String code = obj.getCode();
       sb.append("\"C=" + code + "\",");
    }
   catch(Exception e)
     {
      e.printStackTrace();
     }

    sb.append("\"ST=" + st +  "\",");
    sb.append("\"L=" + l  +  "\",");
    sb.append("\"O=" + o + "\",");
    sb.append("\"OU=" + ou + "\",");

    // SIGNING uses the stripped web site text as an unquoted CN and, when the notes are empty,
    // fills them with a default line naming the site; other types use the identity text, quoted.
    if(type == SIGNING)
      {
      sb.append("CN="+stripIllegalChar(comNameBox.getText()));
      if(notesBox.getText().trim().equals(""))
         {
          notesBox.setText("Signing key for: http://" + comNameBox.getText());
         }
      }
   else
     {
      sb.append("\"CN="+idtext+"\"");
   }
   return sb.toString();
  }

  //
  // strip any illegal charactors like quotes etc...
  //
  private String stripIllegalChar(String in)
   {
     in = in.trim();
     // Trims, then drops separators, quotes, newlines and a few symbols; removing quotes and
     // commas keeps a value from breaking the quoted, comma-separated DN built by getSubjectDN.
     // For example "  a'b, c+d " becomes "ab cd".
     StringBuffer sb = new StringBuffer();
     char[] cin = in.toCharArray();
     for(int i = 0; i < cin.length; i++ )
        {
         char c = cin[i];
         if(c == ',' || c == ';' || c == '|' || c == '\''  || c == '"' || c == '$' ||
         c == '£' || c == '#' || c == '+' || c =='\n' || c == '\r' || c == '%' )
          {
           continue;
          }
        sb.append(c);
      }
    return sb.toString();
   }

   //
   // Wait box - displays when last generate key pressed
   // and only returns if generation complete or error
   //
   private void createWaitBox()
   {
      // A modal child of this dialog holding one message label; it is created once per dialog and
      // reused.
      progBox = new JDialog(this,"Key Generator",true);
      progBox.setModal(true);
      progBox.setResizable(false);
      setGenBoxBounds();
      Container con = progBox.getContentPane();
      con.setLayout(new BorderLayout());
      JComponent compUp = new JLabel("  Generating a 2048 bit key this may take up to a minute - please wait ...");
      compUp.setForeground(Color.black);
      con.add(compUp,"North");
     }

  /**
   * Centres a 600 by 50 box horizontally and 20 pixels above screen centre, over the middle of the
   * main dialog.
   */
  private void setGenBoxBounds()
  {
   int width =  600;
   int height = 50;
   Dimension d = getToolkit().getScreenSize();
   int x= (int) d.getWidth()/2;
   int y = (int) d.getHeight()/2 - 20;
   progBox.setBounds(x-(width/2),y-(height/2 ),width,height);
  }

  // inner class for country list labels
  class ListObject
  {
  /**
   * toString gives the country name, which the JList displays; getCode supplies the value of the
   * DN's C attribute.
   */
  private String code = "";
  private String country = "";
  public ListObject(String code, String country)
   {
    this.code = code;
    this.country = country;
  }
  public String getCode()
  {
   return code;
  }
  public String toString()
  {
   return country;
  }
}

  /**
   * Builds the form with null layouts and fixed rectangles, so moving a control means editing its
   * Rectangle. Placement matters: only text fields added straight to borderPan get the empty-field
   * check in actionPerformed.
   */
  private void jbInit() throws Exception
  {
    this.getContentPane().setLayout(borderLayout1);
    mainPan.setLayout(null);
    borderPan.setBorder(BorderFactory.createEtchedBorder());
    borderPan.setBounds(new Rectangle(9, 61, 360, 330));
    borderPan.setLayout(null);
    jLabel2.setText("Department/Addr 1");
    jLabel2.setBounds(new Rectangle(27, 18, 112, 20));
    jLabel3.setText("Organization/Addr 2");
    jLabel3.setBounds(new Rectangle(27, 48, 110, 20));
    jLabel4.setText("City / Town");
    jLabel4.setBounds(new Rectangle(27, 80, 84, 20));
    jLabel5.setText("State / County");
    jLabel5.setBounds(new Rectangle(27, 113, 85, 20));
    jLabel6.setText("Email");
    jLabel6.setBounds(new Rectangle(26, 228, 107, 20));
    jLabel7.setText("Country");
    jLabel7.setBounds(new Rectangle(27, 144, 82, 20));
    OU.setBounds(new Rectangle(141, 17, 180, 20));
    O.setBounds(new Rectangle(141, 47, 180, 20));
    L.setBounds(new Rectangle(141, 79, 180, 20));
    // setNextFocusableComponent chains tab order across panels: ST to the country list, identBox
    // to the web site field, Email to valid-to and valid-to to the notes.
    ST.setNextFocusableComponent(countryList);
    ST.setBounds(new Rectangle(141, 112, 180, 20));
    identPan.setBorder(BorderFactory.createEtchedBorder());
    identPan.setBounds(new Rectangle(9, 7, 726, 37));
    identPan.setLayout(null);
    identBox.setNextFocusableComponent(comNameBox);
    identBox.setBounds(new Rectangle(164, 6, 229, 23));
    identLab.setText("My Name or Identifier");
    identLab.setBounds(new Rectangle(27, 5, 124, 23));
    buttonPan.setBorder(BorderFactory.createEtchedBorder());
    buttonPan.setBounds(new Rectangle(9, 403, 731, 43));
    buttonPan.setLayout(null);
    // actionPerformed tests these commands: "cancel" is matched ignoring case and anything else is
    // treated as Generate.
    cancelButton.setActionCommand("cancel");
    cancelButton.setText("Cancel");
    cancelButton.setBounds(new Rectangle(13, 9, 79, 26));
    genButton.setActionCommand("generate");
    genButton.setText("Generate");
    genButton.setBounds(new Rectangle(584, 8, 129, 26));
    Email.setNextFocusableComponent(toBox);
    Email.setBounds(new Rectangle(141, 226, 180, 20));
    fromBox.setEditable(false);
    fromBox.setBounds(new Rectangle(141, 264, 180, 20));
    toBox.setNextFocusableComponent(notesBox);
    toBox.setBounds(new Rectangle(141, 298, 180, 20));
    jLabel1.setText("Valid from");
    jLabel1.setBounds(new Rectangle(26, 265, 99, 23));
    jLabel9.setText("Valid to");
    jLabel9.setBounds(new Rectangle(26, 298, 88, 24));
    notePan.setBorder(BorderFactory.createEtchedBorder());
    notePan.setBounds(new Rectangle(395, 60, 340, 330));
    notePan.setLayout(null);
    jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    jScrollPane1.setBounds(new Rectangle(19, 44, 298, 269));
    jLabel10.setText("Notes for this Key");
    jLabel10.setBounds(new Rectangle(15, 12, 308, 32));
    titleLab.setText("Key Generator");
    titleLab.setBounds(new Rectangle(51, 585, 820, 17));
    notesBox.setWrapStyleWord(true);
    notesBox.setLineWrap(true);
    comNameBox.setToolTipText("For example, www.examplesoft.example");
    comNameBox.setBounds(new Rectangle(507, 6, 206, 22));
    webSiteLab.setToolTipText("For example, www,examplesoft.example");
    webSiteLab.setText("Web Site URL");
    webSiteLab.setBounds(new Rectangle(414, 5, 85, 20));
    jScrollPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jScrollPane2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    jScrollPane2.setBounds(new Rectangle(141, 144, 183, 66));
    calValidToBut.setText("...");
    calValidToBut.setBounds(new Rectangle(328, 298, 26, 20));
    // The calendar button gets its own listener, so its clicks never reach the dialog's main
    // actionPerformed.
    calValidToBut.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        calValidToBut_actionPerformed(e);
      }
    });
    this.getContentPane().add(mainPan, BorderLayout.CENTER);
    mainPan.add(titleLab, null);
    mainPan.add(identPan, null);
    identPan.add(comNameBox, null);
    identPan.add(webSiteLab, null);
    identPan.add(identLab, null);
    identPan.add(identBox, null);
    mainPan.add(borderPan, null);
    borderPan.add(OU, null);
    borderPan.add(jLabel2, null);
    borderPan.add(jLabel3, null);
    borderPan.add(O, null);
    borderPan.add(jLabel4, null);
    borderPan.add(L, null);
    borderPan.add(jLabel5, null);
    borderPan.add(ST, null);
    borderPan.add(jLabel7, null);
    borderPan.add(toBox, null);
    borderPan.add(Email, null);
    borderPan.add(jLabel6, null);
    borderPan.add(fromBox, null);
    borderPan.add(jLabel1, null);
    borderPan.add(jLabel9, null);
    borderPan.add(jScrollPane2, null);
    borderPan.add(calValidToBut, null);
    mainPan.add(buttonPan, null);
    buttonPan.add(cancelButton, null);
    buttonPan.add(genButton, null);
    mainPan.add(notePan, null);
    notePan.add(jLabel10, null);
    notePan.add(jScrollPane1, null);
    jScrollPane1.getViewport().add(notesBox, null);
    jScrollPane2.getViewport().add(countryList, null);
  }

  void calValidToBut_actionPerformed(ActionEvent e)
  {
    // Opens the calendar and copies its selected date text into valid-to; actionPerformed later
    // parses that text with the LONG format and reports it if it does not parse.
    MonthPanel cal = new MonthPanel();
    cal.setTitle("  Select a valid to date");
    cal.setLocationRelativeTo(calValidToBut);
    cal.setVisible(true);
    toBox.setText(cal.getSelectedDateString());
  }
}
