/*
 * Turns an alarm broadcast into a high-priority notification. The intent's "name" extra selects
 * one of two fixed sound, title and channel sets: exactly "Happy Birthday" picks the birthday set,
 * and any other text picks the PTM set. A channel is created on every receive, then a notification
 * on it shows the extra as its text and opens Push_Notc when tapped. Alarms scheduled by
 * BootReceiver join two entries with a newline, so they never equal "Happy Birthday" and always
 * take the PTM branch.
 */
package in.co.evmetra.mychat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
    Notification myNotification ;
    NotificationManager notificationManager;
    private static final int MY_NOTIFICATION_ID=1;
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {
        // args is both the branch selector and the notification's visible body text.
        String args=intent.getStringExtra("name");
        String title;
        String tickerText;

        Intent pushintent= new Intent(context,Push_Notc.class);
        pushintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with the same target intent gives every notification one shared
        // PendingIntent. FLAG_IMMUTABLE stops anyone holding it from changing the wrapped intent.
        PendingIntent pI= PendingIntent.getActivity(context,0,pushintent,PendingIntent.FLAG_IMMUTABLE);

        Uri soundUri2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if(args.equals("Happy Birthday")) {
            tickerText="Happy Birthday";
            soundUri2 = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.birthday);
            title="Happy Birthday to Dear Student" ;
        }
        else
        {
            soundUri2= Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ptm);
            title = "Today is The PTM in School";
            tickerText="PTM Reminder";
        }
        notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The sound, lights and vibration are fixed when a channel is first created, so each
        // sound has its own channel: birthday and PTM.
        String CHANNELID =args.equals("Happy Birthday") ? "my_channel_02" : "my_channel_03";
        CharSequence channelname=CHANNELID;
        int imortance=NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel notificationChannel=new NotificationChannel(CHANNELID,channelname,imortance);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        // The pattern alternates off and on durations in milliseconds: a 100 ms delay, then a 200
        // ms buzz, then 300 ms of pause, and so on.
        notificationChannel.setVibrationPattern(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationChannel.setShowBadge(false);
         AudioAttributes att = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                .build();
        notificationChannel.setSound(soundUri2, att);
        notificationManager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder builder=new NotificationCompat.Builder(context,CHANNELID)
                .setContentTitle(title)
                .setContentText(args)
                .setTicker(tickerText)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pI)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.snoti))
                .setSound(soundUri2);

        myNotification=builder.build();
        // Using the current time cast to int as the ID gives each alarm its own notification
        // instead of replacing the previous one. Two posts in the same millisecond would share an
        // ID.
        notificationManager.notify((int) System.currentTimeMillis(), myNotification);
    }
}
