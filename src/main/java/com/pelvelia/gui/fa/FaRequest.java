/*
 * Carries one file's work order: its name, the key set to sign with, the key sets to protect it
 * for, and a path derived once in the constructor.
 */
package com.pelvelia.gui.fa;

import com.pelvelia.crypto.KeySet;

import java.io.File;
import java.util.Vector;

public class FaRequest {

	private String filename = null;
	private KeySet sign = null;

	private Vector protectSets = null;

	private String path = null;

	public FaRequest(String filename, KeySet sign, Vector protectSets) {
		this.filename = filename;
		this.sign = sign;
		this.protectSets = protectSets;
		// Drops everything up to the first separator, so "/docs/a.txt" becomes "docs/a.txt". With
		// no separator, indexOf gives -1 and the whole name is kept.
		this.path = this.filename.substring(this.filename.indexOf(File.separator) + 1, this.filename.length());

	}

	public String getFileName() {
		return this.filename;
	}

	public String getPath() {
		return this.path;

	}

	public KeySet getSignSet() {
		return this.sign;
	}

	public Vector getProtectKeySets() {
		return this.protectSets;
	}

}
