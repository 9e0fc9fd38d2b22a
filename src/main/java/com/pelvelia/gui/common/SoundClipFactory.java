/*
 * Plays sound clips in the background, given a file, a URL or a name looked up in Windows media
 * folders. Each play creates an AudioClip through Applet.newAudioClip and starts a new SoundThread
 * that calls play on it, so callers do not wait for playback. The name variant does its folder
 * search on the Swing event thread and plays the first file it finds.
 */
package com.pelvelia.gui.common;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class SoundClipFactory {

  private static SoundClipFactory factory = null;
  private ClassLoader cl = null;
  Vector sounds = new Vector();

  private SoundClipFactory() {
    cl = this.getClass().getClassLoader();
  }

  public static SoundClipFactory getInstance() {
    if (factory == null) {
      factory = new SoundClipFactory();
    }
    return factory;
  }

  /**
   * Any failure, including a bad file URL, is ignored silently, and no sound plays.
   */
  public synchronized void playSound(File f) {
    try {
      SoundThread s = new SoundThread(Applet.newAudioClip(f.toURL()));
      s.start();
    } catch (Exception e) {
    }
  }

  public synchronized void playSound(URL url) {
    try {
      SoundThread s = new SoundThread(Applet.newAudioClip(url));
      s.start();
    } catch (Exception e) {
    }
  }

  public synchronized void playSound(final String soundName) {

    // The file checks run later on the event dispatch thread, so the synchronized lock covers only
    // the scheduling, not the search or the playback.
    SwingUtilities.invokeLater(new Runnable() {
          public void run() {
             try{
               URL url = null;
               // Folders are tried in a fixed order and the first existing file wins; if none
               // exists, nothing plays and nothing is reported.
               String file = "C:\\WINDOWS\\Media\\" + soundName;
               File f = new File(file);
               if (f.exists() == true) {
                 // The URL is built by putting a prefix before the Windows path string,
                 // backslashes included.
                 url = new URL("File:///" + f.toString());
                 play(url);
                 return;
               }
               String file2 = "C:\\WINNT\\Media\\" + soundName;
               File f2 = new File(file2);
               if (f2.exists() == true) {
                 url = new URL("File:///" + f2.toString());
                 play(url);
                 return;
               }

               String file3 = "C:\\WIN\\Media\\" + soundName;
               File f3 = new File(file3);
               if (f3.exists() == true) {
                 url = new URL("File:///" + f3.toString());
                 play(url);
                 return;
               }

               String file4 = "C:\\WIN98\\Media\\" + soundName;
               File f4 = new File(file4);
               if (f4.exists() == true) {
                 url = new URL("File:///" + f4.toString());
                 play(url);
                 return;
               }

               String file5 = "C:\\WIN95\\Media\\" + soundName;
               File f5 = new File(file5);
               if (f5.exists() == true) {
                 url = new URL("File:///" + f5.toString());
                 play(url);
                 return;
               }

             } catch (Exception e) {
                e.printStackTrace();
             }
          }

      });
 }

 /**
  * Unlike the public playSound methods, this lets exceptions reach its caller, and the name search
  * prints them.
  */
 final void play(URL url){

   SoundThread s = new SoundThread(Applet.newAudioClip(url));
    s.start();
 }


  class SoundThread extends Thread {

    private AudioClip audioClip = null;

    public SoundThread(AudioClip clip) {
      audioClip = clip;
    }

    public void run() {
      audioClip.play();
    }

  }

  public static void main(String j[])throws Exception{
    // Plays notify.wav if it is found in one of the Windows media folders.
    getInstance().playSound("notify.wav");
  }
}
