/*
 * Maps the six action codes to file-name suffixes and icons, and maps names back to codes. Archive
 * actions and file actions each have their own suffix set. constructFileName appends the suffix
 * for an action, and getAction recovers the action from a name's last extension. The isArchive and
 * isFile tests and the two file filters work on the same suffixes.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.gui.common.FileFilterFactory;
import com.pelvelia.gui.common.IconFactory;

import java.io.FileFilter;

import javax.swing.Icon;

public class ProActions
{
  /**
   * Action codes; the file codes are 4, 5 and 9, so a range check over 1 to 6 would not cover
   * them.
   */
  public final static int ARCHIVE_SIGN=1,ARCHIVE_PROTECT=2,ARCHIVE_SIGN_PROTECT=3;
  public final static int FILE_SIGN=4,FILE_PROTECT=5,FILE_SIGN_PROTECT=9;
  /**
   * Suffixes with the leading dot, used by isArchive; the filter array below holds the same
   * suffixes without the dot.
   */
  public final static String archiveExtensions[]=
    {".fa_as",".fa_ap",
              ".fa_asp"};
  private final static String archiveExtensionsForFilter[]=
    {"fa_as","fa_ap","fa_asp"};
   /**
    * Unlike archiveExtensions these carry no dot, so isFile matches any name ending in the bare
    * suffix.
    */
   public final static String fileExtensions[] =
     {"fa_fs","fa_fp","fa_fsp"};
  /**
   * Shared icons, loaded once when the class initializes; all three archive actions use the same
   * zip icon.
   */
  private static Icon zip=IconFactory.getInstance().getIcon("16zip.gif");
  private static Icon sign=IconFactory.getInstance().getIcon("16sign.gif");
  private static Icon enc=IconFactory.getInstance().getIcon("16enc.gif");
  private static Icon sign_enc=IconFactory.getInstance().getIcon("16sign_enc.gif");

  /**
   * Returns the suffix without its dot for an action, or null for an unknown code.
   */
  public static String getExtension(int action)
  {
    switch(action)
    {
      case ARCHIVE_SIGN: return "fa_as";
      case ARCHIVE_PROTECT:return "fa_ap";
      case ARCHIVE_SIGN_PROTECT:return "fa_asp";
      case FILE_SIGN:return "fa_fs";
      case FILE_PROTECT:return "fa_fp";
      case FILE_SIGN_PROTECT:return "fa_fsp";
      default: return null;
    }
  }

  /**
   * Both filters use the same suffixes and description. This one passes false to the factory and
   * casts the result to java.io.FileFilter, while the chooser variant passes true and returns the
   * Swing type.
   */
  public static FileFilter getArchiveFileFilter()
  {
	  return(FileFilter)FileFilterFactory.getInstance().getFileFilter(
      archiveExtensionsForFilter,"FileAssurity Archives",false);
  }

  public static javax.swing.filechooser.FileFilter getFileChooserArchiveFileFilter()
  {
    return FileFilterFactory.getInstance().getFileFilter(
      archiveExtensionsForFilter,"FileAssurity Archives",true);
  }

  public static boolean isArchive(String file)
  {
    // Lower-casing makes the test case-insensitive, e.g. "Data.FA_AS" matches ".fa_as".
    String lcf=file.toLowerCase();
    for(int x=0;x<archiveExtensions.length;x++)
    {
      if(lcf.endsWith(archiveExtensions[x]))return true;
    }
    return false;
  }
  public static boolean isFile(String file)
  {
    String lcf=file.toLowerCase();
    for(int x=0;x<fileExtensions.length;x++)
    {
      if(lcf.endsWith(fileExtensions[x]))return true;
    }
    return false;
  }
  public static String constructFileName(String file,int action)
  {
    switch(action)
    {
      case ARCHIVE_SIGN:return (file+".fa_as");
      case ARCHIVE_PROTECT:return (file+".fa_ap");
      case ARCHIVE_SIGN_PROTECT:return (file+".fa_asp");
      case FILE_SIGN:return (file+".fa_fs");
      case FILE_PROTECT:return (file+".fa_fp");
      case FILE_SIGN_PROTECT:return (file+".fa_fsp");
      default: return null;
    }

  }

  public static Icon getIcon(int action)
  {
    switch(action)
    {
      case ARCHIVE_SIGN:return zip;
      case ARCHIVE_PROTECT:return zip;
      case ARCHIVE_SIGN_PROTECT:return zip;
      case FILE_SIGN:return sign;
      case FILE_PROTECT:return enc;
      case FILE_SIGN_PROTECT:return sign_enc;
      default: return null;
    }
  }

  /**
   * Uses only the text from the last dot, ignoring case: "report.zip.FA_AP" yields ".fa_ap" and so
   * ARCHIVE_PROTECT (2). A name with no dot, or with any other extension, yields -1.
   */
  public static int getAction(String sFileName)
  {
    int dot_pos=sFileName.lastIndexOf('.');
    if(dot_pos==-1)return -1;
    String ext=sFileName.substring(dot_pos,sFileName.length()).toLowerCase();
    if(ext.equals(".fa_as"))return ARCHIVE_SIGN;
    else if(ext.equals(".fa_ap"))return ARCHIVE_PROTECT;
    else if(ext.equals(".fa_asp"))return ARCHIVE_SIGN_PROTECT;
    else if(ext.equals(".fa_fs"))return FILE_SIGN;
    else if(ext.equals(".fa_fp"))return FILE_PROTECT;
    else if(ext.equals(".fa_fsp"))return FILE_SIGN_PROTECT;
    else return -1;
  }
  public static void main(String s[])
  {
  }
}
