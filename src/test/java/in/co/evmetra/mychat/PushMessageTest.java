/*
 * Delivers data payloads to MyGcmListenerService the way FCM starts it, then checks what the
 * service stores, schedules and posts. Messages go through fcm, which turns key/value pairs into
 * extras; deliver adds the common class V A fields for SBT and returns the single notification
 * posted. The tests cover notices of each type, PTM alarms, student removal and new tokens. title
 * and opens read the notification's title and the intent its tap would start.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Messages delivered to MyGcmListenerService as FCM delivers them. */
public class PushMessageTest extends AppTest {

    /** FCM starts the service with a MESSAGING_EVENT intent whose extras are the data payload. */
    void fcm(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // The arguments are read as key, value pairs. An odd count makes data[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        // startCommand passes the intent to the service as if FCM had delivered it.
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    /** Delivers a message for class V A of SBT and gives the one notification it posted. */
    Notification deliver(String mtype, String message, String... more) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Earlier notifications are cleared so the count below sees only this message's
        // notification.
        manager.cancelAll();
        String[] data = {"mtype", mtype, "message", message, "title", "10-12-2026", "subtitle", "", "tickerText", "Please read.",
                "sclass", "V", "ssection", "A", "scode", "SBT"};
        // The extra pairs are appended after the defaults. putExtra replaces a key that is already
        // set, so a later pair wins: for V, "subtitle" becomes "voice/1.mp3" instead of "".
        String[] all = Arrays.copyOf(data, data.length + more.length);
        System.arraycopy(more, 0, all, data.length, more.length);
        fcm(all);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted per delivered message.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    static Intent opens(Notification n) {
        // The content intent is a PendingIntent, and its shadow gives back the intent a tap would
        // start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void noticeIsStoredNotifiedAndListedWhenTapped() {
        Notification n = deliver("N", "Sports Day");

        // The notice is stored as heading, time, file and text, with "\nFor V A" added to the
        // heading.
        assertEquals(List.of("Sports Day\nFor V A", "10-12-2026", "", "Please read."), new Noti_save(app).getAllnotice("SBT"));
        assertEquals("School Notice Sports Day", title(n));
        assertEquals("Please read.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Push_Notc.class.getName(), opens(n).getComponent().getClassName());
        ListView list = open(opens(n), Push_Notc.class).findViewById(R.id.custom_list);
        assertEquals("Sports Day\nFor V A", list.getAdapter().getItem(0));
    }

    @Test
    public void eachTypeTitlesItsNotificationAndLiveClassOpensTheLiveClass() {
        Notification h = deliver("H", "Maths");
        Notification c = deliver("C", "Annual Day");
        Notification v = deliver("V", "Assembly", "subtitle", "voice/1.mp3", "webpath", "https://SBT.portal.example/");
        Notification l = deliver("L", "Science");

        assertEquals("School Homework Maths", title(h));
        assertEquals("School Circular Annual Day", title(c));
        assertEquals("School Voice Notice Assembly", title(v));
        assertEquals("LIVE CLASS Science", title(l));
        assertEquals(Push_Notc.class.getName(), opens(v).getComponent().getClassName());
        assertEquals(live_class.class.getName(), opens(l).getComponent().getClassName());
        // Each stored notice adds four strings, so 16 = 4 deliveries × 4 shows that all four
        // types, L included, were stored.
        assertEquals(16, new Noti_save(app).getAllnotice("SBT").size());
    }

    @Test
    public void ptmAtAFutureTimeIsStoredAndItsAlarmSetAPastOneIsNot() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // 86_400_000 ms is one day, so the PTM time is still in the future.
        long at = System.currentTimeMillis() + 86_400_000L;
        Notification n = deliver("P", "on 12-12-2026 at 10 am", "time", String.valueOf(at), "schoolname", "Greenfield Public School");

        assertEquals("School PTM Notice on 12-12-2026 at 10 am", title(n));
        // A PTM row holds the time, the reminder heading for the class, the branch and the school
        // name.
        assertEquals(List.of(String.valueOf(at), "PTM Reminder\nFor V A", "SBT", "Greenfield Public School"), new DBPtm(app).getAll_alarms());
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(at, alarm.triggerAtTime);
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fires.getComponent().getClassName());
        // The alarm's text is the reminder heading followed by the school's name.
        assertEquals("PTM Reminder\nFor V A\nRegards, Greenfield Public School", fires.getStringExtra("name"));

        // A time 60 000 ms in the past is neither stored nor scheduled, so there is still one row
        // and one alarm.
        deliver("P", "earlier", "time", String.valueOf(System.currentTimeMillis() - 60_000L), "schoolname", "Greenfield Public School");
        assertEquals(1, new DBPtm(app).numberOfRows());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void typeRRemovesTheStudentAndPostsNothing() throws Exception {
        signedIn("1001", "pass1001");
        fcm("mtype", "R", "message", "1001", "scode", "SBT");

        assertEquals(0, new DBHelper(app).search("1001", "SBT"));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertTrue(new Noti_save(app).getAllnotice("SBT").isEmpty());
    }

    @Test
    public void newTokenIsKeptAndRegisterTokenSendsIt() throws Exception {
        signedIn("1001", "pass1001");
        // A NEW_TOKEN intent carrying the token makes the service keep it for later sending.
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1001");
        Robolectric.buildService(MyGcmListenerService.class, token).create().startCommand(0, 1);

        // With the student's reg status still 0, opening the menu starts RegisterToken.
        Intent started = nextStarted(open(nextpage.class));
        assertEquals(RegisterToken.class.getName(), started.getComponent().getClassName());
        RegisterToken screen = open(started, RegisterToken.class);
        await(screen::isFinishing);
        List<Map<String, String>> sent = server.received("cloudtoken.php");
        assertEquals("1001", sent.get(sent.size() - 1).get("rno"));
        assertEquals("fcm-token-1001", sent.get(sent.size() - 1).get("gtoken"));
        // After the server accepts the token, the status becomes 1.
        assertEquals(1, new DBHelper(app).getregstatus("1001", "SBT"));
    }
}
