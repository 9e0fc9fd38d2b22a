/*
 * Presents archive contents as rows of a seven-column table: status icon, type icon, parent path,
 * name, signer, recipients and date. In single mode the rows come from the quick info of one open
 * ZipArchive. In multiple mode each row is the first quick-info entry of a separate archive, and
 * archives holds that archive at the same row index. Signer and recipient names are looked up in
 * the shared key store, which the model follows through KeyStoreListener. cleanUp closes every
 * archive and unregisters the listener, and its work runs at most once.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.crypto.ArticKeyStore;
import com.pelvelia.crypto.KeySet;
import com.pelvelia.crypto.KeyStoreEvent;
import com.pelvelia.crypto.KeyStoreListener;
import com.pelvelia.gui.common.IconFactory;
import com.pelvelia.gui.filechooser.Icons;

import java.awt.Component;
import java.io.File;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.zip.ZipEntry;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

/**
 * Table model listing the files of one archive or of several archives.
 */
public class SArchiveModel extends AbstractTableModel implements KeyStoreListener
{
  ArticKeyStore kstore=ArticKeyStore.getInstance(true);
  private ZipArchive archive=null;

  private Icon sign_encIcon=null;
  private Icon signIcon=null;
  private Icon encIcon=null;
  private Vector data=new Vector();
  private Vector archives=new Vector();
  private boolean isMultiple=false;
  private boolean isArchive=false;
  private boolean clean=false;
  /**
   * Column headers; the first two are blank because those columns show icons.
   */
  private static final String names[]={" ", " ","Path","Filename","Signed by","Protected for", "Added"};

  /**
   * Opens the archive at once; if opening fails the exception propagates and no model is built.
   */
  public SArchiveModel(File archive_file)throws Exception
  {
    this.archive=new ZipArchive();
    this.isArchive=true;this.isMultiple=false;
    this.archive.openArchive(archive_file.toString());
    this.data=archive.getQuickInfo();
    loadIcons();
    kstore.addKeyStoreListener(this);
  }

  /**
   * An archive that fails to open is reported and skipped, and nothing is added for it to either
   * vector, so data and archives stay index-aligned.
   */
  public SArchiveModel(Vector files)throws Exception
  {
    this.isMultiple=true;
    this.isArchive=false;
    for(Enumeration en=files.elements();en.hasMoreElements();)
    {
      File f=(File)en.nextElement();
      ZipArchive z=new ZipArchive();
      try{
        z.openArchive(f.toString());
        this.data.add(z.getQuickInfo().elementAt(0));
        this.archives.add(z);
      }catch(Exception e)
      {
        System.out.println("Could not open: "+f.toString());
      }
    }
    loadIcons();
    kstore.addKeyStoreListener(this);
  }

  /**
   * If the key store singleton has been replaced, the model switches to the new instance and
   * registers on it; if the instance is the same, nothing changes.
   */
  public void keyStoreChanged(KeyStoreEvent e)
  {
    ArticKeyStore ksref=ArticKeyStore.getInstance(true);
    if(ksref!=kstore)
    {
      this.kstore=ksref;
      kstore.addKeyStoreListener(this);
    }
  }

  /**
   * Compares, ignoring case, against the file name of each open archive, in both modes.
   */
  public boolean containsArchiveFileName(String fname)
  {
    String str=fname.toLowerCase();
    for(Enumeration en=archives.elements();en.hasMoreElements();)
    {
      ZipArchive z=(ZipArchive)en.nextElement();
      if(str.equals(z.getZipFileName().toLowerCase()))return true;
    }
    if(archive!=null)
      if(str.equals(archive.getZipFileName().toLowerCase()))return true;
    return false;
  }

  /**
   * Normalizes the name through FaRequest.getPath and relies on FaFileInfo equality for
   * Vector.contains.
   */
  public boolean containsFile(String fname)
  {
    FaFileInfo fi=new FaFileInfo(new FaRequest(fname,null,null).getPath());
    if(data.contains(fi))return true;
    return false;
  }

  /**
   * Row numbers are first turned into stored file names, and those files are removed from the
   * single archive. The archive is then closed and reopened by name so the rows reload from what
   * is now on disk. A failure while closing is ignored so the reload still happens.
   */
  public void deleteRows(int[] rows,Component c)throws Exception
  {
    String files[]=new String[rows.length];
    for(int x=0;x<rows.length;x++)
    files[x]=this.getFileInfo(rows[x]).getFileName();
    this.archive.deleteFiles(files,c);
    String name=this.archive.getZipFileName();
    try{this.archive.closeArchive();}catch(Exception e){}
    this.archive=new ZipArchive();
    this.archive.openArchive(name);
    this.data=this.archive.getQuickInfo();
    this.fireTableDataChanged();
  }

  /**
   * After adding, follows the same close, reopen and reload cycle as deleteRows.
   */
  public void addFiles(Vector files_to_add,Component c)throws Exception
  {
    this.archive.addFiles(files_to_add,c);
    String name=this.archive.getZipFileName();
    try{this.archive.closeArchive();}catch(Exception e){}
    this.archive=new ZipArchive();
    this.archive.openArchive(name);
    this.data=this.archive.getQuickInfo();
    this.fireTableDataChanged();
  }

  public String getColumnName(int col)
  {
    return names[col];
  }

