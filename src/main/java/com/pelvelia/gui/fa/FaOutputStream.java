/*
 * Output stream that passes each written range through an optional Cipher. It sends the result to
 * the wrapped stream and, when one is given, to a second buffer stream, counting the bytes it
 * emits. Without a cipher the bytes pass through unchanged. With one, update output is written as
 * it is produced, and close appends the output of doFinal.
 */
package com.pelvelia.gui.fa;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;

public class FaOutputStream extends FilterOutputStream {

	protected Cipher cipher;
	protected byte[] oneByte = new byte[1];
	protected OutputStream buffer = null;
	protected int outputLen = 0;

	/**
	 * Total bytes sent to the wrapped stream after encryption, including those from doFinal.
	 */
	protected int count = 0;

	public static void main(String[] args) throws Exception {
	}

	public FaOutputStream(OutputStream out, OutputStream buffer) {
		this(null, out, buffer);
	}

	public FaOutputStream(Cipher c, OutputStream out, OutputStream buffer) {
		super(out);
		cipher = c;
		this.buffer = buffer;
	}

	public FaOutputStream(Cipher c, OutputStream out) {
		super(out);
		cipher = c;
		this.buffer = null;
	}

	public void write(int b) throws IOException {
		oneByte[0] = (byte) b;
		byte[] outBytes = null;
		if (cipher != null) {
			// A block cipher may return null here until a full block has been collected, so a
			// single byte can produce no output.
			outBytes = cipher.update(oneByte, 0, 1);
		} else {
			outBytes = oneByte;
		}
		if (outBytes != null) {
			count += outBytes.length;
			out.write(outBytes, 0, outBytes.length);

			if (buffer != null) {
				buffer.write(outBytes, 0, outBytes.length);
			}
		}
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte[] in, int inOff, int inLen) throws IOException {

		byte[] outBytes = null;

		if (cipher != null) {
			outBytes = cipher.update(in, inOff, inLen);
		} else {
			// Copies the range so that raw bytes take the same path as cipher output.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(in, inOff, inLen);
			outBytes = baos.toByteArray();

		}

		if (outBytes != null) {
			count += outBytes.length;

			if (buffer != null) {
				buffer.write(outBytes, 0, outBytes.length);
			}
			out.write(outBytes, 0, outBytes.length);
		}
	}

	public void flush() throws IOException {
		super.flush();
	}

	/**
	 * Runs doFinal to emit the cipher's last block and padding, then flushes. It does not close
	 * the wrapped stream or the buffer, and a cipher failure becomes an IOException with the same
	 * message.
	 */
	public final void close() throws IOException {

		try {

			byte[] outBytes = null;
			if (cipher != null) {
				outBytes = cipher.doFinal();
			}

			if (outBytes != null) {
				count += outBytes.length;
				if (buffer != null) {
					buffer.write(outBytes, 0, outBytes.length);
				}
				out.write(outBytes, 0, outBytes.length);
			}

		} catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}
		this.flush();
	}
}
