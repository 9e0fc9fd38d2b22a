/*
 * Empty Swing frame subclass that adds no fields or behaviour to JFrame.
 */
package com.pelvelia.gui.ca;

import javax.swing.JFrame;

public class Ca extends JFrame{
}
