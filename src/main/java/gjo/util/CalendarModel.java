/*
 * Keeps one Gregorian calendar as the current position of a month view and answers questions about
 * it: month and weekday names, year, month length and the weekday of the first day. Month stepping
 * moves the calendar one month at a time and resets it to the first day. The calendar is shared by
 * reference through getCalendar, so callers see and cause the same changes.
 */
package gjo.util;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarModel
{
 private GregorianCalendar cal = new GregorianCalendar() ;
 private DateFormatSymbols dfs = new DateFormatSymbols() ;
 /**
  * One-based copy of the current month, so 12 means December; the step methods read it to detect a
  * year boundary.
  */
 private int lastMonth = -1 ;

 public CalendarModel()
  {
   super() ;
   // The model starts one year ahead of the current date.
   cal.add( cal.YEAR, 1 ) ;
   cal.getActualMinimum( cal.DAY_OF_MONTH ) ;
   lastMonth = cal.get(cal.MONTH) +1 ;
  }


 public String getMonth()
  {
   // Calendar months are zero-based, which matches the index of the month names array.
   return dfs.getMonths()[ cal.get( cal.MONTH ) ] ;
  }

 public String getDay()
  {
   // Weekday names are indexed by the Calendar weekday constants, from Sunday as 1 to Saturday as
   // 7.
   return dfs.getWeekdays()[ cal.get( cal.DAY_OF_WEEK) ] ;
  }

 public int getYear()
  {
   return cal.get( cal.YEAR ) ;
  }

 public int getDaysInMonth()
  {
   return this.cal.getActualMaximum(cal.DAY_OF_MONTH ) ;
  }

 public GregorianCalendar getCalendar()
  {
   return cal ;
  }

  /**
   * Calendar.roll changes one field without carrying into larger fields. So in December the year
   * is rolled first and the month then wraps to January, giving for example December 2025 to
   * January 2026.
   */
  public void monthForward()
  {
   if( lastMonth == 12 )
    {
     System.out.println( "Rolling forward 1 year" ) ;
     cal.roll( cal.YEAR, 1 ) ;
    }

   this.cal.roll( this.cal.MONTH, 1 ) ;
   // Setting the first day also discards any day clamp that roll applied for a shorter month.
   this.cal.set(cal.DAY_OF_MONTH, 1 ) ;

    lastMonth = cal.get( cal.MONTH) +1 ;
  }

  /**
   * Mirrors monthForward: in January the year is rolled back by one before the month wraps to
   * December.
   */
  public void monthBackward()
  {
    if( lastMonth == 1 )
    {
     cal.roll( cal.YEAR, -1 ) ;
    }

    this.cal.roll( this.cal.MONTH, -1 ) ;
    this.cal.set(cal.DAY_OF_MONTH, 1 ) ;

    lastMonth = cal.get( cal.MONTH) +1 ;
  }
  /** gets the current date
   * @return java.util.Date
   */
  public Date getDate()
  {
    return this.cal.getTime() ;
  }

  /**
   * Clamps to the month length, so asking for day 31 in a 30-day month selects day 30.
   */
  public void setMonthDay( int day_of_month )
  {
    this.cal.set(cal.DAY_OF_MONTH, Math.min( day_of_month, getDaysInMonth() ) ) ;
  }

  /**
   * Moves to day 1 to read its weekday, from 1 for Sunday to 7 for Saturday, then restores the
   * saved time so the current day is unchanged.
   */
  public int getFirstDayInMonth()
  {
    Date d = this.cal.getTime() ;
    this.cal.set(cal.DAY_OF_MONTH, 1 ) ;
    int day = this.cal.get( cal.DAY_OF_WEEK) ;
    this.cal.setTime( d ) ;
    return day ;
  }

  /** gets the date as a string
   * @return string representation of date
   */
  public String getDateString()
  {
    return DateFormat.getDateInstance(DateFormat.LONG ).
        format(this.cal.getTime() ) ;
  }

  /**
   * Formats the system's current date, not the model's date.
   */
  public String getNowDateString()
  {
    return DateFormat.getDateInstance(DateFormat.LONG ).
        format( new Date() ) ;
  }

  /**
   * @return weekday String for first day in month
   */
  public String getFirstWeekDayOfMonth()
  {
    return dfs.getWeekdays()[this.getFirstDayInMonth()] ;
  }



 /**
  * Prints the same values twice, since nothing changes the model between the two blocks.
  */
 public static void main( String[] args )
  {
   CalendarModel cm = new CalendarModel() ;
   System.out.println( "The month is: " + cm.getMonth() ) ;
   System.out.println( "The day is : " + cm.getDay() ) ;
   System.out.println( "The first weelday is : " + cm.getFirstWeekDayOfMonth() ) ;
   System.out.println( "The number of days in this month is: " + cm.getDaysInMonth() ) ;
   System.out.println( "======================================================================" ) ;

   System.out.println( "The month is: " + cm.getMonth() ) ;
   System.out.println( "The day is : " + cm.getDay() ) ;
   System.out.println( "The first weelday is : " + cm.getFirstWeekDayOfMonth() ) ;
   System.out.println( "The number of days in this month is: " + cm.getDaysInMonth() ) ;

  }

}
