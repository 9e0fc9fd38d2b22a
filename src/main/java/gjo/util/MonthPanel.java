/*
 * Modal dialog that lets a user pick a day from a month grid. It is backed by a CalendarModel. The
 * arrow buttons step the model one month and then rebuild the grid. Each day toggle button writes
 * its day number back into the panel when selected. getDate and getSelectedDateString apply that
 * day to the model's current month and read the result.
 */
package gjo.util;

import com.pelvelia.gui.common.IconFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MonthPanel extends JDialog
{
 private DateFormatSymbols dfs = null ;

 /**
  * Replaced on every grid build; resetMonthPanel removes the old instance from the dialog first.
  */
 JPanel daysPanel = new JPanel() ;
 CalendarModel cal = new CalendarModel() ;
 /**
  * Weekday headings in grid order, Monday first and Sunday last.
  */
 private String[] shortDays = new String[ 7 ] ;
 /**
  * Keeps at most one day button selected at a time.
  */
 private ButtonGroup group = new ButtonGroup() ;
 private JLabel monthLabel = new JLabel() ;
 private JButton back = new JButton() ;
 private JButton forward = new JButton() ;

 /**
  * Starts as the model's day of month and is set by DayButton; it is kept across month changes and
  * clamped only when read.
  */
 private int selectedDayOfMonth ;

 public MonthPanel()
  {
    super() ;
    Calendar c = cal.getCalendar() ;
    cal.getCalendar() ;
    this.selectedDayOfMonth = c.get( Calendar.DAY_OF_MONTH ) ;
    this.setModal( false ) ;
    this.setResizable( false ) ;
    this.setModal( true ) ;
    this.setTitle( "") ;
    this.setSize( new Dimension( 200, 180 )) ;
    monthLabel.setHorizontalAlignment( SwingConstants.CENTER ) ;

    IconFactory iFact = IconFactory.getInstance() ;

    this.getContentPane().setLayout( new BorderLayout() ) ;
    JPanel panel2 = new JPanel() ;
    panel2.setLayout( new BoxLayout( panel2, BoxLayout.Y_AXIS ) ) ;
    JPanel panel3 = new JPanel( new BorderLayout() ) ;
    panel3.add( monthLabel, BorderLayout.CENTER ) ;
    Cursor c1 = new Cursor( Cursor.HAND_CURSOR ) ;
    back.setIcon( iFact.getIcon( "Back16.gif" )) ;
    forward.setIcon( iFact.getIcon( "Forward16.gif" )) ;
    Dimension d = new Dimension( 22, 22 ) ;

    back.setCursor( c1 ) ;
    forward.setCursor( c1 ) ;
    back.setPreferredSize( d ) ;
    forward.setPreferredSize( d ) ;



    panel3.add( back, BorderLayout.WEST ) ;
    panel3.add( forward,BorderLayout.EAST ) ;
    panel2.add( panel3 ) ;

    this.getContentPane().add( panel2, BorderLayout.NORTH ) ;

    JLabel l = new JLabel( "Today is: "+ cal.getNowDateString() ) ;
    l.setHorizontalAlignment( SwingConstants.CENTER ) ;

    this.getContentPane().add( l, BorderLayout.SOUTH ) ;

    // Each arrow moves the model first, so the rebuilt grid shows the new month.
    forward.addActionListener( new ActionListener()
    {
     public void actionPerformed(ActionEvent e)
     {
      cal.monthForward() ;
      resetMonthPanel() ;
     }
    }) ;

    back.addActionListener( new ActionListener()
    {
     public void actionPerformed(ActionEvent e)
     {
      cal.monthBackward() ;
      resetMonthPanel() ;

     }
    }) ;



    setMonth() ;

    this.addWindowListener(new WindowAdapter()
    {

     // Closing the window releases the dialog, which also ends a modal setVisible call.
     public void windowClosing(WindowEvent e)
     {
      dispose() ;
     }
    }) ;

  }

  /**
   * Queues two tasks on the event thread, which run in order. The old grid is removed and laid out
   * before setMonth adds a new grid to the centre, so the old one does not stay in the content
   * pane.
   */
  final void resetMonthPanel()
  {
   SwingUtilities.invokeLater( new Runnable()
   {
    public void run ()
    {
     remove( daysPanel ) ;
     doLayout() ;
    }
   }) ;
   SwingUtilities.invokeLater( new Runnable()
   {
    public void run ()
    {
     setMonth() ;
     doLayout() ;
     repaint() ;
    }
   }) ;
  }
  /** gets the String representation of the selected date in the month panel
   * @return String representation of the date in the long date format
   */
  public String getSelectedDateString()
  {
   // Clamping changes the model's date, so if day 31 was chosen and the view moved to a 30-day
   // month, day 30 is returned.
   cal.setMonthDay( this.selectedDayOfMonth ) ;
   return cal.getDateString() ;
  }

  /** gets the Date representation of the selected date in the month panel
   * @return Date representation of date
   */
  public Date getDate()
  {
   cal.setMonthDay( this.selectedDayOfMonth ) ;
   return cal.getDate() ;
  }


  /**
   * Fills a 7 by 7 grid of 49 cells in order: 7 weekday headings, blanks up to the first weekday,
   * one button per day, then blanks to fill the grid.
   */
  final void setMonth()
  {
    daysPanel = new JPanel() ;
    monthLabel.setText( cal.getMonth() +"  "+ cal.getYear()) ;
    GridLayout g = new GridLayout() ;
    g.setColumns( 7 ) ;
    g.setRows( 7 ) ;
    g.setHgap( 4 ) ;
    g.setHgap( 4 ) ;
    daysPanel.setLayout( g ) ;
    this.getContentPane().add( daysPanel , BorderLayout.CENTER ) ;
    dfs = new DateFormatSymbols() ;

    String[] dates = dfs.getShortWeekdays() ;
    // Copies short names at indexes 2 to 7, Monday to Saturday, into slots 0 to 5; Sunday at index
    // 1 goes into the last slot.
    for( int i = 0; i < shortDays.length-1; i++ )
    {
     this.shortDays[i] = dates[i+2] ;
    }
     this.shortDays[ shortDays.length-1] = dates[ 1 ] ;

    JLabel l = null ;
    int daycount = 0 ;

    for( int j = 0; j < this.shortDays.length; j++ )
    {
     l = new JLabel( shortDays[j] ) ;
     l.setFont( new Font("Arial", Font.PLAIN, 10 )) ;
     this.daysPanel.add( l ) ;
     daycount++ ;
    }

    JLabel nothing = null ;
    int day = cal.getFirstDayInMonth() ;
    // day runs from 1 (Sunday) to 7 (Saturday); the grid starts on Monday,
    // so this gives the number of blank cells before the first day
    int j = 0 ;
    // A month starting on Wednesday gives 4 - 2 = 2 blanks; one starting on Sunday gives 6.
    if( day == 1 ) // if sunday
    {
      j = 6 ;
    }
    else
    {
      j = day - 2 ;
    }
    for( int  i = 0; i < j; i++ )
    {
     nothing = new JLabel( "" ) ;
     daysPanel.add( nothing ) ;
     daycount++ ;
    }

    DayButton dayCheck = null ;
    // Day buttons are numbered from 1 to the length of the month.
    int times = cal.getDaysInMonth() ;

    for( int i = 0; i < times; i++ )
    {
     dayCheck = new DayButton( this, i+1 ) ;
     this.group.add( dayCheck ) ;
     daysPanel.add( dayCheck ) ;
     daycount++ ;
    }
    nothing = null ;
    int times1 = 49-daycount ;

    // At most 6 blanks plus 31 days plus 7 headings is 44 cells, so at least 5 cells are always
    // filled here.
    for( int i = daycount; i < 49 ; i++ )
    {
     nothing = new JLabel("") ;
     daysPanel.add( nothing ) ;
     times1++ ;
    }

  }

  /**
   * Toggle button for one day number; it listens to its own selection changes and reports them to
   * its MonthPanel.
   */
  static class DayButton extends javax.swing.JToggleButton
   implements ItemListener
  {
   /** storage for day of month */
   private int day = -1 ;
   /** hande to the month panel */
   private final MonthPanel monthPanel ;
   /** constructor */
   public DayButton( MonthPanel monthPanel, int day )
   {
    super() ;
    this.monthPanel = monthPanel ;
    this.day = day ;
    this.setFont( new Font("Arial", Font.PLAIN, 10 )) ;
    this.setText( day+"" ) ;
    this.setMargin( new java.awt.Insets( 1,1,1,1 )) ;
    this.setBackground( java.awt.Color.lightGray ) ;
    Cursor c1 = new Cursor( Cursor.HAND_CURSOR ) ;
    this.setCursor( c1 ) ;


    this.addItemListener( this ) ;
   }

   /**
    * Selection highlights the button and records its day in the panel. The button group deselects
    * the previous button, and that deselection restores grey.
    */
   public void itemStateChanged(ItemEvent itemEvent)
   {
    System.out.println( "Changed: "  + day ) ;
    if( this.isSelected() )
    {
     this.setBackground( java.awt.SystemColor.info ) ;
     // A nested class may write the outer class's private field directly.
     this.monthPanel.selectedDayOfMonth = this.day ;
    }
    else
    {
     this.setBackground( java.awt.Color.lightGray ) ;
    }
   }

  }


 /**
  * If the Windows look and feel cannot be set, the error is printed and the default look is used.
  * The dialog is modal, so setVisible blocks until it closes, and then the chosen date is printed.
  */
 public static void main( String[] args )
  {
   try
   {
    javax.swing.UIManager.setLookAndFeel( "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" ) ;
   }
   catch( Exception e )
   {
    e.printStackTrace() ;
   }
   MonthPanel mp = new MonthPanel() ;
   mp.setBounds( 200, 200, 200, 180 ) ;
   mp.setVisible( true ) ;
   System.out.println("============ > " + mp.getSelectedDateString() ) ;
   System.out.println("============= > " + mp.getDate() ) ;
  }


}
