package com.pelvelia.gui.demo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The trial notice, shown by FileAssurity and ContentAssurity when they
 * run as a limited licence.  It shows itself when it is made.
 */
public class DemoBox extends JDialog implements ActionListener {

  public DemoBox(JFrame owner, int days) {
    super(owner, "Trial version", true);
    JLabel msg = new JLabel("<html>This is a trial version.<br>You may use it for " + days + " days.</html>");
    msg.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
    getContentPane().add(msg, BorderLayout.CENTER);
    JButton okButton = new JButton("OK");
    okButton.addActionListener(this);
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(okButton);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(owner);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    setVisible(false);
    dispose();
  }
}
