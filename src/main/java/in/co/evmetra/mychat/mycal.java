/*
 * Shows a student's attendance on a month calendar. onCreate creates a receiver, starts a
 * SigninActivity task posting the registration number to the absence script, and shows a progress
 * dialog. The receiver runs only while the screen is resumed. It parses the JSON reply into one
 * set of absent dates and one set of holiday dates, saves the "adate" value to shared preferences
 * as "stdob", and passes all three to CalendarView.updateCalendar. The "Nonet", "NO" and "Error"
 * replies only show a toast and leave the calendar unset.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class mycal extends BaseActivity {
    /**
     * Bound inside the receiver, not in onCreate, so it stays null until a data reply arrives.
     */
    private CalendarView cv;
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiver;

    private Navigation_menu nmenu;

    private SigninActivity mysign;



    String s_code;


    /**
     * Never read in this class; the receiver's JSON arrays are local.
     */
    private ArrayList<String> results = new ArrayList<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu events go first to nmenu.t; only when it does not consume them does the home arrow
        // finish this screen.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item); //in case there are other buttons that you didn't override
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycal);

        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // mysign is assigned later in this method; the receiver is only registered in onResume, so
        // the handler never runs before that assignment.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // events collects absent days and events2 collects holidays; both are rebuilt on
                // every reply, so the calendar reflects only the latest one.
                HashSet<Date> events,events2;
                events = new HashSet<>();
                events2 = new HashSet<>();

                // Both "abs" and "hname" values must match this day-month-year pattern, or parse
                // throws and the catch below runs.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                String stdob="";

                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (mysign.webresult.equals("Nonet")){
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Attendance Data !", Toast.LENGTH_SHORT).show();
                } else
                if (!mysign.webresult.equals("Error")) {
                    if (!mysign.webresult.equals("NO")) {
                        try {
                            JSONObject json = new JSONObject(mysign.webresult);
                            JSONArray results = json.getJSONArray("absent");
                            JSONArray results2 = json.getJSONArray("holiday");

                            // Saved to preferences under "stdob" and also passed to the calendar;
                            // if parsing fails before this line, stdob stays the empty string.
                            stdob=json.getString("adate");
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putString("stdob", stdob)
                                    .apply();

                            for (int i = 0; i < results.length(); i++) {
                                JSONObject item = results.getJSONObject(i);
                                Date date = formatter.parse(item.getString("abs"));
                                events.add(date);
                            }

                            for (int i = 0; i < results2.length(); i++) {
                                JSONObject item = results2.getJSONObject(i);
                                Date date2 = formatter.parse(item.getString("hname"));
                                events2.add(date2);
                            }

                        } catch (Exception e) {
                            // This catch covers JSON and date parse failures; the calendar below
                            // is still updated with whatever dates were collected before the
                            // failure.
                            Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                        }

                        cv = findViewById(R.id.calendar_view);
                        // Absences are passed first and holidays second, followed by the adate
                        // string.
                        cv.updateCalendar(events,events2,stdob);

                        cv.setEventHandler(new CalendarView.EventHandler() {
                            @Override
                            public void onDayLongPress(Date date) {
                                // Long-pressing a day shows that date in the device's default date
                                // format.
                                DateFormat df = SimpleDateFormat.getDateInstance();
                                Toast.makeText(mycal.this, df.format(date), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // For a "NO" reply the calendar is not updated, and only this long toast
                        // appears.
                        Toast.makeText(context, "Currently No Data Available !",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "Error Connecting Server !",Toast.LENGTH_LONG).show();
                }
            }
        };

        SharedPreferences mpref;
        mpref = PreferenceManager.getDefaultSharedPreferences(this);
        String uname = mpref.getString("UNAME", "");
        String sname = mpref.getString("SNAME", "");
        // s_code is read after the receiver is created; it is only needed to build the request URL
        // below.
        s_code=mpref.getString("SCODE", "");
        setTitle(getTitle() + " (" + sname + ")");

        String procid = "";
        try {
            String data2 = URLEncoder.encode("regno", "UTF-8") + "="
                    + URLEncoder.encode(uname, "UTF-8");

            procid = data2;
        } catch (Exception e) {
        }
        // The school code is the first host label of the request URL.
        mysign = new SigninActivity(this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "get_absent.php", procid);
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
        progressDialog = new ProgressDialog(mycal.this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            // An empty Intent is enough because the handler reads only mysign.webresult.
            receiver.onReceive(this, new Intent());
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so replies are not handled while paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
