/*
 * Callbacks that a Search makes on its own thread while walking folders; finished receives
 * USER_CANCEL or FINISHED as its reason.
 */
package com.pelvelia.gui.fa;

import java.io.File;

interface SearchListener {
    public static final int USER_CANCEL = 1;
    public static final int FINISHED = 2;
 
    public void foundFile( File f );
    public void searching( File f );
    public void finished( int reason );
}
