/*
 * Drives the search, secure-delete list, progress estimate and round ImageButton without showing
 * any window. Window classes are created with FileAssurityTest.bare, which skips constructors, and
 * set fills in by reflection just the private fields each method under test reads. The button
 * tests paint into an off-screen image and feed synthetic mouse events. The drop test watches a
 * DropTarget's single listener slot to see whether the button's drop listener is attached.
 */
package com.pelvelia.gui.fa;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvelia.gui.fa.action.WipeBox;

import java.awt.Color;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FileAssurity's search, secure-delete list, round buttons and progress dialog, made without their windows. */
class FaWindowTest {

    @TempDir File dir;

    /** Sets a field of o, declared in its class or a superclass. */
    static void set(Object o, String name, Object value) throws Exception {
        // Walks up from the object's class until one declares the field; if none does,
        // getSuperclass eventually returns null and the next lookup throws NullPointerException.
        for (Class c = o.getClass();; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(o, value);
                return;
            } catch (NoSuchFieldException e) {
            }
        }
    }

    File file(String path) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        // Creates the file empty, after making its folders.
        new FileOutputStream(f).close();
        return f;
    }

    @Test
    void stoppedSearchReportsOneCancel() throws Exception {
        file("a/x.txt");
        file("b/y.txt");
        file("c/z.txt");
        // Files in three folders give the search more than one place where it could report.
        final Search search = new Search(dir, "*.txt");
        final Vector reasons = new Vector();
        search.addSearchListener(new SearchListener() {
            public void foundFile(File f) {
            }

            public void searching(File f) {
                // Asks the search to stop as soon as it starts on any folder; finished must then
                // be reported once, with USER_CANCEL.
                search.stop = true;
            }

            public void finished(int reason) {
                reasons.add(Integer.valueOf(reason));
            }
        });
        search.run();
        assertEquals(Arrays.asList(Integer.valueOf(SearchListener.USER_CANCEL)), reasons);
    }

    /** The files WipeBox lists for deletion when the given folders are selected. */
    Vector wipeList(File[] selected) throws Exception {
        // bare skips WipeBox's constructor, so each field that build touches is supplied here,
        // empty.
        WipeBox box = (WipeBox) FileAssurityTest.bare(WipeBox.class);
        set(box, "waitLabel", new JLabel());
        set(box, "foldersScanned", new Vector());
        set(box, "check", new Hashtable());
        box.data = new Vector();
        box.folders = new Vector();
        box.build(selected);
        return box.data;
    }

    @Test
    void secureDeleteListsTheFilesOfEverySelectedFolder() throws Exception {
        File a = file("docs/a.txt");
        File b = file("docs/sub/b.txt");
        File c = file("docs2/c.txt");
        File docs = new File(dir, "docs");
        // The nested folder comes before its parent, yet each file must be listed once, as the
        // size check shows.
        Vector data = wipeList(new File[] {new File(dir, "docs/sub"), docs});
        assertEquals(new HashSet(Arrays.asList(a, b)), new HashSet(data));
        assertEquals(2, data.size());
        // Unrelated folders add their files together: docs2 contributes c.
        assertEquals(new HashSet(Arrays.asList(a, b, c)),
                new HashSet(wipeList(new File[] {new File(dir, "docs2"), docs})));
    }

    @Test
    void progressEstimateUsesTheFractionDone() throws Exception {
        ProgressDialog progress = (ProgressDialog) FileAssurityTest.bare(ProgressDialog.class);
        progress.bar = new JProgressBar(0, 100);
        progress.bar.setValue(90);
        set(progress, "start", Long.valueOf(System.currentTimeMillis() - 1000));
        long left = progress.predictTimeToComplete();
        assertTrue(left >= 100 && left < 1000, "estimate " + left);
    }

    /** A round button never shown on screen. */
    static class Button extends ImageButton {
        /**
         * Never runs here: button() allocates with bare, so no constructor or field initialiser
         * executes.
         */
        Button() {
            super(PROTECT);
        }

        /**
         * JComponent.setEnabled ends in this repaint overload; doing nothing keeps that call away
         * from the repaint manager for an object built without constructors.
         */
        public void repaint(long tm, int x, int y, int width, int height) {
        }
    }

    ImageButton button() throws Exception {
        ImageButton button = (ImageButton) FileAssurityTest.bare(Button.class);
        set(button, "circle", new RoundRectangle2D.Double(2, 2, 16, 16, 15, 15));
        return button;
    }

    static BufferedImage image(Color color) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++) image.setRGB(x, y, color.getRGB());
        return image;
    }

    static int centre(ImageButton button) {
        BufferedImage shown = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        // Paints onto a 20 by 20 canvas and samples the pixel at 10,10, inside both the circle and
        // the 16 by 16 image.
        button.paintComponent(shown.createGraphics());
        return shown.getRGB(10, 10);
    }

    @Test
    void disabledButtonShowsItsDisabledImageAndIgnoresClicks() throws Exception {
        ImageButton button = button();
        set(button, "image", image(Color.blue));
        set(button, "imageD", image(Color.red));
        // Skipping constructors leaves Component's enabled flag false, so the button first paints
        // its disabled image.
        assertEquals(Color.red.getRGB(), centre(button));
        button.setEnabled(true);
        assertEquals(Color.blue.getRGB(), centre(button));

        final int[] actions = new int[1];
        button.addActionListener(e -> actions[0]++);
        // A release with no press before it must not fire.
        button.processMouseEvent(mouse(button, MouseEvent.MOUSE_RELEASED));
        assertEquals(0, actions[0]);
        button.processMouseEvent(mouse(button, MouseEvent.MOUSE_PRESSED));
        button.processMouseEvent(mouse(button, MouseEvent.MOUSE_RELEASED));
        assertEquals(1, actions[0]);
        // While disabled, a full press and release fires nothing more.
        button.setEnabled(false);
        button.processMouseEvent(mouse(button, MouseEvent.MOUSE_PRESSED));
        button.processMouseEvent(mouse(button, MouseEvent.MOUSE_RELEASED));
        assertEquals(1, actions[0]);
    }

    static MouseEvent mouse(ImageButton button, int id) {
        // A left-button event at 10,10 with click count 1, inside the circle set by button().
        return new MouseEvent(button, id, 0, 0, 10, 10, 10, 10, 1, false, MouseEvent.BUTTON1);
    }

    @Test
    void disabledProtectButtonTakesNoDrops() throws Exception {
        ImageButton button = button();
        // Also allocated with bare; the test only needs its listener slot, which holds one
        // listener and throws TooManyListenersException on a second.
        DropTarget target = (DropTarget) FileAssurityTest.bare(DropTarget.class);
        DropTargetListener drop = new DropTargetAdapter() {
            public void drop(DropTargetDropEvent e) {
            }
        };
        target.addDropTargetListener(drop);
        set(button, "dtl", drop);
        set(button, "dropTarget", target);
        DropTargetListener probe = new DropTargetAdapter() {
            public void drop(DropTargetDropEvent e) {
            }
        };

        button.setEnabled(false);
        target.addDropTargetListener(probe); // only one listener fits: the drop listener is gone
        target.removeDropTargetListener(probe);
        button.setEnabled(true);
        // Enabling reattaches the drop listener, so the slot is full again and the probe is
        // refused.
        assertThrows(TooManyListenersException.class, () -> target.addDropTargetListener(probe));
    }
}
