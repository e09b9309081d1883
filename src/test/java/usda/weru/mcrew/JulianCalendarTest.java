/*
 * Checks JulianCalendar: parsing day/month/year strings, its two print forms, the validation done
 * by setDate, and day and year arithmetic across month and year ends.
 */
package usda.weru.mcrew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Calendar;

import org.junit.Test;

/**
 * Parsing and date arithmetic of the management's rotation dates.
 */
public class JulianCalendarTest {

    @Test
    public void parsesDayMonthYearAndPrintsBothForms() {
        // Day comes first, so 5/3/3 is 5 March of year 3; the month read back is zero-based as in
        // Calendar.
        JulianCalendar cal = new JulianCalendar("5/3/3");
        assertEquals(5, cal.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
        assertEquals(3, cal.get(Calendar.YEAR));
        assertEquals("5/3/3", cal.getDate());
        // toString pads each field to two digits, getDate does not.
        assertEquals("05/03/03", cal.toString());
    }

    @Test
    public void setDateRejectsWrongTokenCountAndYearsOutOfBounds() {
        // The constructor takes year, zero-based month and day, in that order.
        JulianCalendar cal = new JulianCalendar(1, 0, 1);
        // A wrong number of tokens and a year outside 1 to 99 throw different exception types.
        assertThrows(IllegalArgumentException.class, () -> cal.setDate("5/3"));
        assertThrows(IllegalStateException.class, () -> cal.setDate("5/3/0"));
        assertThrows(IllegalStateException.class, () -> cal.setDate("5/3/100"));
        cal.setDate("1/1/99");
        assertEquals(99, cal.get(Calendar.YEAR));
    }

    @Test
    public void incrementCrossesOneMonthEndEachWay() {
        // 30 January plus 5 days is 4 February; 3 March minus 5 days is 26 February, so year 1 has
        // a 28-day February.
        assertEquals("04/02/01", new JulianCalendar(1, 0, 30).increment(5).toString());
        assertEquals("26/02/01", new JulianCalendar(1, 2, 3).increment(-5).toString());
        // Across a year end, each way.
        assertEquals("04/01/02", new JulianCalendar(1, 11, 30).increment(5).toString());
        assertEquals("29/12/01", new JulianCalendar(2, 0, 3).increment(-5).toString());
        // The single-day increment goes on to the next month and year.
        assertEquals("01/02/01", new JulianCalendar(1, 0, 31).increment().toString());
        assertEquals("01/01/02", new JulianCalendar(1, 11, 31).increment().toString());
    }

    @Test
    public void yearStepsStopAtYearOne() {
        // Years rise freely, but decrementYear stops at 1: 3 minus 5 gives 1, not a year below it.
        assertEquals(5, new JulianCalendar(2, 5, 1).incrementYear(3).get(Calendar.YEAR));
        assertEquals(1, new JulianCalendar(3, 5, 1).decrementYear(5).get(Calendar.YEAR));
        assertEquals(2, new JulianCalendar(3, 5, 1).decrementYear(1).get(Calendar.YEAR));
    }
}
