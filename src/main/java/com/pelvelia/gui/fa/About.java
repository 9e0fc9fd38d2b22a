package com.pelvelia.gui.fa;

import com.pelvelia.gui.common.IconFactory;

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
 * The About box of FileAssurity and ContentAssurity.  It shows the
 * product name and version (the owner's versionName, else its title)
 * and the build and copyright that the owner's class publishes.
 */
public class About extends JDialog implements ActionListener {

  private JFrame owner = null;
  private JLabel text = new JLabel();
  private JButton okButton = new JButton("OK");

  public About(JFrame owner) {
    super(owner, "About", true);
    this.owner = owner;
    text.setIcon(IconFactory.getInstance().getIcon("fa_logo24.gif"));
    text.setIconTextGap(15);
    text.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));
    getContentPane().add(text, BorderLayout.CENTER);
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(okButton);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    okButton.addActionListener(this);
    setSize(420, 220);
    setResizable(false);
  }

  public void setVisible(boolean b) {
    if (b) {
      String build = field("build");
      if (!build.startsWith("build")) build = "build " + build;
      String name = field("versionName");
      if (name.length() == 0) name = owner.getTitle();
      setTitle("About " + name);
      text.setText("<html><table width=300><tr><td><b>" + name + "</b><br>"
              + build + "<br><br>" + field("copyright") + "</td></tr></table></html>");
    }
    super.setVisible(b);
  }

  // a public static field of the owner's class, such as Main.build
  private String field(String name) {
    try {
      return String.valueOf(owner.getClass().getField(name).get(null));
    } catch (Exception e) {
      return "";
    }
  }

  public void actionPerformed(ActionEvent e) {
    setVisible(false);
  }
}
