/*
 * Holds a filesystem root and a flag for whether it is reachable. A root whose path starts with
 * a:\ is marked as a floppy and starts out absent without being probed.
 */
package com.pelvelia.gui.filechooser;

import java.io.File;

public class Device {
	
	public boolean exists  = true;
	public File f					= null;
	public boolean floppyDevice	= false;

	public Device(File f) throws Exception {
		
		if(f.toString().toLowerCase().startsWith("a:\\"))
			floppyDevice = true;
		
		if(floppyDevice) exists = false;
		else exists = f.exists();

		this.f = f;
	}

	public void checkDevice() {
		exists = f.exists();
	}

	public static void main(String[] args) {
	}

}
