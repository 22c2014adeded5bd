/*
 * Receives Firebase push messages and routes them by the "mtype" data field. Token refreshes are
 * stored in the default shared preferences. An "R" message removes a user record through DBHelper.
 * Every other type is saved as a notice through Noti_save. A "P" message whose time is in the
 * future also gets a stored reminder and an RTC wake-up alarm aimed at AlarmReceiver. A
 * notification is then posted. sendNotification also records the school code under "SCODE" and
 * chooses which screen a tap opens. For "V" messages it plays audio from a URL after a delay.
 */
package in.co.evmetra.mychat;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MyGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onNewToken(@NonNull String s) {

        // The token is saved under QuickstartPreferences.PUSH_TOKEN for later reads. apply()
        // writes to disk asynchronously.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.edit().putString(QuickstartPreferences.PUSH_TOKEN, s).apply();

        Log.d("FCM TOKEN", s);
        System.out.println("FCM Token : " + s);
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {

        // The data payload is copied into a Bundle so the rest of the code reads it with
        // getString. Keys absent from the payload read as null.
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }

        // Every payload is expected to carry mtype, because its value is dereferenced directly
        // here and again in sendNotification.
        if (data.getString("mtype").equals("R")) {
            DBHelper dbh = new DBHelper(this);
            dbh.removeuser(data.getString("message"),
                    data.getString("scode"));
        } else {
            Noti_save nsv = new Noti_save(this);
            // The stored text appends class and section, e.g. message "Exam", sclass "5", ssection
            // "A" gives "Exam\nFor 5 A".
            nsv.insertnotice(data.getString("message") + "\nFor " + data.getString("sclass") + " " + data.getString("ssection"),
                    data.getString("title"),
                    data.getString("subtitle"),
                    data.getString("tickerText"),
                    data.getString("scode"));
            if (data.getString("mtype").equals("P")) {
                // The time field is in epoch milliseconds, to match currentTimeMillis. A past time
                // skips both the stored reminder and the alarm, but the notice above is already
                // saved and the notification is still posted.
                long settime = Long.parseLong(data.getString("time"));
                if (settime>System.currentTimeMillis()) {
                    // The request code is the current millisecond count cast to int. Each alarm
                    // therefore gets its own PendingIntent, and a newer reminder does not replace
                    // an earlier one that is still pending.
                    int val = (int) System.currentTimeMillis();
                    new DBPtm(this).insert_alarm(
                            data.getString("time"),
                            "PTM Reminder" + "\nFor " + data.getString("sclass") + " " + data.getString("ssection"),
                            data.getString("scode"),
                            data.getString("schoolname"));
                    String sterm = "PTM Reminder" + "\nFor " + data.getString("sclass") + " " + data.getString("ssection") + "\nRegards, " + data.getString("schoolname");
                    Intent myIntent = new Intent(getBaseContext(), AlarmReceiver.class);
                    myIntent.putExtra("name", sterm);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, val, myIntent, PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP reads settime as wall-clock time and wakes the device when it
                    // fires.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, settime, pendingIntent);
                }
            }
            sendNotification(data);
        }
    }

    private void sendNotification(Bundle data) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Push_Notc lists notices for the SCODE in preferences, so the screen this notification
        // opens shows notices of this message's school.
        pref.edit().putString("SCODE", data.getString("scode")).apply();
        Intent intent;
        // "L" messages open live_class; every other type opens Push_Notc.
        if (data.getString("mtype").equals("L"))
            intent = new Intent(this, live_class.class);
        else
            intent = new Intent(this, Push_Notc.class);

        // With CLEAR_TOP, if the target activity is already in the task, the activities above it
        // are closed rather than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Request code 0 and an intent without extras mean all notifications for the same target
        // share one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title prefix depends on the type. A type outside these six leaves the title as the
        // empty string.
        String nt = "";
        if (data.getString("mtype").equals("N"))
            nt = "School Notice " + data.getString("message");
        else if (data.getString("mtype").equals("H"))
            nt = "School Homework " + data.getString("message");
        else if (data.getString("mtype").equals("C"))
            nt = "School Circular " + data.getString("message");
        else if (data.getString("mtype").equals("P"))
            nt = "School PTM Notice " + data.getString("message");
        else if (data.getString("mtype").equals("V"))
            nt = "School Voice Notice " + data.getString("message");
        else if (data.getString("mtype").equals("L"))
            nt = "LIVE CLASS " + data.getString("message");

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "my_channel_01";
        // Creating a channel whose id already exists does not reset the user's settings for it, so
        // running this on every message is harmless.
        NotificationChannel ntfc = new NotificationChannel(channelId, "my_channel", NotificationManager.IMPORTANCE_HIGH);

        ntfc.enableLights(true);
        ntfc.setLightColor(Color.RED);
        ntfc.enableVibration(true);
        ntfc.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        ntfc.setShowBadge(false);
        mNotificationManager.createNotificationChannel(ntfc);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.small)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.snoti))
                .setContentTitle(nt)
                .setContentText(data.getString("tickerText"))
                .setTicker(data.getString("tickerText"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // The id comes from the current milliseconds, so each notification gets its own slot
        // instead of replacing the previous one.
        mNotificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());

        if (data.getString("mtype").equals("V")) {
            // The audio URL is the "webpath" base with the "subtitle" value appended.
            final String url= data.getString("webpath") + data.getString("subtitle");
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                public void run() {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.prepare();
                        mediaPlayer.setVolume(1f, 1f);
                        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                        mediaPlayer.start();
                    } catch (Exception e) {
                        mediaPlayer.release();
                    }
                    timer.cancel();
                }
            };
            // Playback starts one second later on a Timer thread, which ends after it; prepare()
            // blocks there rather than on the caller, failures are swallowed, and the player is
            // released when done or failed.
            timer.schedule(timerTask, 1000);
        }

    }
}
