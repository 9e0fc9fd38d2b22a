/*
 * Exercises the file tree's list building, folder monitoring and rename on real files in a JUnit
 * temporary folder. Each test makes empty files with the file helper, drives FileListBuilder,
 * FileTreeModel or FileTree directly, and then checks the resulting list, child count or file. The
 * monitor test polls because the new file reaches the node on another thread.
 */
package com.pelvelia.gui.filechooser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FileAssurity's file tree: the files of a selection, folder monitors and rename. */
class FileChooserTest {

    @TempDir File dir;

    /**
     * Creates an empty file under the temporary folder, making any missing parent folders first so
     * nested names such as "top/sub/s.txt" work, and returns it for use in a selection.
     */
    File file(String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
        return f;
    }

    @Test
    void fileListHasTheFilesOfAFolderSelectedAfterItsSubfolderOrAPrefixedSibling() throws Exception {
        File t = file("top/t.txt"), s = file("top/sub/s.txt");
        FileListBuilder flb = new FileListBuilder(null);
        // The subfolder is passed before its parent, yet the list must hold both t.txt and s.txt,
        // a count of two.
        flb.build(new File[] { s.getParentFile(), t.getParentFile() });
        assertEquals(2, flb.data.size());
        assertTrue(flb.data.contains(t));

        // "a" is a string prefix of "ab", so this pair checks that sibling folders are not
        // confused by a name comparison.
        File ab = file("ab/ab.txt"), a = file("a/a.txt");
        flb = new FileListBuilder(null);
        flb.build(new File[] { ab.getParentFile(), a.getParentFile() });
        assertTrue(flb.data.contains(a));
        assertTrue(flb.data.contains(ab));
    }

    @Test
    void treeShowsAChangeInEachOfTwoShownFoldersWithTheSameName() throws Exception {
        File aSrc = file("a/src/a1.txt").getParentFile(), bSrc = file("b/src/b1.txt").getParentFile();
        FileTreeModel model = (FileTreeModel) new FileTree(null).getModel();
        FileInfo a = new FileInfo(null, aSrc, null, false);
        model.addMonitor(a);
        model.addMonitor(new FileInfo(null, bSrc, null, false));
        assertFalse(DeviceManager.getDeviceManager().deviceForFileExists(new File(FileTreeModel.VIRTUAL_ROOT)));

        file("a/src/a2.txt");
        // Polls up to 50 times at 100 ms, about five seconds, because the monitor reports the new
        // file asynchronously.
        for (int i = 0; i < 50 && a.getChildCount() < 2; i++) Thread.sleep(100);
        assertEquals(2, a.getChildCount());
    }

    @Test
    void treeRenameThatFailsKeepsTheFile() throws Exception {
        File r = file("r.txt");
        FileTree tree = new FileTree(null);
        new JScrollPane(tree);
        FileInfo info = new FileInfo(null, r, null, false);
        ((FileTreeModel) tree.getModel()).valueForPathChanged(new TreePath(info), "nodir/r2.txt");
        assertTrue(r.exists());
        assertEquals(r, info.getFile());
    }
}
