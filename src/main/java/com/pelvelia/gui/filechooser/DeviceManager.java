/*
 * Keeps one shared registry of filesystem roots, each mapped to a Device that caches whether the
 * root is reachable. Any file is resolved to its root by walking parent links. Callers then read,
 * re-probe or override that root's cached flag.
 */
package com.pelvelia.gui.filechooser;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class DeviceManager {

	private Vector names = new Vector();
	private Hashtable map = new Hashtable();

	private static DeviceManager devs = null;

	/**
	 * Creates the instance on the first call, which scans the roots once.
	 */
	public static DeviceManager getDeviceManager() {
		if (devs == null)
			devs = new DeviceManager();
		return devs;
	}

	private DeviceManager() {
		refreshManager();
	}

	public void refreshManager() {

		File drives[] = File.listRoots();

		for (int i = 0; i < drives.length; i++) {
			Device dev = null;
			// A root whose Device constructor throws is logged and left out of both collections.
			try { dev = new Device(drives[i]); }
			catch (Exception n) { n.printStackTrace(); continue; }

			File f = drives[i];
			names.add(f);
			map.put(f, dev);
		}

	}

	public boolean exists(File file) {

		Device dev = (Device) map.get(file);

		if (dev == null) {
			return false;
		}

		if (dev.floppyDevice) {
			return dev.exists;
		}

		return dev.exists;
	}

	public boolean deviceForFileExists(File b) {

		Device dev = getDeviceForChild(b);

		if (dev == null)
			return false;

		if (dev.floppyDevice) {
			return dev.exists;
		}

		// Only a root marked present is re-probed here. A root marked absent stays absent until
		// refreshDevice or setDeviceExists changes it.
		if (dev.exists) {
			dev.checkDevice();
		}
		return dev.exists;
	}

	public boolean doesFloppyExist() {

		Object obj = map.get(new File("a:\\"));
		if (obj == null)
			return false;

		Device dev = (Device)obj;

		if (dev.exists) {
			dev.checkDevice();
		}
		return dev.exists;
	}

	public void setDeviceExists(boolean exists, File b) {

		Device dev = getDeviceForChild(b);

		if (dev == null)
			return;

		if (exists) {
			dev.exists = true;
		} else {
			dev.exists = false;
		}

	}


	/**
	 * Walks getParentFile until it returns null, so C:\a\b yields C:\ . A path with no parent that
	 * is not a registered root yields null.
	 */
	public File getDeviceFileForChild(File x) {
		
		if (names.contains(x))
			return x;

		File parent = x.getParentFile();
		File previous = null;

		while (parent != null) {
			previous = parent;
			parent = previous.getParentFile();
		}

		return previous;
	}


	public Device getDeviceForChild(File x) {
		
		// The virtual My Computer node has no device.
		if (x.toString().equals("My Computer"))
			return null;

		if (names.contains(x))
			return (Device) map.get(x);

		File parent = x.getParentFile();
		File previous = null;

		while (parent != null) {
			previous = parent;
			parent = previous.getParentFile();
		}

		Object obj = map.get(previous);
		if (obj == null)
			return null;

		return (Device)obj;

	}


	/**
	 * Whether the file is a device root.
	 */
	public boolean isADevice(File x) {
		return names.contains(x);
	}

	public void refreshDevice(File drive) {

		Object obj = map.get(drive);
		if (obj == null)
			return;

		Device dev = (Device)obj;
		dev.checkDevice();
	}


	public static void main(String z[]) throws Exception {
	}

}
