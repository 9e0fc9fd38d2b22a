/*
 * Stand-in for com.zelator.winterface.WInterface, a Windows native helper
 * (DLL) that is not available. Done here with plain AWT.
 */
package com.zelator.winterface;

import java.awt.Frame;
import java.awt.Window;

public class WInterface
{
  public static void setOnTop(Window w) {
    w.toFront();
  }

  public static void setMinimized(Frame f) {
    f.setExtendedState(Frame.ICONIFIED);
  }
}
