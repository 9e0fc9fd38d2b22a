/*
 * Hands out file filters for Swing file choosers and java.io listings from one factory that is
 * created lazily. Filter accepts files by the extension after the last dot and can also pass
 * directories. FoldersOnly accepts directories alone. Both filter classes can serve as either
 * filter interface.
 */
package com.pelvelia.gui.common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * <p>Description: This factory returns javax.swing.filechooser.FileFilter objects.</p>
 */

public class FileFilterFactory {

  private static FileFilterFactory factory = null;

  private FileFilterFactory() {
  }

  public static  FileFilterFactory getInstance(){
    // Created on the first getInstance call and reused afterwards.
    if(factory == null) {
     factory = new FileFilterFactory();
    }
    return factory;
  }

  /***
   * Retrieve a filter for the given file extensions
   */
  public javax.swing.filechooser.FileFilter getFileFilter(String[] extensions,
                                                          String description,
                                                          boolean acceptFolders){


  return new Filter(extensions, description, acceptFolders);
  }


  /**
   * Builds the same kind of filter as getFileFilter; either result can be used as a Swing or a
   * java.io filter.
   */
  public javax.swing.filechooser.FileFilter getFileChooserFilter(String[] extensions,
                                                          String description,
                                                          boolean acceptFolders){


  return new Filter(extensions, description, acceptFolders);
  }

  public javax.swing.filechooser.FileFilter getFoldersOnlyFileFilter(){
    return new FoldersOnly();
  }

  /**
   * Same filter as getFoldersOnlyFileFilter, typed for java.io listings such as File.listFiles.
   */
  public java.io.FileFilter getFoldersOnlyFilter(){
    return new FoldersOnly();
  }

  /************************************************************************
   *
   * <p>Description: This filter implements both the javax.swing.filechooser.FileFilter
   *                 and java.io.FileFilter interfaces</p>
   *
   */
  public class Filter extends javax.swing.filechooser.FileFilter
                      implements java.io.FileFilter {

  /**
   * Extensions are given without the leading dot and matched ignoring case; a null array fails
   * once a path containing a dot reaches the loop.
   */
  private String[] exts  = null;
  private String description = null;
  private boolean acceptFolders = false;

    public Filter(String[] exts, String description, boolean acceptFolders) {

      this.exts = exts;
      this.description = description;
      this.acceptFolders = acceptFolders;
    }

    public boolean accept(java.io.File file) {

     // Directories pass only when acceptFolders is set; otherwise they are tested by extension
     // like files.
     if(file.isDirectory() && acceptFolders){
        return true;
     }
     // The dot is searched in the whole path string, so a path with no dot anywhere is rejected.
     int lastIndex = file.toString().lastIndexOf('.');
     if(lastIndex == -1){
       return false;
     }
     lastIndex++;
     if(lastIndex > file.toString().length()){
       return false;
     }
     // Everything after the last dot is the extension: for C:\docs\report.PDF it is PDF, which
     // matches an entry pdf. A dot only in a folder name, as in C:\a.b\file, yields b\file, which
     // matches no plain extension.
     String ex = file.toString().substring(lastIndex, file.toString().length());

      for(int a=0; a < exts.length; a++){

        if(exts[a].equalsIgnoreCase(ex)){
          return true;
        }
      }

      return false;

    }

    public String getDescription(){

      return description;
    }


  }; // end innerclass Filter

  /************************************************************************
   *
   * <p>Description: This filter implements both the javax.swing.filechooser.FileFilter
   *                 and java.io.FileFilter interfaces</p>
   *
   */
 public class FoldersOnly extends javax.swing.filechooser.FileFilter
                          implements java.io.FileFilter{

  private String description = null;
      public boolean accept(java.io.File f) {

       // Only directories pass, so plain files are hidden in a chooser using this filter.
       if(f.isDirectory()) return true;

       return false;

      }

     /**
      * Fixed label shown by a chooser for this filter.
      */
     public String getDescription(){

      return "Folders";
     }


 }; // end innerclass FoldersOnly

 public static void main(String[] args) {

  }

}
