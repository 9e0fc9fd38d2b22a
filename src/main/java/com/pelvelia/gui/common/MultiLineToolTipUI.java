/*
 * Tooltip look built on the Metal tooltip that shows tip text split at its line breaks.
 * getPreferredSize splits the text into lines, stores them in strs and sizes the tip to fit them.
 * paint draws whatever strs holds, so the lines shown are the ones from the most recent size
 * calculation, and paint before any sizing draws only the background.
 */
package com.pelvelia.gui.common;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalToolTipUI;

public class MultiLineToolTipUI extends MetalToolTipUI {

	    private String[] strs;
	    private int maxWidth = 0;

	    public void paint(Graphics g, JComponent c) {
	        FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(g.getFont());
	        Dimension size = c.getSize();
	        g.setColor(c.getBackground());
	        g.fillRect(0, 0, size.width, size.height);
	        g.setColor(c.getForeground());
	        if (strs != null) {
	            for (int i = 0 ; i < strs.length ; i++) {
	                // Lines start three pixels in, and each baseline sits one font height below
	                // the previous one, so the first line's baseline is one font height down.
	                g.drawString(strs[i], 3, (metrics.getHeight()) * (i + 1));
	            }
	        }
	    }

	    public Dimension getPreferredSize(JComponent c) {
	        FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(c.getFont());
	        String tipText = ((JToolTip)c).getTipText();
	        if (tipText == null) {
	            tipText = "";
	        }
	        BufferedReader br = new BufferedReader(new StringReader(tipText));
	        String line;
	        int maxWidth2 = 0;
	        Vector<String> v = new Vector();    
	        try {
	            // readLine splits at each line break, and the loop keeps the width of the widest
	            // line.
	            while ((line = br.readLine()) != null) {
	                int width = SwingUtilities.computeStringWidth(metrics,line);
	                maxWidth2 = (maxWidth2 < width) ? width : maxWidth2;
	                v.addElement(line);
	            }
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }
	        int lines = v.size();
	        // Empty text still reserves one line of height and leaves nothing to paint.
	        if (lines < 1) {
	        	// if no text
	            strs = null;
	            lines = 1;
	        } else {
	            strs = new String[lines];
	            int i = 0;
	            for (Enumeration e = v.elements() ; e.hasMoreElements() ; i++) {
	                strs[i] = (String)e.nextElement();
	            }
	        }
	        int height = metrics.getHeight() * lines;
	        maxWidth = maxWidth2;
	        // Adds 6 to the width and 4 to the height as padding; for example, three lines with
	        // font height 15 and the widest line at 120 pixels give 126 by 49.
	        return new Dimension(maxWidth2 + 6, height + 4);
	    }
	

}
