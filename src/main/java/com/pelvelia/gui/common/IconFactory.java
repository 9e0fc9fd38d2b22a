/*
 * Loads images bundled under an images/ folder on the class path, waits until each is fully
 * loaded, and caches it by the requested path so that later calls return the same Image. getIcon
 * wraps the cached image in a new ImageIcon on each call.
 */
package com.pelvelia.gui.common;

import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class IconFactory {

private static IconFactory factory = null;
private ClassLoader cl = null;
Hashtable images = new Hashtable();

    private IconFactory() {

      cl = this.getClass().getClassLoader();
    }
    public static IconFactory getInstance(){
      if(factory == null){
       factory = new IconFactory();
      }
      return factory;
    }

    public java.awt.Image getImage(String path){
      if(images.containsKey(path)) {
       System.out.println("Returning image from cache");
       return (java.awt.Image)images.get(path);
      }
      // Any exception while loading, such as a missing resource, returns null and caches nothing,
      // so the load is tried again on the next call.
      try {
       ImageIcon ii = new ImageIcon(cl.getResource("images/"+path));
       if(ii == null) return null;
       // MediaTracker blocks until the image has finished loading, so the cached Image already has
       // its size.
       MediaTracker mt = new MediaTracker(new JPanel());
       java.awt.Image i = ii.getImage();
       mt.addImage(i, 0);
       mt.waitForAll();
       images.put(path, i);
       return i;
      }catch(Exception e){
        return null;
      }
    }

    public ImageIcon getIcon(String path){

      java.awt.Image i = getImage(path);
      if(i != null) return new ImageIcon(i);
      return null;
    }

}
