/*
 * Checks alarm handling. fire passes an intent straight to AlarmReceiver and returns the single
 * notification it added, found by comparing NotificationManager's list before and after. The boot
 * test stores one past and one future PTM alarm in DBPtm, sends BOOT_COMPLETED, checks that only
 * the future one is scheduled, then fires its saved intent and checks the title, text, tap target
 * and channel sound. The birthday test checks its own title, large picture and sound.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

/** The alarms going off (AlarmReceiver) and the boot setting the PTM alarms again (BootReceiver). */
public class AlarmsTest extends AppTest {

    /** The alarm goes off: its broadcast reaches AlarmReceiver, which posts one notification. */
    Notification fire(Intent alarm) {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        List<Notification> before = shadowOf(nm).getAllNotifications();
        new AlarmReceiver().onReceive(app, alarm);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Removing the earlier notifications leaves only new ones, so a notification posted
        // earlier in the same test does not count; exactly one must be new.
        posted.removeAll(before);
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    static String extra(Notification n, String key) {
        // Extras hold CharSequence values, so they are turned into String to compare with
        // literals.
        return n.extras.getCharSequence(key).toString();
    }

    Uri channelSound(Notification n) {
        // The sound is read from the notification's channel, because the channel, not the
        // notification, carries it.
        return app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()).getSound();
    }

    @Test
    public void bootSetsTheFuturePtmAlarmsAgainAndThePtmNotificationIsPostedWithItsOwnSound() {
        // 86,400,000 ms is one day, keeping this alarm in the future at boot; the other row is a
        // minute past and must be skipped.
        long at = System.currentTimeMillis() + 86_400_000L;
        DBPtm ptm = new DBPtm(app);
        ptm.insert_alarm(String.valueOf(System.currentTimeMillis() - 60_000L), "PTM Reminder\nFor V A", "SBT", "Greenfield Public School");
        ptm.insert_alarm(String.valueOf(at), "PTM Reminder\nFor V A", "SBT", "Greenfield Public School");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to BootReceiver before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at, alarm.triggerAtTime);
        // Posting a birthday notification first means the PTM notification must not end up with
        // the birthday's channel sound.
        fire(new Intent(app, AlarmReceiver.class).putExtra("name", "Happy Birthday")); // a birthday rang first
        // The PendingIntent's saved intent is what the alarm would deliver when it rings.
        Notification n = fire(shadowOf(alarm.operation).getSavedIntent());
        assertEquals("Today is The PTM in School", extra(n, Notification.EXTRA_TITLE));
        assertEquals("PTM Reminder\nFor V A\nGreenfield Public School", extra(n, Notification.EXTRA_TEXT));
        assertEquals(Push_Notc.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("android.resource://in.co.evmetra.mychat/" + R.raw.ptm, channelSound(n).toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void birthdayAlarmPostsTheBirthdayNotification() {
        Notification n = fire(new Intent(app, AlarmReceiver.class).putExtra("name", "Happy Birthday"));

        assertEquals("Happy Birthday to Dear Student", extra(n, Notification.EXTRA_TITLE));
        assertEquals("Happy Birthday", extra(n, Notification.EXTRA_TEXT));
        assertNotNull(n.getLargeIcon()); // the snoti picture decodes
        assertEquals("android.resource://in.co.evmetra.mychat/" + R.raw.birthday, channelSound(n).toString());
    }
}
