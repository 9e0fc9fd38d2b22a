/*
 * Subclasses File only to expose three of its constructors, adding no behaviour.
 */
package com.pelvelia.gui.filechooser;

import java.io.File;

public class FaFile extends File {

	public FaFile(File f, String s) {
		super(f, s);
	}

	public FaFile(String s) {
		super(s);
	}

	public FaFile(String s, String t) {
		super(s, t);
	}
	
	
	
	public static void main(String[] args) throws Exception {

	}

}
