/*
 * Stand-in for com.sun.java.swing.plaf.windows.WindowsLookAndFeel, the Windows
 * look and feel, which JDKs on other platforms lack. It is Swing's Metal look
 * and feel, so the programs' own font and colour settings on top of it apply.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel
  extends MetalLookAndFeel
{
  protected void initComponentDefaults(UIDefaults table) {
    super.initComponentDefaults(table);
    // Metal's menu check icons are lazy values that come to nothing and are
    // dropped when read, which would break the programs' walk over the keys
    table.remove("Menu.checkIcon");
    table.remove("MenuItem.checkIcon");
  }
}
