/*
 * Hands file names to a native send routine from the "mail" library, which is loaded once when the
 * class initializes; a Vector of names is joined into one ';'-separated string first, while sender
 * passes a string through and prints any exception instead of throwing it.
 */
package gjo.dll;

import java.util.Vector;

import javax.swing.JFrame;

public class Mail extends JFrame{

    static {
        	System.loadLibrary ("mail");
          System.out.println ("Library is loaded");
    }

    public native void send(String files);

    public void sender(String files)
    {
      try
      {
        send(files);
      }
      catch (Exception  e)
      {
         e.printStackTrace();
      }
    }

     public void send(Vector files)
    {
      StringBuffer buffy = new StringBuffer();

      // file names are passed to the native side separated by ';'
      for (int i = 0; i < files.size(); i++) {
          buffy.append(files.elementAt(i).toString()).append(';');
      }

      // Drops the trailing ';' left by the loop, so [a, b] becomes "a;b".
      buffy.deleteCharAt(buffy.length() - 1);

      System.out.println("\nSending files..........................");
      send(buffy.toString());
    }

    public static void main(String[] args)
    {
      Mail m = new Mail();
      m.send("C:\\_1\\clip.txt");

      System.out.println("Whats up doc? ................................");
    }


 }
