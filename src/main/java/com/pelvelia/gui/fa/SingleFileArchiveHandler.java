/*
 * Protects each file listed by the archive model on a background thread, calling createArchive
 * once per file with the configured protect folder and extension, and reports progress to
 * observers as ArchiveEvents. Construction starts the work at once. An action event sets a stop
 * flag that the worker checks before each file.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.crypto.KeySet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Observable;
import java.util.Vector;

public class SingleFileArchiveHandler extends Observable implements ActionListener
{
    private String archiveFileName = null;
    private ArchiveModel model = null;
    private KeySet ks = null;
    private Vector encKeys = null;
    private boolean wipe = false;
    /**
     * Volatile because actionPerformed writes it on the event thread while the worker thread reads
     * it.
     */
    private volatile boolean stop = false;
    private String ext = null;

    public SingleFileArchiveHandler(String ext, ArchiveModel model, KeySet ks, Vector encKeys)
    {
        archiveFileName = Options.getOptions().getProtectFolder();
        this.model = model;
        this.ks = ks;
        this.encKeys = encKeys;
        wipe = Options.getOptions().isWipeFiles();
        this.ext = ext;
        Runner r = new Runner(this);
        // The worker begins as soon as the constructor returns, so observers added late can miss
        // the first events.
        new Thread(r).start();
    }

    public void actionPerformed(ActionEvent ae)
    {
        stop = true;
    }


    private void fireEvent(ArchiveEvent ae)
    {
        // Observable.notifyObservers does nothing unless the changed flag is set first; it clears
        // the flag after notifying.
        setChanged();
        this.notifyObservers(ae);
    }

    static class Runner extends Thread
    {
        private final SingleFileArchiveHandler handler;

        Runner(SingleFileArchiveHandler handler)
        {
            this.handler = handler;
        }

        public void run()
        {
            try
            {
                Thread.sleep(10);
            }
            catch (Exception e)
            {
            }

            ZipArchive za = new ZipArchive();
            FaRequest fz = null;
            StringBuffer sb = null;
            Vector v = handler.model.getFiles();
            File f = null;
            int cou = 0;
            int tot = v.size();
            for (int i = 0; i < tot; i++)
            {
                f = (File)(v.elementAt(i));
                // Checked only between files, so a file already being archived finishes first; i
                // is the number of files handled before the stop.
                if (handler.stop)
                {
                    handler.fireEvent(new ArchiveEvent(this,"Stopped",new File(handler.archiveFileName),f,true,tot,i));
                    return;
                }
                fz = new FaRequest(f.toString(),handler.ks,handler.encKeys);
                Vector vectorOfFileZips = new Vector();
                vectorOfFileZips.add(fz);
                sb = new StringBuffer();
                sb.append("Protecting file ( ");
                sb.append(i+1);
                sb.append(" of ");
                sb.append(tot);
                sb.append(" ) ");
                sb.append(new File(fz.getFileName()).getName());
                handler.fireEvent(new ArchiveEvent(this,sb.toString(),new File(handler.archiveFileName),f,false,tot,i));
                try
                {
                    Thread.yield();
                    // Each file goes in its own single-element request list, so a failure affects
                    // only that file and the loop continues with the next.
                    za.createArchive(handler.archiveFileName,handler.ext,vectorOfFileZips,handler.wipe);
                    cou++;
                } catch (Exception e)
                {
                    handler.fireEvent(new ArchiveEvent(e,e.getMessage(),new File(handler.archiveFileName),f,false,tot,cou));
                }
            }
            // cou counts successful archives only: with 5 files and the third failing, this
            // reports tot 5 and cou 4; f is the last file, or null when the list is empty.
            handler.fireEvent(new ArchiveEvent(this,"Finished",new File(handler.archiveFileName),f,true,tot,cou));
        }

    }


}
