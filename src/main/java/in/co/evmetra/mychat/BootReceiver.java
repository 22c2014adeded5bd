/*
 * Re-registers stored reminders with AlarmManager after boot, because alarms do not survive a
 * restart. scheduleAlarms reads every DBPtm row as a flat list and sets a one-shot wake-up alarm
 * to AlarmReceiver for each time still in the future.
 */
package in.co.evmetra.mychat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reschedule alarms when device boots
        scheduleAlarms(context);
    }

    static void scheduleAlarms(Context context) {
        DBPtm mDB = new DBPtm(context);
        ArrayList allAlarms = mDB.getAll_alarms();
        int numRows = mDB.numberOfRows();
        
        AlarmManager m = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each alarm occupies four consecutive entries
        int idx = 0;
        
        for (int i = 0; i < numRows; i++) {
            // Entry idx holds the trigger time as epoch milliseconds in string form. Past times
            // are skipped, but idx still advances by 4.
            Long time_ = Long.parseLong((String) allAlarms.get(idx));
            if (time_ > System.currentTimeMillis()) {
                Intent myIntent = new Intent(context, AlarmReceiver.class);
                myIntent.putExtra("name", allAlarms.get(idx + 1) + "\n" + allAlarms.get(idx + 3));
                // Using the row index as the request code keeps each alarm's PendingIntent
                // distinct; with a shared code, the alarms would collapse into one.
                PendingIntent sender = PendingIntent.getBroadcast(context, i, myIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                
                m.set(AlarmManager.RTC_WAKEUP, time_, sender);
            }
            idx = idx + 4;
        }
    }
}
