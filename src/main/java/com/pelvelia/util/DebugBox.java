/*
 * Shows a throwable's full stack trace in a scrolling, read-only text area with an OK button that
 * disposes of the dialog.
 */
package com.pelvelia.util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an unexpected error with its stack trace, for the user to report.
 */
public class DebugBox extends JDialog
  implements ActionListener
{
  public DebugBox(Dialog owner, Throwable t) {
    // No title and not modal; pack sizes the dialog, but the caller has to make it visible.
    super(owner);
    StringWriter sw = new StringWriter();
    // printStackTrace writes the trace with its causes into the string shown.
    t.printStackTrace(new PrintWriter(sw));
    JTextArea text = new JTextArea(sw.toString(), 15, 60);
    text.setEditable(false);
    JButton ok = new JButton("OK");
    ok.addActionListener(this);
    JPanel buttons = new JPanel();
    buttons.add(ok);
    getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
  }

  public void actionPerformed(ActionEvent e) {
    // Disposing of the dialog releases its window resources; it is not reused.
    dispose();
  }
}
