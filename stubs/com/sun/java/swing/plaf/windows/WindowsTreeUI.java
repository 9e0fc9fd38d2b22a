/*
 * Stand-in for com.sun.java.swing.plaf.windows.WindowsTreeUI, the tree UI of the
 * Windows look and feel, which JDKs on other platforms lack.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTreeUI;

/**
 * Plain BasicTreeUI, without Windows' own expand icons.
 */
public class WindowsTreeUI
  extends BasicTreeUI
{
}
