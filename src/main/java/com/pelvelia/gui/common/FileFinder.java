/*
 * Walks a folder tree recursively while the finder is being constructed, collecting every listed
 * file into one vector and every subdirectory into another. Folder is an inner class whose
 * constructor does the walk, so each Folder adds to the enclosing finder's shared vectors and also
 * builds its own child lists. When an observer is given, it is told about each subdirectory just
 * before that subdirectory is scanned.
 */
package com.pelvelia.gui.common;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class FileFinder extends Observable{


    Vector found = new Vector();
    Vector foldersFound = new Vector();
    Observer observer = null;
    public FileFinder(File folder, Observer ob) {

        observer = ob;
        // The observer is registered, and Folder also calls it directly, passing this finder and
        // the directory about to be scanned.
        this.addObserver(ob);
        Folder f = new Folder(folder, null);
    }

    public static void main(String[] args) {
     FileFinder finder = new FileFinder(new File("d:\\"));

    }

    /**
     * Without an observer, no progress calls are made during the walk.
     */
    public FileFinder(File folder) {

         Folder f = new Folder(folder, null);
    }

     public Vector getFiles(){

       return found;

    }

    public Vector getFolders(){

      return foldersFound;
    }

class Folder {

  private File folder = null;
  private boolean isEmpty = false;
  private Vector folders = new Vector();
  private Vector filesInFolder = new Vector();
  private Vector children = new Vector();
  private Folder parent = null;

  public Folder(File folder, Folder parent) {

    this.folder = folder;
    this.parent = parent;
    File[] temp = null;
    // An unreadable folder or a failed listing leaves this Folder with empty lists and stops the
    // descent there.
    if(folder.canRead() == false) return;

    temp = folder.listFiles();
    if(temp == null) return;
    // The first pass records this folder's entries, so found lists a folder's files before those
    // of its subfolders.
    for(int a=0; a < temp.length; a++){

      if(temp[a].isDirectory())
        foldersFound.add(temp[a]);
      else{
        filesInFolder.add(temp[a]);
        found.add(temp[a]);
      }
    }

    // The second pass recurses, and each subfolder is fully scanned before the next one starts.
    for(int a=0; a < temp.length; a++){

      if(temp[a].isDirectory()){
        if(observer != null) {
         observer.update(FileFinder.this, temp[a]);
        }
        Folder f = new Folder(temp[a], this);
        folders.add(f);
      }
    }
    // Children hold subfolders first, then files.
    children.addAll(folders);
    children.addAll(filesInFolder);
  }

  public Vector getChildren(){

    return this.children;
  }

  public Vector getFiles(){

    return this.filesInFolder;
  }

  public Vector getFolders(){

    return this.folders;
  }

  protected File getFolder(){

    return this.folder;
  }

  public boolean isEmptyOfFolders(){
    if(folders.size() == 0){
      return true;
    }
    return false;
  }

  public Folder getParentFolder(){

    return this.parent;
  }

  public boolean isEmpty(){

    // Empty means no files here and every subfolder, checked recursively, empty too; a tree of
    // nested folders with no files counts as empty.
    if(this.filesInFolder.size() == 0) {
      if(this.folders.size() == 0) {
        return true;
      } else {
        for(int a=0; a < this.folders.size(); a++){

          if(((Folder)folders.elementAt(a)).isEmpty() == false){
            return false;
          }
        }
      }
    }else
     return false;
    return true;
  }

}

}
