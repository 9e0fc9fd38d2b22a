/*
 * A checked exception that carries only a message string, which is passed straight to Exception.
 */
package com.pelvelia.gui.fa;

public class InfoException extends Exception {
  public InfoException(String s){
    super(s);
  }
}
