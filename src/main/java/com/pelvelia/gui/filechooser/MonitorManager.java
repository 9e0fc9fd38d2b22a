/*
 * Keeps a most-recent-first list of at most 200 FSMonitor objects and polls it on a background
 * Runner thread. Every second the runner copies the list and checks each monitor 100 ms apart,
 * calling the model's folderChanged when contents change. If a monitored file's device vanishes,
 * or a floppy drive is empty, all monitors on that device are dropped and a new runner replaces
 * the current one.
 */
package com.pelvelia.gui.filechooser;

import java.io.FileFilter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class MonitorManager
{

    public MonitorManager(FileTreeModel model)
    {
        this.model = model;
        run = new Runner(this);
        run.start();
    }

    /**
     * Roots, placeholders and floppies whose device is missing are never monitored.
     */
    public synchronized void addMonitor(FileInfo info, FileFilter filter)
    {
        if (info.isRoot()) return;
        if (info.isPlaceholder) {
            System.out.println("[WARNING] being asked to monitor dummy file info " + info.getFile());
            return;
        }


        if (info.isRoot()) return;
        if (info.isFloppy && !dm.deviceForFileExists(info.getFile())) {
            return;
        }




        // A full list loses its tail entry before the new monitor is placed, even when an equal
        // monitor is already listed.
        FSMonitor monitor = new FSMonitor(info, this, filter);
        //keep at most 200 monitors, dropping the oldest
        if (monitors.size() == 200) monitors.removeLast();


        //move an existing monitor to the front, otherwise add it there
        if (!monitors.contains(monitor)) {

            monitors.addFirst(monitor);
            monitors.iterator();

        } else {

            monitors.remove(monitor);
            monitors.addFirst(monitor);

        }

        notifyAll();


    }

    public synchronized void removeMonitor(FileInfo info)
    {
        if (info.isRoot()) return;

        Iterator iterator = monitors.iterator();

        // Drives match by path-string prefix, so removing C:\ drops monitors for everything under
        // it. Other nodes drop only monitors whose FileInfo equals the argument.
        if (info.isDrive()) {

            while (iterator.hasNext()) {
                FSMonitor monitor = (FSMonitor) iterator.next();
                String pat = monitor.getFileInfo().getFile().toString();
                if (pat.startsWith(info.getFile().toString())) {
                    iterator.remove();
                }

            }
        } else {
            while (iterator.hasNext()) {
                FSMonitor monitor = (FSMonitor) iterator.next();
                if (monitor.getFileInfo().equals(info)) {
                    iterator.remove();
                }
            }
        }
        notifyAll();

    }

    /**
     * When the runner itself calls this, the old thread exits at its next stop check and the new
     * runner starts from the pruned list.
     */
    public synchronized void removeMonitorsOnDevice(FSMonitor monitor)
    {

        Iterator iterator = monitors.iterator();
        String root = dm.getDeviceFileForChild(monitor.getFileInfo().getFile()).toString();

        while (iterator.hasNext()) {

            FSMonitor mon = (FSMonitor) iterator.next();
            if (mon.getFileInfo().getFile().toString().startsWith(root)) {
                iterator.remove();
            }

        }

        run.stopRun();
        restart();
        notifyAll();

    }

    public synchronized void stopMonitoring()
    {
        stop = true;
        run.stopRun();
    }

    public synchronized void restartMonitoring()
    {
        restart();
    }

    private void restart()
    {
        run = new Runner(this);
        run.start();
    }

    private LinkedList monitors = new LinkedList();
    private boolean stop = false;
    private Runner run = null;
    private FileTreeModel model = null;
    private DeviceManager dm = DeviceManager.getDeviceManager();

    static class Runner extends Thread {
        Runner(MonitorManager a)
        {
            manager = a;
            stop = false;
        }

        public void Runner()
        {}

        public void run()
        {
            do
            {
                try
                {
                    Thread.sleep(1000L);
                }
                catch (Exception _ex) { }
                Enumeration elements;
                // The copy lets other threads add or remove monitors while this pass walks it.
                synchronized (manager) { elements = (new Vector(manager.monitors)).elements(); }

                do
                {
                    if (!elements.hasMoreElements())
                        break;
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch (Exception _ex) { }
                    if (stop) return;
                    FSMonitor monitor = (FSMonitor)elements.nextElement();

                    //if the device no longer exists, stop monitoring everything on it
                    boolean deviceExist = manager.dm.deviceForFileExists(monitor.getFileInfo().getFile());
                    // Both device branches end the pass, since the copy still holds monitors that
                    // were just removed.
                    if (!deviceExist) {
                        manager.removeMonitorsOnDevice(monitor);

                        break;
                    } else {
                        Device device = manager.dm.getDeviceForChild(monitor.getFileInfo().getFile());
                        if (device.floppyDevice) {
                            boolean dde = manager.dm.doesFloppyExist();
                            if (!dde) {
                                manager.dm.setDeviceExists(false, device.f);
                                manager.removeMonitorsOnDevice(monitor);
                                manager.model.folderChanged(device.f);
                                break;
                            }
                        }
                    }

                    if (monitor.changed()) manager.model.folderChanged(monitor.getFileInfo());
                } while (true);
            } while (true);
        }

        /**
         * Volatile, so stopRun called on another thread is seen by the polling loop.
         */
        private volatile boolean stop;
        private final MonitorManager manager;

        public void stopRun()
        {
            stop = true;
        }
    }
}
