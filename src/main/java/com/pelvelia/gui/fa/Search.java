/*
 * Walks a folder tree depth first on whichever thread runs it, testing each plain file against a
 * filter built from a wildcard pattern. It reports found files, each folder entered and the end of
 * the walk to the registered SearchListener objects. Within a folder, matching files are reported
 * before its subfolders are entered. Setting the volatile stop flag from another thread ends the
 * walk at the next folder, and the finish reason is then USER_CANCEL.
 */
package com.pelvelia.gui.fa;

import java.io.File;
import java.io.FileFilter;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Vector;

/**
 * Search will search a directory on in all sub directories for a file name.
 */

public class Search extends Observable implements Runnable{


public volatile boolean stop = false;
private Vector found = new Vector();
private FileFilter filter = null;
private File startFolder = null;
private Vector listeners = new Vector();

public static void main(String args[]) throws Exception{
    new Thread(new Search(new File("d:\\"),"new*")).start();
}

public void addSearchListener( SearchListener listener )
{
    // A listener that is already registered, judged by equals, is ignored, so it gets each event
    // once.
    if( listeners.contains( listener ) )
        return;
    listeners.add( listener );
}

public void notifySearchFinished( int reason ) { 
    Enumeration e = listeners.elements();
    while( e.hasMoreElements() )
        ((SearchListener)e.nextElement()).finished( reason );
}

public void notifyFileFound( File f ){
    Enumeration e = listeners.elements();
    while( e.hasMoreElements() )
        ((SearchListener)e.nextElement()).foundFile( f );
}

public void notifySearching( File f )
{
    Enumeration e = listeners.elements();
    while( e.hasMoreElements() )
        ((SearchListener)e.nextElement()).searching( f );
}

public Search(File startFolder,String criteria) throws Exception {

    this.startFolder = startFolder;
    filter = new SearchCriteria(criteria).getFileFilter();
    System.out.println("Starting a scan of: " + startFolder );
}


public void run()
{
    new Folder(startFolder);
    System.out.println("Finished");
    // The reason follows the stop flag at this moment, so a stop requested just after the last
    // folder still reports USER_CANCEL.
    notifySearchFinished( stop ? SearchListener.USER_CANCEL : SearchListener.FINISHED );
}


public Vector getFiles() {
    return found;
}

class Folder {

    private File folder = null;

    public Folder(File startFolder)
    {
        Thread.yield();
        // The flag is checked only once per folder, so after a stop the files already listed in
        // the current folder are still reported, while its subfolders return at once.
        if( stop )
        {
            return;
        }

        if (startFolder.canRead()) {
            notifySearching( startFolder );
            File[] files = startFolder.listFiles();
            // listFiles gives null when the path cannot be listed; such folders, like unreadable
            // ones, are skipped without any notice.
            if( files == null )
                return;

            // report matching files first, then descend into sub directories
            for (int i = 0; i < files.length; i++)
            {
                if (!files[i].isDirectory())
                {
                    if( filter.accept(files[i]) )
                        notifyFileFound( files[i] );
                }
            }

            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                {
                    new Folder(files[i]);
                }
            }
        }
    }
   }
}
