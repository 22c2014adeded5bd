/*
 * Checks profile as opened from nextpage's image button. On opening, the screen asks
 * app_get_profile.php for the stored regno, stores the reply in DBHelper and lists it as "Label :
 * value" rows. It also fetches the two parent photos, sets a birthday alarm and loads a health
 * chart in a WebView. The tests cover a full reply, a reply with an empty birth date, and a
 * student the server does not know.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

/** Profile from nextpage's image button. */
public class ProfileTest extends JobsBase {

    profile openFromNextpage() {
        nextpage menu = open(nextpage.class);
        menu.findViewById(R.id.imageButton).performClick();
        return open(started(menu, profile.class), profile.class);
    }

    /**
     * An ImageView whose drawable is missing or has no bitmap counts as not yet loaded. The photos
     * arrive asynchronously, so callers wait on this check.
     */
    static boolean hasPicture(profile p, int id) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) p.findViewById(id)).getDrawable();
        return d != null && d.getBitmap() != null;
    }

    @Test
    public void profileIsFetchedStoredListedWithPhotosAlarmAndChart() throws Exception {
        signedIn("1001", "pass1001");
        // The stored address is set to a stale value first. Reading the fetched address at index
        // 10 afterwards shows the reply overwrote the stored row.
        new DBHelper(app).getWritableDatabase().execSQL("update students set addr='Old Street' where regno='1001'");

        profile p = openFromNextpage();
        ListView list = p.findViewById(R.id.pro_list);
        await(() -> list.getAdapter() != null);
        // The regno is sent as rno, taken from the last request the test server received.
        assertEquals("1001", last(server.received("app_get_profile.php")).get("rno"));
        assertEquals("45 Park Street, Indiranagar", new DBHelper(app).getAllCotactsnew("1001", "SBT").get(10));
        assertEquals(List.of("Regn. Number : 1001", "Student Name : Aarav Sharma", "Father Name : Rajesh Sharma",
                "Mother Name : Meena Sharma", "Gender : Male", "Class : V", "Section : A",
                "Date of Birth : 14-08-2016", "Contact No. 1 : 9845012345", "Contact No. 2 : 9845067890",
                "Address : 45 Park Street, Indiranagar"), rows(list));

        await(() -> hasPicture(p, R.id.imageView) && hasPicture(p, R.id.imageView1) && hasPicture(p, R.id.imageView2));
        // The father's and mother's photos are requested as the regno followed by "f.jpg" and
        // "m.jpg".
        assertFalse(server.received("1001f.jpg").isEmpty());
        assertFalse(server.received("1001m.jpg").isEmpty());

        // alaram is the next 14 August at 08:00; on the day itself after 08:00 it has passed and
        // no alarm is set.
        LocalDate birthday = LocalDate.now().withMonth(8).withDayOfMonth(14);
        // If today is 20 September, 14 August has passed, so the expected alarm is 14 August next
        // year at 08:00. On 14 August itself the date is not before today, so 08:00 today is kept.
        // When that time is already past, no alarm is expected.
        LocalDateTime next = (birthday.isBefore(LocalDate.now()) ? birthday.plusYears(1) : birthday).atTime(8, 0);
        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(next.isAfter(LocalDateTime.now()) ? next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() : null,
                alarm == null ? null : alarm.triggerAtTime);
        if (alarm != null) assertEquals("Happy Birthday", shadowOf(alarm.operation).getSavedIntent().getStringExtra("name"));

        // The chart URL is built from the branch code, url_name and the regno.
        assertEquals("https://SBT." + QuickstartPreferences.url_name + "app_graph_health.php?regno=1001",
                shadowOf((WebView) p.findViewById(R.id.hchart)).getLastLoadedUrl());
    }

    @Test
    public void aStudentWithoutABirthDateGetsTheProfileAndNoAlarm() throws Exception {
        // IVYCREST's student 3001 has no birth date in the reply, so the list must still fill and
        // no alarm may be set.
        signedIn("IVYCREST", "3001", "ivy3001"); // the server sends an empty alaram

        ListView list = openFromNextpage().findViewById(R.id.pro_list);
        await(() -> list.getAdapter() != null);
        assertEquals("Student Name : Tara Menon", rows(list).get(1));
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void aStudentTheServerDoesNotKnowGetsNo() {
        // Only UNAME and SCODE are put into the preferences, so the stored student is one the
        // server does not have.
        prefs().edit().putString("UNAME", "9999").putString("SCODE", "SBT").apply();

        profile p = openFromNextpage();
        assertEquals("Username and password doesn't match", awaitToast());
        assertEquals("9999", last(server.received("app_get_profile.php")).get("rno"));
        // After the failure reply, the list gets no adapter, the chart loads nothing and no alarm
        // is set.
        assertNull(((ListView) p.findViewById(R.id.pro_list)).getAdapter());
        assertNull(shadowOf((WebView) p.findViewById(R.id.hchart)).getLastLoadedUrl());
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }
}
