/*
 * Shows a captioned key chooser: a label and a combo box on a rounded gradient backdrop, listing
 * the key sets that pass certificate chain checks. The constructor lays out the parts, fills the
 * list through refresh, then restores the last choice from a per-type file, and each later
 * selection is saved back through itemStateChanged. For the protect type, the Multiple Recipients
 * entry opens a popup holding a FaComboM table, and getSelectedKeySets reads either that table or
 * the single chosen key. Key store events rebuild the list and keep the current choice where it is
 * still listed.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.CertificateChainVerifier;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.KeyStoreEvent;
import com.pelvelia.crypto.KeyStoreListener;
import com.pelvelia.gui.common.IconFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class FaCombo extends JComponent
  implements KeyStoreListener, ItemListener, PopupMenuListener{
  
  // CONSTANTS
  private boolean ppsAdmin = false;
  private static String x = "4008003949-CN=PPS Key 101, OU=PPS, O=PPS, L=NONE, ST=NONE, C=GB, EmailAddress=None";
  public static int SIGN_KEY_COMBO = 1;
  public static int PROTECT_KEY_COMBO = 2;
  /**
   * Plain String entries placed in the list beside KeySet objects; itemStateChanged, save and load
   * tell them apart by type and by equality with these strings.
   */
  public static String NO_KEY_SELECTED = "Not selected";
  public static String MULTIPLE_KEYS_SELECTED = "Multiple Recipients";

  private Image image = null;
  private static Color javablue = new Color(204, 204, 255);  // The light blue

  /**
   * The constructor sets this to 200 by 40 at (5, 22) with arcs of 199 and 39, so both ends are
   * almost fully rounded.
   */
  private RoundRectangle2D.Double circle = new RoundRectangle2D.Double(0, 0, 0, 0, 0, 0);
  private JLabel lab = new JLabel();

  private ArticKeyStore kstore = ArticKeyStore.getInstance(true);
  /**
   * Model wraps the same data Vector that refresh rebuilds in place, so changes reach the combo
   * only when refresh calls fireContentsChanged.
   */
  private Vector data = new Vector();
  private Model model = new Model(data);
  JComboBox box = new JComboBox(model);
  private int type = -1;

  /**
   * Holds the single chosen key, or a copy of the table's ticks after the popup closes; empty when
   * nothing is chosen.
   */
  private Vector keys = new Vector();
  private File stateFile = null;
  private JPopupMenu pop = new JPopupMenu();
  private FaComboM multi = null;


  public FaCombo(int type) {

    box.setLightWeightPopupEnabled(true);
    Font f = new Font("Dialog", Font.PLAIN, 12);
    box.setFont(f);
    lab.setFont(f);
    kstore.addKeyStoreListener(this);

    // Built before stateFile is used, because the FaComboM constructor creates the directory that
    // the file here also lives in.
    multi = new FaComboM(type);
    pop.addPopupMenuListener(this);
    pop.add(multi);


    stateFile = new File(System.getProperty("user.home")+"/.pelvelia/fa/program/combo.ser_"+type);
    if (type==SIGN_KEY_COMBO) {
      lab.setText("Sign As");
      lab.setToolTipText("Signing Key");
      lab.setIcon(IconFactory.getInstance().getIcon("key16.gif"));
      this.type = type;
    }
    else {
      lab.setText("Protect For");
      lab.setIcon(IconFactory.getInstance().getIcon("lock.gif"));
      this.type = type;
    }

    lab.setHorizontalAlignment(SwingConstants.CENTER);
    // The component has no layout manager, so setBounds places the children: the label at (5, 2),
    // 200 by 20, and the combo at (25, 32), 160 by 20, centred in the backdrop that spans y 22 to
    // 62.
    int width = 200;
    int y = 40;
    int startx = 5;
    int starty = 22;
    lab.setBounds(startx, 2, width, 20);
    circle.x = startx;
    circle.y = starty;
    circle.height = y;
    circle.width = width;
    circle.archeight = y-1;
    circle.arcwidth = width-1;

    box.setBounds(startx+20, starty+10, width-40, 20);
    // This placeholder goes into the shared data Vector and is discarded when refresh clears it
    // below.
    String init = "Please select";
    box.addItem(init);
    box.setSelectedItem(init);

    Dimension d = new Dimension(width+10, 0);
    this.setPreferredSize(d);
    this.setMaximumSize(new Dimension(width+10, 250));
    this.setMinimumSize(d);
    this.add(lab);
    this.add(box);
    // Runs before the listener is attached, so filling the list does not save and overwrite the
    // stored choice before load reads it.
    refresh();
    box.addItemListener(this);
    // Restoring fires itemStateChanged, which saves the value again; a restored Multiple
    // Recipients calls showpop while the component is not yet on screen, so no popup appears.
    load();
    box.addItemListener(this);

    // Reopen the multiple key popup when that entry is clicked again
    box.addMouseListener(new MouseAdapter(){
      // Reselecting the item already shown fires no SELECTED event, so a click is what reopens the
      // popup while Multiple Recipients stays selected.
      public void mouseClicked(MouseEvent e){
        if (box.getSelectedItem()==null) {
          return;
        }
        if (box.getSelectedItem().equals(MULTIPLE_KEYS_SELECTED)) {
          showpop();
        }
      }
    });

  }

  final void showpop(){
    // JPopupMenu.show needs its invoker on screen; the popup opens 1 pixel right of and 55 pixels
    // below this component's corner.
    if (this.isShowing()) {
      pop.show(this, 1, 55);
    }
  }

  public void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    // Paint, stroke and hints are saved and restored so the backdrop settings do not leak into
    // later painting with the same Graphics.
    Paint paint = g2d.getPaint();
    Stroke stroke = g2d.getStroke();
    RenderingHints rh = (RenderingHints) g2d.getRenderingHints().clone();

    // Rounded border
    g2d.setStroke(new BasicStroke(1));
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // Gradient runs from white at y 0 to dark gray at y 80, so the backdrop at y 22 to 62 shades
    // from light to mid gray.
    g2d.setPaint(new GradientPaint(new Point(100, 0), Color.white, new Point(100, 80), Color.darkGray));
    g2d.fill(circle);

    // Restore Graphics2D
    g2d.setRenderingHints(rh);
    g2d.setPaint(paint);
    g2d.setStroke(stroke);


  }

  /**
   * Sometimes we need to refresh the combo box because the data has been changed
   * in the keystore. If the current selected item is no
   * longer in the data set we must revert to default
   */
  private void refresh(){
    // Read before the rebuild so the same choice can be reselected if the key store still lists
    // it.
    Object obj = box.getSelectedItem();
    data.removeAllElements();
    // Fixed entries come first: index 0 is Not selected and, for the protect type, index 1 is
    // Multiple Recipients.
    data.insertElementAt(NO_KEY_SELECTED,0);
    if(type==PROTECT_KEY_COMBO){
      data.insertElementAt(MULTIPLE_KEYS_SELECTED,1);
    }
    Enumeration enumeration = kstore.getMySets().elements();
    CertificateChainVerifier verifier = new CertificateChainVerifier(kstore);
    while(enumeration.hasMoreElements()){
      KeySet ks = (KeySet)enumeration.nextElement();
      if (ks.getID().equals(x) && ppsAdmin==false) continue;
      boolean b = verifier.verify(ks);
      if (b) {
        // Protect lists take only RSA keys with a modulus of at least 1024 bits, so a 1023-bit key
        // is skipped and a 1024-bit one kept; the sign list has no key type or size check.
        if (type==PROTECT_KEY_COMBO) {
          if (!(ks.getPublicKey() instanceof RSAPublicKey)) continue;
          RSAPublicKey pub = (RSAPublicKey) ks.getPublicKey();
          BigInteger modulus = pub.getModulus();
          if (modulus.bitLength()<1024) {
            continue;
          }
        }
        data.add(ks);
      }
    }

    // Also allow recepients
    if(type==PROTECT_KEY_COMBO){
      // Recipient keys pass the same chain and RSA size checks but are not compared with x.
      Enumeration recepients = kstore.getRecepientKeys().elements();
      while(recepients.hasMoreElements()){
        KeySet ks = (KeySet)recepients.nextElement();
        boolean b = verifier.verify(ks);
        if(b){
          if (!(ks.getPublicKey() instanceof RSAPublicKey)) continue;
          RSAPublicKey pub = (RSAPublicKey) ks.getPublicKey();
          BigInteger modulus = pub.getModulus();
          if (modulus.bitLength()<1024) {
            continue;
          }
          
          
          data.add(ks);
        }
      }
    }
    model.fireContentsChanged();
    // A missing or unlisted prior choice falls back to Not selected; once listeners are attached,
    // a change here is saved through itemStateChanged.
    if(obj==null || data.contains(obj)==false){
      box.setSelectedItem(NO_KEY_SELECTED);
    }
    else{
      box.setSelectedItem(obj);
    }
  }

  public void itemStateChanged(ItemEvent e) {
    // JComboBox also sends DESELECTED for the item left behind; only the newly selected item is
    // handled.
    if(e.getStateChange()!=ItemEvent.SELECTED){
      return;
    }
    if(e.getItem() instanceof String){
      // For Multiple Recipients keys is left as it is until the popup closes and fills it.
      if(e.getItem().equals(MULTIPLE_KEYS_SELECTED)){
        handleMultipleKeys();
      }
      else{
        keys.removeAllElements();
      }
    }
    else{
      keys.removeAllElements();
      keys.add(e.getItem());
    }
    save();
  }

  private void handleMultipleKeys(){
    showpop();
  }

  // Popup menu listeners CODE
  public void popupMenuCanceled(PopupMenuEvent e) {
  }

  /**
   * Closing with nothing ticked reverts to Not selected, whose item event clears keys; otherwise
   * keys receives the ticked key sets.
   */
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    // Don't allow no elements to be selected
    if(multi.getSelectedKeySets().size()==0){
      box.setSelectedItem(NO_KEY_SELECTED);
      return;
    }
    keys.removeAllElements();
    keys.addAll(multi.getSelectedKeySets());
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    multi.resize();
  }

  // Keystore listeners
  public void keyStoreChanged(KeyStoreEvent e){
    // Check to see if the keystore has changed .. ie if any new keystores have been loaded
    ArticKeyStore newstore = ArticKeyStore.getInstance(true);
    // getInstance(true) may return a different store once new keystores load; this listener is
    // then added to it so later changes still arrive.
    if(kstore!=newstore){
      kstore = newstore;
      kstore.addKeyStoreListener(this);
    }
    refresh();
  }

  private void save(){

    try {
      // Only a String is written, either a fixed entry or a KeySet ID, matching what load reads
      // back; any failure is ignored.
      ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(stateFile));
      if(box.getSelectedItem() instanceof String){
        o.writeObject(box.getSelectedItem());
      }
      else{
        o.writeObject(((KeySet)box.getSelectedItem()).getID());
      }
      o.close();
    }
    catch (Exception ex) {

    }
  }

  private void load(){
    try {
      // A missing or unreadable file, as on first run, throws and is ignored, leaving the choice
      // refresh made.
      ObjectInputStream o = new ObjectInputStream(new FileInputStream(stateFile));
      String id = (String) o.readObject();
      o.close();
      if(id.equals(NO_KEY_SELECTED) || id.equals(MULTIPLE_KEYS_SELECTED)){
        box.setSelectedItem(id);
      }
      else{
        KeySet ks = kstore.getKeySetByID(id);
        // An ID no longer in the key store falls back to Not selected.
        if(ks==null){
          box.setSelectedItem(NO_KEY_SELECTED);
        }
        else{
          box.setSelectedItem(ks);
        }

      }
    }
    catch (Exception ex) {

    }
  }

  public Vector getSelectedKeySets(){
    if(box.getSelectedItem()==null){
      return keys;
    }
    // With Multiple Recipients selected the table's current ticks are returned, even before the
    // popup closes; otherwise the keys Vector itself is returned.
    if(box.getSelectedItem().equals(MULTIPLE_KEYS_SELECTED)){
      return multi.getSelectedKeySets();
    }
    return keys;
  }

  class Model extends DefaultComboBoxModel{
    private Vector data = null;

    public Model(Vector data){
      super(data);
      this.data = data;
    }

    public void fireContentsChanged(){
      // data holds at least the Not selected entry whenever refresh calls this, so the range is
      // never empty; three entries give 0 to 2.
      fireContentsChanged(this, 0, data.size()-1);
    }

  }

  public static void main(String[] args) {

  }
}
