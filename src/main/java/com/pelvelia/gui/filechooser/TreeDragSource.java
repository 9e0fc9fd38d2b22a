/*
 * Makes a FileTree a drag source. When a drag gesture is recognized, the tree's current selection
 * is wrapped in a FileSelection, which offers it only as a Java file list, and the drag starts
 * with the copy cursor. The selection is read at the start of each drag, not stored ahead of time.
 */
package com.pelvelia.gui.filechooser;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.io.File;
import java.util.Arrays;

/**
 * Lets the files selected in a FileTree be dragged, as a file list, onto
 * the protect button or an open archive.
 */
public class TreeDragSource implements DragGestureListener {

    private FileTree tree = null;

    public TreeDragSource(FileTree tree) {
        this.tree = tree;
        // Registering the recognizer here is all it takes; no other call is needed to enable
        // dragging, for copy or move gestures.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
                tree, DnDConstants.ACTION_COPY_OR_MOVE, this);
    }

    public void dragGestureRecognized(DragGestureEvent dge) {
        File[] files = tree.getSelectedFiles();
        // With nothing selected, no drag is started.
        if (files == null) return;
        dge.startDrag(DragSource.DefaultCopyDrop, new FileSelection(files));
    }

    static class FileSelection implements Transferable {

        private File[] files = null;

        FileSelection(File[] files) {
            this.files = files;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {DataFlavor.javaFileListFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.javaFileListFlavor.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
            // Arrays.asList gives a fixed-size list backed by the files array.
            return Arrays.asList(files);
        }
    }
}
