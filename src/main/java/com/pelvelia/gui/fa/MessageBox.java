/*
 * A dialog with a label at the top, a scrolling list in the centre and an OK button at the bottom.
 * Either constructor sets the owner and then builds the layout through init. The OK button reaches
 * okButton_actionPerformed through OkButtonListener, and that method hides and disposes the
 * dialog. Callers can use addList to put another component in place of the list.
 */
package com.pelvelia.gui.fa;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MessageBox extends JDialog {

  JScrollPane scroll = new JScrollPane();
  JLabel msg = new JLabel();
  JList list = new JList();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JButton okButton = new JButton();

  public MessageBox(JDialog dlg) {

    super(dlg);
    init();
  }

  public MessageBox(JFrame frame) {
    super(frame);
    init();
  }

  /**
   * Layout errors are only printed, so the dialog is still returned and the OK button still gets
   * its hand cursor.
   */
  private void init() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    okButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  /**
   * Builds a dialog over a new frame but never shows it.
   */
  public static void main(String[] args) {
    MessageBox aMes = new MessageBox(new JFrame());
  }

  private void jbInit() throws Exception {
    msg.setPreferredSize(new Dimension(41, 30));
    msg.setText("jLabel1");
    jPanel1.setLayout(borderLayout1);
    jPanel1.setMinimumSize(new Dimension(0, 0));
    // A panel in the south region takes its width from the dialog, so only the 30-pixel height has
    // an effect here.
    jPanel1.setPreferredSize(new Dimension(0, 30));
    okButton.setText("OK");
    okButton.addActionListener( new OkButtonListener(this));
    this.getContentPane().add(scroll, BorderLayout.CENTER);
    scroll.getViewport().add(list, null);
    this.getContentPane().add(msg, BorderLayout.NORTH);
    this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(okButton, BorderLayout.CENTER);
  }

  public void setVisible(boolean b) {
    super.setVisible(b);
  }

  /**
   * Adding to the viewport replaces its current view, so the given component takes the list's
   * place rather than sitting beside it.
   */
  public void addList(Component c) {
    scroll.getViewport().add(c, null);
  }

  /**
   * Disposing after hiding releases the dialog's native window resources, so the box cannot be
   * shown again afterwards.
   */
  void okButton_actionPerformed(ActionEvent e) {
    this.setVisible(false);
    this.dispose();
  }
}
