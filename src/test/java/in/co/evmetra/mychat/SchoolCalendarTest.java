/*
 * Checks the School_Calendar screen opened from the menu. Each of its three buttons starts a list
 * screen, which is started through JobScreens.start, and the test waits for its rows. Every row is
 * the texts of its text views joined by "|", so an empty view shows up as "||". The requests to
 * get_calander.php are read back to check the op sent with each one.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Menu → calendar; its buttons list holidays (op=H), timings (op=S) and important days (op=A). */
public class SchoolCalendarTest extends JobScreens {

    @Test
    public void theThreeButtonsListHolidaysTimingsAndImportantDays() throws Exception {
        signedIn("1001", "pass1001");
        School_Calendar cal = fromMenu(m -> m.sCal(null), School_Calendar.class);

        // Each button is called as its onClick method with a null view, then nextStarted returns
        // the screen it asked for.
        cal.Holidays(null);
        // A ranged holiday shows From and Upto. A single day fills one date, leaving the second
        // text empty, as in "25-12-2026||Christmas|".
        assertEquals(List.of("From : 08-11-2026|Upto : 12-11-2026|Diwali Break|", "25-12-2026||Christmas|", "26-01-2027||Republic Day|"),
                rows(start(nextStarted(cal), holidays.class), R.id.holi_list, 3));
        cal.stime(null);
        assertEquals(List.of("Entry Open Time  : 07:30\nEntry Close Time : 08:00|Exit Open Time     : 13:30\nExit Close Time    : 13:45|Applicable from Date : 01-06-2026|"),
                rows(start(nextStarted(cal), stime.class), R.id.holi_list, 1));
        // Timings are asked for with op S and the regno. Important days, checked below, send op A
        // alone.
        assertEquals(Map.of("op", "S", "regno", "1001"), last("get_calander.php"));
        cal.Impdays(null);
        assertEquals(List.of("19-12-2026||Annual Day|", "From : 02-03-2027|Upto : 13-03-2027|Final Examinations|"),
                rows(start(nextStarted(cal), impdays.class), R.id.holi_list, 2));
        assertEquals(Map.of("op", "A"), last("get_calander.php"));
    }

    @Test
    public void aBranchWithoutHolidaysShowsTheNoDataRow() throws Exception {
        signedIn("MAPLELEAF", "1001", "maple1001");
        School_Calendar cal = fromMenu(m -> m.sCal(null), School_Calendar.class);
        cal.Holidays(null);

        // MAPLELEAF has no holidays, so one placeholder row takes their place.
        assertEquals(List.of("Currently|No Data Available|Please Try Again|"), rows(start(nextStarted(cal), holidays.class), R.id.holi_list, 1));
    }
}
