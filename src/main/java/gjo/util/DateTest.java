/*
 * Prints each UK short weekday name with its array index, which follows the Calendar weekday
 * constants.
 */
package gjo.util;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class DateTest
{
 public DateTest()
  {
  }


 public static void main( String[] args )
  {
    DateFormatSymbols dfs = new DateFormatSymbols( Locale.UK ) ;
    String[] dates = dfs.getShortWeekdays() ;

    for( int i = 0; i < dates.length; i++ )
     System.out.println( i + ") " + dates[i] ) ;
  }
}
