/*
 * Fetches the holiday calendar in the background and shows it in a list. onCreate starts a
 * SigninActivity task that posts op=H to get_calander.php on the school host, and shows a progress
 * dialog. A receiver for a local broadcast action, registered only between onResume and onPause,
 * reads the task's webresult field, turns it into groups of three strings and hands them to
 * calAdapter. onResume also runs the receiver directly when the task finished while the dialog was
 * still up.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class holidays extends BaseActivity {
    private Navigation_menu nmenu;

    public boolean onOptionsItemSelected(MenuItem item) {
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    String s_code;
    private BroadcastReceiver receiver;
    private SigninActivity mysign;
    /**
     * Filled with three strings per holiday or status message, in the order they are passed to
     * calAdapter.
     */
    private ArrayList<String> results = new ArrayList<String>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_holiday);
        View decorView = getWindow().getDecorView();
        final View rootView = decorView.getRootView();
        nmenu = new Navigation_menu(holidays.this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        s_code = settings.getString("SCODE", "");

        // Fills the holiday list once the background request has finished
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The dialog is dismissed first, whatever the result turns out to be.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // webresult is matched against "Nonet", "Error" and "NO". The first only shows a
                // toast and adds nothing, the other two add a three-line message row, and anything
                // else is parsed as JSON.
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")) {
                    results.add("Error");
                    results.add(" Connecting to Server");
                    results.add("Please Try Again");
                } else if (mysign.webresult.equals("NO")) {
                    results.add("Currently ");
                    results.add(" No Data Available");
                    results.add("Please Try Again");
                } else {
                    try {
                        JSONObject obj = new JSONObject(mysign.webresult);
                        JSONArray jArray = obj.getJSONArray("result");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject e = jArray.getJSONObject(i);

                            // A single-day holiday, where dname1 equals dname, shows the name, a
                            // blank line and ddate. A range shows From and Upto lines: dname1 A
                            // and dname B give "From : A", an indented "Upto : B", then ddate.
                            if (e.getString("dname1").equals(e.getString("dname"))) {
                                results.add(e.getString("dname1"));
                                results.add(" ");
                                results.add(e.getString("ddate"));
                            } else {
                                results.add("From : " + e.getString("dname1"));
                                results.add("           Upto : " + e.getString("dname"));
                                results.add(e.getString("ddate"));

                            }

                        }
                    } catch (JSONException e) {
                        // A parse failure shows a toast but keeps the entries added before the bad
                        // element.
                        Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                    }
                }

                ListView list = findViewById(R.id.holi_list);
                calAdapter cadapter = new calAdapter(context, results);
                list.setAdapter(cadapter);
                // Scrolls to the last row.
                list.setSelection(cadapter.getCount() - 1);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                        Object o = list.getItemAtPosition(i);
                    }
                });

            }
        };

        String data_str = "";
        try {
            // The request body is the form-encoded pair op=H.
            data_str = URLEncoder.encode("op", "UTF-8") + "=" + URLEncoder.encode("H", "UTF-8");
        } catch (Exception ex) {
        }
        mysign = new SigninActivity(holidays.this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "get_calander.php", data_str);
        // Runs on the thread pool executor so it is not queued behind other AsyncTasks on the
        // serial executor.
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");

        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(holidays.this).registerReceiver(receiver,
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            // The receiver ignores the Intent, so an empty one is enough to make it read
            // mysign.webresult.
            receiver.onReceive(this, new Intent());
        }
    }

    @Override
    protected void onPause() {

        // Unregistered before super.onPause so no broadcasts are handled while paused; onResume
        // registers it again.
        LocalBroadcastManager.getInstance(holidays.this).unregisterReceiver(receiver);

        super.onPause();
    }
}
