/*
 * Provides the tick-box table shown in FaCombo's popup, listing key sets that pass chain
 * verification and the RSA size rule, with recipient keys added for the protect type. The panel
 * owns the layout, the OK button and sv, the IDs of ticked key sets, while the nested Model is
 * both the table model and a key store listener that rebuilds rows and keeps each Wrapper's tick
 * in step with sv. sv is reloaded from a per-type file under the user's home on each rebuild and
 * written back after rebuilds and tick changes. In sign mode each tick first clears the others.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.CertificateChainVerifier;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.KeyStoreEvent;
import com.pelvelia.crypto.KeyStoreListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class FaComboM extends JPanel implements MenuElement{
  // CONSTANTS
  private boolean ppsAdmin = false;
  private static String x = "4008003949-CN=PPS Key 101, OU=PPS, O=PPS, L=NONE, ST=NONE, C=GB, EmailAddress=None";

  private File stateFile = null;
  /**
   * Shared with Model, which replaces it from the state file on each refresh and writes it back
   * whole.
   */
  private Vector sv = new Vector();
  private Color javablue = new Color(204, 204, 255);
  private Color border = new Color(194, 192, 194);
  private Model mod = null;
  private ArticKeyStore kstore = ArticKeyStore.getInstance(true);
  private BorderLayout borderLayout1 = new BorderLayout();
  private JScrollPane tableScroll = new JScrollPane();
  private JPanel topPanel = new JPanel();
  private JLabel titleLab = new JLabel();
  private FlowLayout flowLayout1 = new FlowLayout();
  private Border border1;
  private JPanel closePanel = new JPanel();
  private JButton closeButton = new JButton();
  JLabel jLabel1 = new JLabel();
  FlowLayout flowLayout2 = new FlowLayout();
  JPanel tablePan = new JPanel();
  JTable table = new JTable();
  BorderLayout borderLayout2 = new BorderLayout();

  public FaComboM(int type) {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // mkdirs also creates the directory that FaCombo writes its own state file into.
    stateFile = new File(System.getProperty("user.home")+"/.pelvelia/fa/program/multi.ser_"+type);
    stateFile.getParentFile().mkdirs();

    // Created after stateFile is set because the Model constructor's refresh reads and writes that
    // file; until this assignment mod is null, which resize checks for.
    mod = new Model(this, type);

    table.setModel(mod);
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getColumnModel().setColumnSelectionAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);

    // Column 0 is the Boolean tick box, fixed at 30 pixels.
    TableColumn tc = table.getColumnModel().getColumn(0);
    tc.setMinWidth(30);
    tc.setMaxWidth(30);

    this.setPreferredSize(new Dimension(202, 200));
    topPanel.setOpaque(true);
    // Replaces the UIManager info colour that jbInit set with the system info colour.
    topPanel.setBackground(SystemColor.info);
    // Work out title
    if(type==Model.SIGN){
      titleLab.setText("Signing Keys Available");
    }
    if(type==Model.PROTECT){
      titleLab.setText("Recipients");
    }
    
    table.setOpaque(true);
    Color lightg = Color.lightGray; 
    table.setShowHorizontalLines(false);
		table.setShowVerticalLines(false);
		table.setBackground(lightg);
		// Selection colour equals the background, so a selected row shows no highlight and only
		// the tick marks a choice.
		table.setSelectionBackground(lightg);
		       
		tableScroll.getViewport().setOpaque(true);
		tableScroll.getViewport().setBackground(lightg);

		this.setOpaque(true);
    this.setBackground(Color.white);

    table.setRowHeight(24);
    // Dropping the header leaves just the rows, so the empty column names are never shown.
    table.setTableHeader(null);

    closeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  /**
   * Size the table panel to fit the widest key name
   */
  public void resize(){
    // Ugly hack to resize the scrollpane ..
    Toolkit tk = Toolkit.getDefaultToolkit();
    FontMetrics fm = tk.getFontMetrics(table.getFont());
    fm.charWidth('w');
    // mod is still null during the Model constructor's first refresh, which calls this method.
    if(mod==null){
      return;
    }
    // Width is the widest row text plus 40 pixels, so a 150-pixel name gives 190; set on tablePan
    // inside the viewport, it lets the scroll pane scroll sideways for long names.
    Enumeration v = mod.getData().elements();
    int max = 0;
    while(v.hasMoreElements()){
      int l = fm.stringWidth(v.nextElement().toString())+40;
      if(max<l){
        max = l;
      }
    }
    tablePan.setPreferredSize(new Dimension(max, table.getPreferredSize().height));

  }

  /**
   * Returns the vector of keys selected by the user
   * @return Vector
   */
  public Vector getSelectedKeySets(){
    // Builds a new Vector of the ticked KeySet objects on each call, in row order.
    return mod.getSelectedKeys();
  }

  // Menu element stuff
  public void processMouseEvent(MouseEvent e, MenuElement[] a1, MenuSelectionManager s){

  }

  public void processKeyEvent(KeyEvent e, MenuElement[] a1, MenuSelectionManager s){

  }

  public void menuSelectionChanged(boolean b){

  }

  public MenuElement[] getSubElements(){
    return new MenuElement[0];
  }

  public Component getComponent(){
    return this;
  }


  /**
   * Component initialization
   *
   * @throws java.lang.Exception
   */
  private void jbInit() throws Exception  {
    // A 4-pixel light blue matte border frames the panel.
    border1 = BorderFactory.createMatteBorder(4,4,4,4,javablue);
    this.setLayout(borderLayout1);
    topPanel.setBackground(UIManager.getColor("info"));
    topPanel.setMinimumSize(new Dimension(132, 30));
    topPanel.setPreferredSize(new Dimension(10, 30));
    topPanel.setLayout(flowLayout1);
    this.setBorder(border1);
    closePanel.setPreferredSize(new Dimension(10, 34));
    closePanel.setLayout(flowLayout2);
    closeButton.setText("OK");
    closeButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        closeButton_actionPerformed(e);
      }
    });
    
    // Zero preferred sizes leave the real width to resize, which sizes tablePan from the longest
    // key name.
    tablePan.setMinimumSize(new Dimension(0, 0));
    tablePan.setPreferredSize(new Dimension(0, 0));
    tablePan.setLayout(borderLayout2);
    tableScroll.setPreferredSize(new Dimension(0, 0));
    // Table sits in tablePan inside the scroll viewport, with the title bar at the top and the OK
    // button at the bottom.
    this.add(tableScroll, java.awt.BorderLayout.CENTER);
    tableScroll.getViewport().add(tablePan, null);
    tablePan.add(table, java.awt.BorderLayout.CENTER);
    this.add(topPanel, java.awt.BorderLayout.NORTH);
    topPanel.add(titleLab, null);
    this.add(closePanel, java.awt.BorderLayout.SOUTH);
    closePanel.add(closeButton, null);
  }

  /**
   * Pairs a KeySet with its tick flag; toString delegates so the name column and resize both use
   * the key set's own text.
   */
  class Wrapper{
    private boolean selected = false;
    private KeySet ks = null;
    public Wrapper(KeySet ks){
      this.ks = ks;
    }

    public KeySet getKeySet(){
      return ks;
    }

    public void setSelected(boolean selected){
      this.selected=selected;
    }

    public boolean isSelected(){
      return selected;
    }

    public String toString(){
      return ks.toString();
    }
  }

  /**
   * Static, so it keeps an explicit panel reference; being nested, it may read and set the panel's
   * private kstore, sv and stateFile.
   */
  static class Model extends AbstractTableModel implements KeyStoreListener{

    public static final int SIGN = 1;
    public static final int PROTECT = 2;
    private int modelType = -1;
    private Vector data = null;
    private final FaComboM panel;

    public Model(FaComboM panel, int type){
      this.panel = panel;
      modelType = -1;
      data = new Vector();
      this.panel.kstore.addKeyStoreListener(this);
      // Set before refresh because refresh adds recipient keys only for PROTECT.
      modelType = type;
      refresh();
    }

    public void keyStoreChanged(KeyStoreEvent e){
      ArticKeyStore newstore = ArticKeyStore.getInstance(true);
      // When a different store instance is returned, the model registers on it so later changes
      // keep arriving.
      if(panel.kstore!=newstore){
        panel.kstore = newstore;
        panel.kstore.addKeyStoreListener(this);
      }
      refresh();
    }

    /**
     * Basically need to be able to know when the keystore changes so we
     * may synchronize the vector
     */
    private void refresh(){
      // sv is reloaded first so rows are ticked from the stored IDs.
      loadState();
      data.removeAllElements();
      CertificateChainVerifier verifier = new CertificateChainVerifier(panel.kstore);
      Enumeration enumeration = panel.kstore.getMySets().elements();
      while(enumeration.hasMoreElements()){
        KeySet ks = (KeySet)enumeration.nextElement();
        if (ks.getID().equals(x) && panel.ppsAdmin==false) continue;
        boolean b = verifier.verify(ks);
        if(b){
          // Unlike FaCombo's sign list, the 1024-bit RSA rule applies here in both modes.
          if (!(ks.getPublicKey() instanceof RSAPublicKey)) continue;
          RSAPublicKey pub = (RSAPublicKey) ks.getPublicKey();
          BigInteger modulus = pub.getModulus();
          if (modulus.bitLength()<1024) {
            continue;
          }
          data.add(panel.new Wrapper(ks));
        }
      }
      // Also allow recepients
      if(modelType==PROTECT){
        // Recipient keys are checked for chain and size but not compared with x.
        Enumeration recepients = panel.kstore.getRecepientKeys().elements();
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
            data.add(panel.new Wrapper(ks));
          }
        }
      }

      // After syncing, the table is told all rows changed and the panel width is recomputed for
      // the new names.
      syncState();
      fireTableDataChanged();
      panel.resize();
    }

    /**
     * Synchronize the local state with the ones in the keystore. Also check to see
     * that any items in the keystore still exist.
     */
    private void syncState(){
      // Go through each key in the keystore, set the synch flag
      Vector v = new Vector();
      // Each flag is reset, then set only when its ID is in sv, while v collects every listed ID.
      Enumeration e = data.elements();
      while(e.hasMoreElements()){
        Wrapper w = (Wrapper)e.nextElement();
        w.setSelected(false);
        String id = w.getKeySet().getID();
        v.add(id);
        if(panel.sv.contains(id)){
          w.setSelected(true);
        }
      }
      // Now go thru the selected vector again, and see if it exists in the list
      Enumeration e2 = new Vector(panel.sv).elements();
      while(e2.hasMoreElements()){
        Object o = e2.nextElement();
        if(!v.contains(o)){
          panel.sv.remove(o);
        }
      }
      saveState();
    }

    /**
     * The Boolean class for column 0 makes JTable draw and edit it as a check box.
     */
    public Class getColumnClass(int column){
      if(column==0){
        return Boolean.class;
      }
      return String.class;
    }

    public int getColumnCount() {
      return 2;
    }

    public String getColumnName(int column){
      return "";
    }

    /**
     * Column 1 returns the Wrapper, displayed through its toString.
     */
    public Object getValueAt(int i, int column) {
      Wrapper w = (Wrapper)data.elementAt(i);
      if(column==0){
        return new Boolean(w.isSelected()) ;
      }
      return w;
    }

    public int getRowCount() {
      return data.size();
    }

    public boolean isCellEditable(int row, int column) {
      if(column==0){
        return true;
      }
      return false;
    }

    public void setValueAt(Object obj, int row, int column) {
      // If model type is sign, we cannot select multiple
      if(modelType==SIGN){
        clearAll();
        panel.sv.clear();
      }

      Wrapper w = (Wrapper)data.elementAt(row);
      boolean b = ((Boolean)obj).booleanValue();
      w.setSelected(b);
      String id = w.getKeySet().getID();
      // A tick on an ID already in sv returns without saving since nothing changed; an untick
      // removes the ID and a new tick adds it once.
      if(panel.sv.contains(id)){
        if(b){
          return;
        }
        // remove from list of selected signing keys
        panel.sv.remove(id);
      }
      else if(b){
        // add to list of selected signing keys
        panel.sv.add(id);
      }
      saveState();
    }

    private void saveState(){
      // Persist the IDs of the selected keys
      try {
        // Writes the whole sv Vector; failures are printed and the in-memory sv is unchanged.
        ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(panel.stateFile));
        o.writeObject(panel.sv);
        o.close();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    private void loadState(){
      // Restore the IDs of the selected keys
      try {
        // Replaces sv with the stored Vector; a missing or unreadable file, as on first use, is
        // ignored and the current sv kept.
        ObjectInputStream o = new ObjectInputStream(new FileInputStream(panel.stateFile));
        panel.sv = (Vector)o.readObject();
        o.close();
      }
      catch (Exception ex) {
      }
    }

    private void clearAll(){
      // Resets only the row flags; callers clear sv themselves.
      Enumeration e = data.elements();
      while(e.hasMoreElements()){
        ((Wrapper)e.nextElement()).setSelected(false);
      }
    }

    public Vector getSelectedKeys(){
      Enumeration enumeration = data.elements();
      Vector v = new Vector();
      while(enumeration.hasMoreElements()){
        Wrapper w = (Wrapper) enumeration.nextElement();
        if(w.isSelected()){
          v.add(w.getKeySet());
        }
      }
      return v;
    }

    /**
     * Returns the row Vector itself, which resize reads to size the panel.
     */
    public Vector getData(){
      return data;
    }
  }

  void closeButton_actionPerformed(ActionEvent e) {
  	// After a 10 ms pause on its own thread, the hide runs on the event thread; the cast needs
  	// this panel's parent to be a JPopupMenu, as in FaCombo, whose popupMenuWillBecomeInvisible
  	// then copies the ticks.
  	new Thread(){
  		public void run(){
  			try{Thread.sleep(10);}catch(Exception ex){}
  		  SwingUtilities.invokeLater(new Thread(){
  		  	public void run(){
  		  		((JPopupMenu)FaComboM.this.getParent()).setVisible(false);
  		  	}
  		  });
  		}
  	}.start();
  }

}
