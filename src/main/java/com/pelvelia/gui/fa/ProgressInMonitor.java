/*
 * Wraps an input stream and, after each read or skip, sends the running count of bytes to a
 * progress dialog. The dialog is created with Main.main as its owner and made modal on a separate
 * thread. getProgressMonitor returns it so callers can set its range and show it. Any IOException,
 * and close, hide the dialog, which stops it for good.
 */
package com.pelvelia.gui.fa;

import java.awt.Component;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that reports the number of bytes read to a progress dialog.
 */

public class ProgressInMonitor extends FilterInputStream
{
  ProgressDialog monitor;
  private int nread=0,size=0;

  public ProgressInMonitor(Component parentComponent,
                         Object message,
                         InputStream in)
  {
    super(in);
    try   {
          // Stream length is taken from available() at construction, or 0 if that call fails;
          // reset uses it to rebuild the byte count.
          size=in.available();
    }catch(IOException ioexc) {size=0;}
    this.monitor = new ProgressDialog(Main.main);

    new Thread(){
                  public void run(){monitor.setModal(true);}}.start();
  }

  public ProgressDialog getProgressMonitor()
  {
    return monitor;
  }


  public int read() throws IOException
  {
    try{
    int c = in.read();
    if (c >= 0)
      monitor.setValue(++nread);
    return c;
    }
    catch(IOException ioexc)
    {
      monitor.setVisible(false);
      throw ioexc;
    }
  }

  public int read(byte b[]) throws IOException
  {
    try{
    int nr = in.read(b);
    // Only positive counts advance nread, so end of stream (-1) and empty reads leave the bar
    // unchanged.
    if (nr > 0)
      {
	  monitor.setValue(nread += nr);
      }
    return nr;
    }
    catch(IOException ioexc)
    {
      monitor.setVisible(false);
      throw ioexc;
    }
  }

  public int read(byte b[], int off, int len) throws IOException
  {
    try{
    int nr = in.read(b, off, len);
    if (nr > 0)
      monitor.setValue(nread += nr);
    return nr;
    }
    catch(IOException ioexc)
    {
      monitor.setVisible(false);
      throw ioexc;
    }
  }

  public long skip(long n) throws IOException
  {
    try{
    long nr = in.skip(n);
    if (nr > 0)
      monitor.setValue(nread += nr);
    return nr;
     }catch(IOException ioexc)
    {
       monitor.setVisible(false);
       throw ioexc;
    }
  }
  public void close() throws IOException
  {
      monitor.setVisible(false);
      in.close();
  }

  public synchronized void reset() throws IOException
  {
    try {
	in.reset();
	// After reset the position is rebuilt from what remains: with size 1000 and 700 bytes
	// available again, nread becomes 300.
	nread = size - in.available();
	    this.monitor.setValue(nread);
	}
    catch(IOException e)
	 {
       monitor.setVisible(false);
	       throw e;
	 }
  }

}
