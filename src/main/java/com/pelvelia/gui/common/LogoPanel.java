/*
 * White panel with a lowered bevel that shows a banner image centred in a horizontal box layout.
 * The banner can later be swapped or removed, and the background recoloured.
 */
package com.pelvelia.gui.common;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class LogoPanel extends JPanel {
  private JLabel logo = new JLabel();
    public LogoPanel() {
        setBackground(Color.white);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // Glue on both sides centres the logo horizontally
        add(Box.createGlue());
        IconFactory f = IconFactory.getInstance();
        // getIcon returns null when the image cannot be loaded, leaving the label without an icon.
        logo.setIcon(f.getIcon("banner_pan.jpg"));
        add(logo);
        add(Box.createGlue());
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    } // end constructor


    /**
     * Removes the label from the panel; a later setLogo changes the detached label and shows
     * nothing.
     */
    public void removeLogo(){

      this.remove(logo);
    }

    public void setLogo(Icon icon){
      logo.setIcon(icon);
    }

    public void setColour(Color colour){

      this.setBackground(colour);
    }
}
