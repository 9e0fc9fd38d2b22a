/*
 * Shows a small dialog with a message label and a progress bar, and hides it for good once
 * stopped. The stopped flag is shared by the animation thread, the delayed pop-up thread and
 * setVisible: hiding sets it, and after that any request to show becomes a hide. Callers drive the
 * bar through setMin, setMax and setValue. setTimeToPopUp shows the dialog only after a delay, and
 * only when the remaining time predicted from the bar is at least two seconds. All visibility
 * changes are posted to the Swing event thread.
 */
package com.pelvelia.gui.fa;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A generic progress dialog.
 */
public class ProgressDialog extends JDialog
{
  /**
   * Set by setVisible(false) and never reset, so a dialog cannot be shown again once it has been
   * hidden.
   */
  boolean stopped=false;
  private JPanel mainPanel=new JPanel();
  JProgressBar bar= new JProgressBar();
  private BorderLayout borderLayout1 = new BorderLayout();
  private Component south;
  private Component west;
  private Component east;
  private Component north;
  private JPanel msgPanel= new JPanel();
  private JLabel lab= new JLabel();
  private BorderLayout borderLayout2= new BorderLayout();
  /**
   * Creation time in ms; predictTimeToComplete measures elapsed time from here.
   */
  private long start=0;

  public ProgressDialog(Dialog d)
  {
    super(d);
    init();
  }
  public ProgressDialog(Frame f)
  {
    super(f);
    init();
  }
  private void init()
  {
    this.setTitle("Progress ...");

    try
    {
      // jbInit runs first so that the do-nothing close operation set after it replaces the
      // hide-on-close that jbInit sets.
      jbInit();
    }
    catch(Exception e) {e.printStackTrace();}
    lab.setIcon((Icon)UIManager.get("OptionPane.informationIcon"));
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    this.setSize(460,100);
    start=System.currentTimeMillis();
  }


  /**
   * On a new thread, steps the bar through 0 to 10 every 200 ms until stopped. It resets the
   * minimum and maximum, so any range set by the caller is replaced.
   */
  public void animate()
  {
    new Thread()
    {public void run()
    {
      int count=0;
      bar.setMinimum(0);
      bar.setMaximum(10);
      while(!stopped)try
      {bar.setValue(count++);if(count>10)count=0;
        Thread.sleep(200l);}catch(Exception e){break;}
    }
    }.start();
  }

  /**
   * After the delay, a dialog predicted to finish within 2000 ms is hidden, which also stops it,
   * instead of shown. The stopped flag is checked again before and inside the posted task because
   * the work may end in the meantime.
   */
  public void setTimeToPopUp(long millis)
  {

    new Thread()
    {
      public void run()
      {
        try
      {
        Thread.sleep(millis);

        if(!stopped)
        {

          if(predictTimeToComplete()<2000)
          {
            setVisible(false);
            return;
          }
          if(stopped)return;

          SwingUtilities.invokeLater(
            new Runnable()
          {public void run(){if(stopped)return;setVisible(true);}});
        }

        }catch(Exception e){e.printStackTrace();}

      }
    }.start();
  }

  /**
   * Remaining time is elapsed time scaled by the fraction left: 4000 ms elapsed at 50 % gives 4000
   * / 0.5 * 0.5 = 4000 ms. With nothing done yet it returns elapsed * 100, so an early check
   * counts as long-running; on any exception it returns 0.
   */
  public long predictTimeToComplete()
  {
    try
    {
      long diff=System.currentTimeMillis()-start;
      double p=bar.getPercentComplete();
      if(p==0)return diff*100;
      else return (long)((diff/p)*(1-p));
    }catch(Exception e){e.printStackTrace();return 0l;}
  }

  public void setMin(int start)
  {
    bar.setMinimum(start);
  }

  public void setMax(int max)
  {
    bar.setMaximum(max);
  }

  public void setValue(int value)
  {
    bar.setValue(value);
  }

  public void setMessage(String msg)
  {
    lab.setText(msg);
  }
  /**
   * Hiding marks the dialog stopped, and showing a stopped dialog posts a hide instead. Every
   * branch calls the JDialog method on the event thread.
   */
  public void setVisible(boolean state)
  {
    if(!state)
    {
      this.stopped=true;
      SwingUtilities.invokeLater(
        new Runnable(){public void run(){ProgressDialog.super.setVisible(false);}});
    }
    else if(stopped)
    SwingUtilities.invokeLater(
        new Runnable(){public void run(){ProgressDialog.super.setVisible(false);}});
    else
    SwingUtilities.invokeLater(
        new Runnable(){public void run(){ProgressDialog.super.setVisible(state);}});
  }

  public static void main(String s[])
  {
    ProgressDialog d=new ProgressDialog(new JFrame());
    d.setTimeToPopUp(10l);
  }

  private void jbInit() throws Exception
  {
    south = Box.createVerticalStrut(10);
    west = Box.createHorizontalStrut(10);
    east = Box.createHorizontalStrut(10);
    north = Box.createVerticalStrut(10);
    mainPanel.setLayout(borderLayout1);
    lab.setPreferredSize(new Dimension(300, 30));
    msgPanel.setMinimumSize(new Dimension(10, 40));
    msgPanel.setLayout(borderLayout2);
    this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    mainPanel.add(bar, BorderLayout.SOUTH);
    mainPanel.add(msgPanel,  BorderLayout.CENTER);
    msgPanel.add(lab,  BorderLayout.CENTER);
    this.getContentPane().add(south,  BorderLayout.SOUTH);
    this.getContentPane().add(west, BorderLayout.WEST);
    this.getContentPane().add(east, BorderLayout.EAST);
  }
}
