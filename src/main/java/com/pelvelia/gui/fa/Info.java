package com.pelvelia.gui.fa;

import java.io.Serializable;
import java.util.Vector;

/**
 * Title:  Info
 * Description: Class used as a container for information about each
 *              file in an archive
 */

public class Info implements Serializable{
  /**
   * Values for type; SIGNED_PROTECTED equals SIGNED | PROTECTED, as 1 | 2 = 3.
   */
  public final static int SIGNED = 1;
  public final static int PROTECTED = 2;
  public final static int SIGNED_PROTECTED = 3;
  public int type = -1;
  public byte[] signature = null;
  public byte[] iv = null;
  public Vector skeyWrappedBytes = null;
  public byte[] cert = null;
  public Vector encIds = null;
}
