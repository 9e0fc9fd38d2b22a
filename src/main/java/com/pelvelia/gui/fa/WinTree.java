package com.pelvelia.gui.fa;

import com.sun.java.swing.plaf.windows.WindowsTreeUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Windows tree UI that draws solid vertical lines, dashed horizontal lines and its own
 * expand/collapse icons.
 */
public class WinTree extends WindowsTreeUI
{


  /*
   * A small adjustment to the Windows tree UI: solid vertical lines and dashed horizontal lines
   */


  public WinTree()
  {
    super();
  }

  /**
   * Swing obtains UI delegates through this static method. Each call returns a new instance.
   */
  public static ComponentUI createUI(JComponent x)
  {
    return new WinTree();
  }

  protected void paintVerticalLine(Graphics g, JComponent c, int x, int top, int bottom)
  {
    // Solid line covering both top and bottom.
    g.drawLine(x, top, x, bottom);
  }

  protected void paintHorizontalLine(Graphics g, JComponent c, int y, int left, int right)
  {
    // drawDashedHorizontalLine is inherited from the Swing tree UI.
    drawDashedHorizontalLine(g, y, left, right);
  }


  protected static final int HALF_SIZE = 4;
  /**
   * With SIZE 9 the pixels run 0..8, so HALF_SIZE 4 is the centre row and column.
   */
  protected static final int SIZE = 9;

  /**
   * Draws an XP style expanded icon. Here's what it looks like at size 9:
   * <pre>
   *   +=======+
   *   |       |
   *   |   -   |
   *   |       |
   *   +=======+
   * </pre>
   */
  public static class ExpandedIcon implements Icon, Serializable
  {
    public static Icon createExpandedIcon()
    {
      return new ExpandedIcon();
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      Color  color = c.getBackground();

      // The component may have no background, so white is the fallback.
      if (color != null)
      {
        g.setColor(color);
      }
      else
      {
        g.setColor(Color.white);
      }

      // drawRect with width 8 covers 9 pixels (x..x+8), matching getIconWidth. The border
      // overdraws the fill's edge.
      g.fillRect(x, y, SIZE - 1, SIZE - 1);
      // Draw the gray outer border.
      g.setColor(Color.gray);
      g.drawRect(x, y, SIZE - 1, SIZE - 1);
      // The inner horizontal line.
      g.setColor(Color.black);
      // Runs from x+2 to x+6, leaving a one-pixel gap inside the border on each side.
      g.drawLine(x + 2, y + HALF_SIZE, x + SIZE - 3, y + HALF_SIZE);
    }
    public int getIconWidth()
    {
      return SIZE;
    }
    public int getIconHeight()
    {
      return SIZE;
    }
  }

  /**
   * Draws an XP style collapsed icon: the expanded icon with an added
   * inner vertical line, forming a plus sign.
   */
  public static class CollapsedIcon extends ExpandedIcon
  {
    public static Icon createCollapsedIcon()
    {
      return new CollapsedIcon();
    }
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      super.paintIcon(c, g, x, y);
      // The vertical bar spans y+2..y+6 at the centre column and uses the black left set by
      // super.paintIcon.
      g.drawLine(x + HALF_SIZE, y + 2, x + HALF_SIZE, y + SIZE - 3);
    }
  }

}