  public int getColumnCount()
  {
    return names.length;
  }

  /**
   * In multiple mode the row index selects the archive; otherwise every row belongs to the single
   * archive.
   */
  public ZipArchive getZipArchive(int row){
    if(isMultiple)return (ZipArchive)this.archives.elementAt(row);
    else return this.archive;
  }
  public Object getValueAt(int row, int column)
  {
    FaFileInfo fi=(FaFileInfo)this.data.elementAt(row);
    Object ret=null;
    // The zip entry is fetched for every column but is used only for the date fallback in column
    // 6.
    ZipEntry e=null;
    if(this.isMultiple)
      e=((ZipArchive)this.archives.elementAt(row)).getZipEntry(fi.getFileName());
    else
     e=this.archive.getZipEntry(fi.getFileName());

    // Signed and protected together takes precedence over either alone; a file that is neither
    // falls through and yields an empty string.
    if(column==0)
    {
      if(fi.isSigned()&& fi.isProtected())return sign_encIcon;
      else if(fi.isSigned())return signIcon;
      else if(fi.isProtected())return encIcon;
    }
    if(column==1)return Icons.getIcon(fi.getFileName());
    if(column==2)
    {
      File file=new File(fi.getFileName());
      File par=file.getParentFile();
      return par==null?"":par;
    }
    if(column==3)return new File(fi.getFileName()).getName();

    if(column==4)
    {
      if(!fi.isSigned())return "-";
      // A signer missing from the key store is named from the certificate stored with the file.
      KeySet ks=kstore.getKeySetByID(fi.getSignerID());
      if(ks==null)ks=new KeySet(fi.getSigningCert());
      return ks.getAlias();
    }
    if(column==5)
    {
      if(!fi.isProtected())return " - ";
      // Each recipient is named from the key store or from its certificate and followed by a
      // separator, e.g. two recipients give "A, B, "; no certificates gives "Unknown".
      StringBuffer buff=new StringBuffer();
      X509Certificate rec[]=fi.getEncryptionCertificates();
      for(int x=0;x<rec.length;x++)
      {
        KeySet ks=kstore.getKeySetByID(KeySet.generateID(rec[x]));
        if(ks==null)ks=new KeySet(rec[x]);
        buff.append(ks.getAlias()+", ");
      }
      if(buff.length()==0)buff.append("Unknown");
      return buff.toString();
    }

    if(column==6)
    {
      // A stored date of -1 falls back to the zip entry's time; the result uses the long date
      // style of the default locale.
      long date=fi.getDate();
      if(date==-1)date=e.getTime();
      GregorianCalendar cal=(GregorianCalendar)Calendar.getInstance();
      cal.setTime(new Date(date));
      try{
        DateFormat format= DateFormat.getDateInstance(DateFormat.LONG);
        return format.format(cal.getTime());
        }catch(Exception e1){
          e1.printStackTrace();
          return "unknown";
        }
    }
    if(column==5)
    {
      int val=(int)(fi.getFileSize()/1024.d);
      if(val==0)val=1;
      return (""+val+" KB");
    }
    if(column==6)
    {
      int val=(int)(((double)fi.getCompressedSize()/fi.getFileSize())*100);
      if(val==0)val=1;
      return (""+(100-val)+" %");
    }
    if(column==7)
    {
      int val=(int)(fi.getCompressedSize()/1024.d);
      if(val==0)val=1;
      return (""+val+" KB ");
    }
    return "";
  }

  public int getRowCount()
  {
    return this.data.size();
  }

  private static Class stringClass,iconClass;
  /**
   * Columns 0 and 1 report Icon so the table renders images, and the rest report String. Each
   * class is looked up once and cached in a static field.
   */
  public Class getColumnClass(int col)
  {
    if(col<2)
	return iconClass==null?(iconClass=classForName("javax.swing.Icon")):iconClass;
    return stringClass==null?(stringClass=classForName("java.lang.String")):stringClass;
  }

  public FaFileInfo getFileInfo(int row)
  {
    return (FaFileInfo)this.data.elementAt(row);
  }

  private void loadIcons()
  {
    IconFactory fac=IconFactory.getInstance();
    sign_encIcon=fac.getIcon("16sign_enc.gif");
    signIcon= fac.getIcon("16sign.gif");
    encIcon=fac.getIcon("16enc.gif");
  }

  public void cleanUp()
  {
    if(clean)return;
    cleaner();
  }

  /**
   * The clean flag makes this run only once. It unregisters from the key store, closes every
   * archive and nulls the collections, so the model is not usable afterwards.
   */
  private void cleaner()
  {
    if(clean)return;
    this.kstore.removeKeyStoreListner(this);
    if(data!=null)data.removeAllElements();
    if(archives!=null)
    {
      for(Enumeration en=this.archives.elements();en.hasMoreElements();)
      {
        ZipArchive az=(ZipArchive)en.nextElement();
        az.closeArchive();
      }
      this.archives.removeAllElements();
    }
    if(archive!=null)archive.closeArchive();
    data=null;archives=null;archive=null;
    clean=true;
  }

  /**
   * Releases the archives and the listener if cleanUp was never called.
   */
  public void finalize()
  {
    if(!clean)cleanUp();
  }

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so getColumnClass needs
   * no throws clause.
   */
  static Class classForName(String name)
  {
    try {
        return Class.forName(name);
    } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
