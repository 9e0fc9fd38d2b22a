/*
 * Checks that the calendar model clamps a day past the month's end: in a 30-day month, picking day
 * 31 must keep that month shown and select day 30.
 */
package gjo.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** The model behind the month panel that picks a key's valid-to date. */
class CalendarTest {

   @Test
   void dayPickedInALongerMonthStaysInTheMonthShown(){
      CalendarModel cm=new CalendarModel();
      while(cm.getDaysInMonth()!=31)cm.monthForward();
      cm.setMonthDay(31);
      cm.monthBackward();
      while(cm.getDaysInMonth()!=30)cm.monthBackward();
      String shown=cm.getMonth();
      // Day 31 is out of range here, so the asserts expect no roll into the next month.
      cm.setMonthDay(31);
      assertEquals(shown, cm.getMonth());
      assertEquals(30, cm.getCalendar().get(Calendar.DAY_OF_MONTH));
   }
}
