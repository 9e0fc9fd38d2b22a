/*
 * Modal dialog that shows read-only HTML text above two side-by-side buttons, Edit and Generate
 * Key, laid out by a grid with a 5-pixel gap. It takes its owner's bounds, so it covers the owner
 * window, and it cannot be resized. No action listeners are attached to the buttons in this class.
 */
package com.pelvelia.gui.crypto;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

public class CertConfirmDialog extends JDialog {

    BorderLayout borderLayout1 = new BorderLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTextPane display = new JTextPane();
    JPanel jPanel1 = new JPanel();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
    GridLayout gridLayout1 = new GridLayout();

public CertConfirmDialog(JDialog parent,String title,String text) {
    super(parent,title,true);
    this.setBounds(parent.getBounds());
    try { jbInit(); } catch(Exception e) { e.printStackTrace(); }
    gridLayout1.setHgap(5);

    display.setEditable(false);
    // The HTML kit is set before the text so that the text is parsed as HTML; this replaces the
    // placeholder text set in jbInit.
    display.setEditorKit(new HTMLEditorKit());
    display.setText(text);
    this.setResizable(false);
}

private void jbInit() throws Exception {
  this.getContentPane().setLayout(borderLayout1);
  jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
  display.setText("jTextPane1");
  jPanel1.setLayout(gridLayout1);
  jButton1.setText("Edit");
  jPanel1.setMinimumSize(new Dimension(1, 100));
  jButton2.setText("Generate Key");
  this.getContentPane().add(jScrollPane1,BorderLayout.CENTER);
  this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
  jPanel1.add(jButton1, null);
  jPanel1.add(jButton2, null);
  jScrollPane1.getViewport().add(display, null);
}


public static void main(String args[]) {
}

}
