/*
 * Opens the attendance calendar from the menu and, once get_absent.php's reply is handled, checks
 * each day cell's background: red for absences, green for holidays, blue for the birthday,
 * transparent otherwise. It also checks the long-press toast. The helpers click the CalendarView's
 * header buttons to reach a month, and find a day's grid cell by formatting each adapter item's
 * Date with DMY.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Menu → attendance marks get_absent.php's absent days and holidays apart, and the
 * student's birthday; a long press toasts the day.
 */
public class AttendanceTest extends JobScreens {
    /**
     * dd-MM-yyyy matches the day strings the tests pass to cell and colour.
     */
    static final SimpleDateFormat DMY = new SimpleDateFormat("dd-MM-yyyy");

    @Test
    public void absentDaysHolidaysAndBirthdayMarkedApartAndALongPressToastsTheDate() throws Exception {
        signedIn("1001", "pass1001");
        mycal screen = fromMenu(m -> m.attend(null), mycal.class);
        CalendarView cv = screen.findViewById(R.id.calendar_view);
        // stdob is stored while the reply is handled, so waiting for it makes the colours reflect
        // that reply.
        await(() -> prefs().contains("stdob")); // the reply was handled
        showMonth(cv, 2026, Calendar.DECEMBER);

        assertEquals(Color.RED, colour(cv, "01-12-2026"));
        assertEquals(Color.RED, colour(cv, "02-12-2026"));
        assertEquals(Color.rgb(0, 150, 0), colour(cv, "25-12-2026"));
        assertEquals(Color.TRANSPARENT, colour(cv, "03-12-2026"));
        assertEquals("1001", last("get_absent.php").get("regno"));
        showMonth(cv, 2027, Calendar.AUGUST);
        // The birthday repeats yearly, so a 2016 birth date is marked in August 2027.
        assertEquals(Color.BLUE, colour(cv, "14-08-2027")); // born 14-08-2016
        showMonth(cv, 2026, Calendar.DECEMBER);

        GridView grid = (GridView) cv.getChildAt(2);
        int cell = cell(grid, "02-12-2026");
        // The listener is called directly with a freshly made cell view, using the position as the
        // id too.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(cell, null, grid), cell, cell);
        // The expected text uses the default-locale date format, so the check holds in any locale.
        assertEquals(DateFormat.getDateInstance().format(DMY.parse("02-12-2026")), awaitToast());
    }

    /** Presses the calendar's previous / next buttons until that month shows. */
    static void showMonth(CalendarView cv, int year, int month) throws Exception {
        ViewGroup header = (LinearLayout) cv.getChildAt(0);
        Calendar shown = Calendar.getInstance();
        // Header child 1 holds the "MMMM yyyy" title; child 0 moves back a month and child 2
        // forward.
        shown.setTime(new SimpleDateFormat("MMMM yyyy").parse(((TextView) header.getChildAt(1)).getText().toString()));
        // Example: from December 2026 to August 2027 gives (2027-2026)*12 + 7 - 11 = 8 forward
        // clicks; a negative count clicks back instead.
        int steps = (year - shown.get(Calendar.YEAR)) * 12 + month - shown.get(Calendar.MONTH);
        for (int i = 0; i < Math.abs(steps); i++) header.getChildAt(steps > 0 ? 2 : 0).performClick();
    }

    static int cell(GridView grid, String day) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (DMY.format((Date) grid.getAdapter().getItem(i)).equals(day)) return i;
        throw new AssertionError(day + " not shown");
    }

    static int colour(CalendarView cv, String day) {
        GridView grid = (GridView) cv.getChildAt(2);
        View v = grid.getAdapter().getView(cell(grid, day), null, grid);
        // The cell background must be a ColorDrawable for its colour to be read.
        return ((ColorDrawable) v.getBackground()).getColor();
    }
}

