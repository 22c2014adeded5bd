/*
 * Draws a month calendar entirely from code and colours its days from sets of marked dates. The
 * constructor builds the header, weekday row and seven-column grid, then draws the current month;
 * the previous and next buttons move currentDate by one month and redraw. updateCalendar turns the
 * given dates into dd-MM-yyyy keys, so marks match by day regardless of time, and redraws. Each
 * redraw builds a new adapter of 42 Date cells, whose getView compares each cell's key with the
 * stored sets; a long press hands that cell's Date to the handler.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

/**
 * Month grid built in code: a header with previous / next buttons and the month name, a row of
 * weekday names and six weeks of day cells. Absent days are red, holidays green and the student's
 * birthday (the day and month of stdob) blue; a long press on a day is passed to the EventHandler.
 */
public class CalendarView extends LinearLayout {
    /**
     * With no handler set, a long press is left unconsumed.
     */
    public interface EventHandler {
        void onDayLongPress(Date date);
    }

    // Days are matched as dd-MM-yyyy text, the format the server sends them in.
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Only its month and year are read when drawing, because showMonth resets day and time on a
     * copy; it starts at the current time.
     */
    private final Calendar currentDate = Calendar.getInstance();
    private final TextView txtDate;
    private final GridView grid;
    private EventHandler eventHandler;
    /**
     * Both sets start empty, so the first draw in the constructor marks no days.
     */
    private HashSet<String> absent = new HashSet<>();
    private HashSet<String> holidays = new HashSet<>();
    /**
     * With fewer than six characters no birthday is marked.
     */
    private String stdob = "";

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(context);
        prev.setText("<");
        txtDate = new TextView(context);
        txtDate.setGravity(Gravity.CENTER);
        txtDate.setTextSize(18);
        txtDate.setTypeface(null, Typeface.BOLD);
        Button next = new Button(context);
        next.setText(">");
        header.addView(prev, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the month title fill the space between the buttons.
        header.addView(txtDate, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout days = new LinearLayout(context);
        for (String d : new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}) {
            TextView tv = new TextView(context);
            tv.setText(d);
            tv.setGravity(Gravity.CENTER);
            // Equal weights give seven equal columns that line up with the grid's seven columns.
            days.addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(days, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        grid = new GridView(context);
        // Seven columns make each row of the 42 cells one week starting on Sunday, matching the
        // labels above.
        grid.setNumColumns(7);
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls the year, e.g. January minus one month gives December of the
                // previous year.
                currentDate.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDate.add(Calendar.MONTH, 1);
                showMonth();
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (eventHandler == null)
                    return false;
                // The item is a cell's Date at midnight, which may fall in the previous or next
                // month.
                eventHandler.onDayLongPress((Date) parent.getItemAtPosition(position));
                return true;
            }
        });
        showMonth();
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Keeps the marks for every month shown afterwards and redraws the current month.
     */
    public void updateCalendar(HashSet<Date> absent, HashSet<Date> holidays, String stdob) {
        // The new sets replace the old ones, so earlier marks are dropped; a null set throws
        // NullPointerException in the loop.
        this.absent = new HashSet<>();
        for (Date d : absent)
            this.absent.add(dayFormat.format(d));
        this.holidays = new HashSet<>();
        for (Date d : holidays)
            this.holidays.add(dayFormat.format(d));
        this.stdob = stdob;
        showMonth();
    }

    private void showMonth() {
        // Six weeks starting on the Sunday on or before the first of the month.
        ArrayList<Date> cells = new ArrayList<>();
        // Working on a clone leaves currentDate's day and time as they were.
        Calendar calendar = (Calendar) currentDate.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // E.g. a month starting on a Wednesday has DAY_OF_WEEK 4 and SUNDAY 1, so the start moves
        // back 3 days; a month starting on a Sunday does not move.
        calendar.add(Calendar.DAY_OF_MONTH, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        // 42 cells cover any month: at most 6 leading days plus 31 days is 37.
        while (cells.size() < 42) {
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        txtDate.setText(new SimpleDateFormat("MMMM yyyy").format(currentDate.getTime()));
        // Cells of other months are greyed by comparing with this month index.
        final int month = currentDate.get(Calendar.MONTH);
        // Today's key is taken once per draw and used to bold that cell.
        final String today = dayFormat.format(new Date());

        // Resource 0 is passed because getView builds its own TextView and never inflates.
        grid.setAdapter(new ArrayAdapter<Date>(getContext(), 0, cells) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                Date date = getItem(position);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                String key = dayFormat.format(date);
                // A recycled view may still carry another day's colours, so every attribute is set
                // again below.
                TextView tv = view == null ? new TextView(getContext()) : (TextView) view;
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(0, 20, 0, 20);
                tv.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
                tv.setTypeface(null, key.equals(today) ? Typeface.BOLD : Typeface.NORMAL);
                tv.setTextColor(c.get(Calendar.MONTH) == month ? Color.BLACK : Color.LTGRAY);
                tv.setBackgroundColor(Color.TRANSPARENT);
                // Absence takes precedence over a holiday, and a holiday over the birthday.
                if (absent.contains(key)) {
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(Color.RED);
                } else if (holidays.contains(key)) {
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(Color.rgb(0, 150, 0));
                } else if (stdob.length() > 5 && key.startsWith(stdob.substring(0, 6))) {
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(Color.BLUE);
                }
                return tv;
            }
        });
    }
}
