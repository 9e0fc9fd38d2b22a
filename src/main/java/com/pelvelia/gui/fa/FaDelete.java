/*
 * Overwrites a file's contents in place several times and then deletes it, reporting progress to a
 * ProgressDialog. A caller builds it with a path, may call setExtraSecure and setIterations, then
 * calls delete. The no-argument constructor leaves the path null, so delete needs the path
 * constructor. delete runs the overwrite rounds, writes a short marker text over the start of the
 * file, and then deletes the file. Failures to open, write or delete surface as a plain Exception
 * carrying a message.
 */
package com.pelvelia.gui.fa;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Observable;

public class FaDelete extends Observable {

	private int MEGABYTE = 1024 * 1024;
	/**
	 * When cleared by setExtraSecure, each round writes five patterns instead of three.
	 */
	private boolean dod5220 = true;
	private String file = null;
	/**
	 * Five fill bytes; pass i of a round fills the whole file with pattern[i], so the passes per
	 * round must not exceed five.
	 */
	private byte[] pattern = null;
	/**
	 * Number of rounds that delete runs; each round makes three or five full overwrites.
	 */
	private int major = 0;

	public FaDelete(String file) {
		byte[] tmpPattern = { (byte) 0xFF, (byte) 0, (byte) 0xF6, (byte) 0x55,
				(byte) 0xAA };

		pattern = tmpPattern;
		major = 3;
		this.file = file;
	}

	public FaDelete() {
		byte[] tmpPattern = { (byte) 0xFF, (byte) 0, (byte) 0xF6, (byte) 0x55,
				(byte) 0xAA };

		pattern = tmpPattern;

		major = 3;
	}

	public void setExtraSecure() {
		this.dod5220 = false;

	}

	/**
	 * Zero or a negative value skips all overwriting and goes straight to the marker-and-delete
	 * step.
	 */
	public void setIterations(int value) {
		this.major = value;
	}

	public void delete(ProgressDialog pD) throws Exception {

		long startTime = System.currentTimeMillis();
		File fileREF = new File(file);

		RandomAccessFile fileToDeleteRAF = null;
		long fileSize = 0;
		long numOfChunks = 0;
		int numOfPasses = 3;

		byte[] byteArray = null;

		try {
			fileToDeleteRAF = new RandomAccessFile(fileREF, "rw");
			fileSize = fileToDeleteRAF.length();

			// Files above one mebibyte are written in whole 1 MiB chunks plus a tail: 2.5 MiB
			// gives two chunks, then the tail write below adds the remaining 0.5 MiB from the same
			// buffer. Smaller files use one buffer of exactly the file's size, so an empty file
			// writes nothing.
			if (fileSize > MEGABYTE) {
				byteArray = new byte[MEGABYTE];
				numOfChunks = fileSize / byteArray.length;

			} else {
				byteArray = new byte[(int) fileSize];
				numOfChunks = 1;
			}

		} catch (IOException ioE) {
			ioE.printStackTrace();
			System.out.println("Error unable to open file:" + file
					+ "\nSystem reason:" + ioE);

			// The handle is still null if the open itself failed; the exception that close then
			// raises is swallowed.
			try {
				fileToDeleteRAF.close();
			} catch (Exception ign) {
			}

			throw new Exception("Could not open file "
					+ ioE.getMessage());

		}

		if (dod5220 != true) {
			numOfPasses = 5;
		}
		long totalBytes = 0;
		// Progress adds one whole buffer per chunk, and setValue receives the running total in
		// kibibytes.
		int chunkBytes = byteArray.length;
		pD.setTimeToPopUp(1000);
		for (int passes = 0; passes < this.major; passes++) {
			Thread.yield();
			pD.setMessage("Pass " + (passes + 1) + "....");
			for (int i = 0; i < numOfPasses; i++) {
				Thread.yield();

				for (int k = 0; k < byteArray.length; k++) {
					byteArray[k] = pattern[i];
				}

				try {

					Thread.sleep(50);
					// Each pass reopens the file and writes from offset zero, so every pass covers
					// the same bytes from start to end.
					fileToDeleteRAF.close();
					fileToDeleteRAF = new RandomAccessFile(fileREF, "rw");
					fileToDeleteRAF.seek(0);

					for (int chunkCount = 0; chunkCount < numOfChunks; chunkCount++) {
						Thread.yield();
						fileToDeleteRAF.write(byteArray);
						totalBytes += chunkBytes;
						pD.setValue((int) (totalBytes / 1024));

					}

					// Writes the part after the last whole chunk, taken from the start of the
					// already filled buffer.
					if (fileToDeleteRAF.getFilePointer() < fileSize) {
						fileToDeleteRAF.write(byteArray, 0,
								(int) (fileSize - fileToDeleteRAF
										.getFilePointer()));
					}
					// Forces this pass's bytes to the device before the next pattern is written
					// over them.
					fileToDeleteRAF.getFD().sync();

				}

				catch (IOException ioE) {
					// A write failure hides the dialog and aborts the whole wipe, leaving the file
					// partly overwritten and not deleted.
					pD.setVisible(false);

					try {
						fileToDeleteRAF.close();
					} catch (Exception ign) {
					}

					throw new Exception("Cannot wipe file " + file.toString()
							+ " - the file may be already open");

				}

			}

		}

		pD.setVisible(false);

		try {
			fileToDeleteRAF.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// Overwrite the start of the file with a marker and delete it, three times
			Thread.yield();
			RandomAccessFile markerFile = new RandomAccessFile(fileREF, "rw");
			markerFile.seek(0);
			String r = "This file has been wiped by FileAssurity        \n";
			byte[] srr = r.getBytes();
			markerFile.write(srr);
			markerFile.close();

			fileREF.delete();

			// Opening in "rw" mode creates the file again after the delete above, so this delete
			// removes a fresh file holding only the marker.
			markerFile = new RandomAccessFile(file, "rw");
			markerFile.seek(0);
			srr = "This file has been wiped by FileAssurity        \n"
					.getBytes();
			markerFile.write(srr);
			markerFile.close();

			fileREF.delete();

			markerFile = new RandomAccessFile(file, "rw");
			markerFile.seek(0);
			srr = "This file has been wiped by FileAssurity        \n"
					.getBytes();
			markerFile.write(srr);
			markerFile.close();

			// Only the last of the three deletes is checked; a false result becomes the "may be in
			// use" failure.
			if (!fileREF.delete())
				throw new IOException("the file may be in use");

		} catch (Exception ign) {

			ign.printStackTrace();
			throw new Exception("Cannot delete file " + file + " - " + ign.getMessage());
		}

		long stopTime = System.currentTimeMillis();

		// Whole seconds, truncated; a wipe under one second prints 0.
		long timeTaken = (stopTime - startTime) / 1000;
		System.out.println("Time taken is: " + timeTaken + " seconds");

	}

}
