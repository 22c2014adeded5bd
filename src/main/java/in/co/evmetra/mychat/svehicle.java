/*
 * Shows the driver, conductor and vehicle assigned to the signed-in user. onCreate posts the
 * registration number to the school's get_vehicle.php through a SigninActivity task, adds the
 * school name to the title and shows a progress dialog. The receiver is registered between
 * onResume and onPause. It dismisses the dialog, turns mysign.webresult into rows and binds them
 * to a calAdapter_new list.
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

public class svehicle extends BaseActivity {
    
    /**
     * Set in onCreate, before the receiver or onResume reads its result or status.
     */
    private SigninActivity mysign;
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiver;
    /**
     * Appended to by every run of the receiver, three rows per record or status message.
     */
    private ArrayList<String> results = new ArrayList<String>();
    String s_code;
    private Navigation_menu nmenu;



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A true result from nmenu.t ends handling, so Home is reached only for items it declines.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday);

        View rootView = getWindow().getDecorView().getRootView();
        nmenu=new Navigation_menu(svehicle.this,rootView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dismissal also stops onResume from replaying this same reply.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // "Nonet" adds no rows, but the list is still rebound below.
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Details !", Toast.LENGTH_SHORT).show();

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
                        // A JSON error is reported, leaving whatever rows were already added
                        // before the failing record.
                        JSONObject menu_result = new JSONObject(mysign.webresult);

                        JSONArray menu = menu_result.getJSONArray("result");

                        for (int i = 0; i < menu.length(); i++) {
                            JSONObject jsonObject = menu.getJSONObject(i);
                            // Each record adds three rows, driver, conductor, then vehicle, and
                            // needs all of dname, dno, cname, cno, vname and vno.
                            results.add("Driver Name            : "+jsonObject.getString("dname")+"\n" +
                                    "Driver Contact No. : "+jsonObject.getString("dno"));

                            results.add("\n\nConductor Name            : "+jsonObject.getString("cname")+"\n" +
                                    "Conductor Contact No. : "+jsonObject.getString("cno"));

                            results.add("Vehicle  : "+jsonObject.getString("vname")+"\n\n" +
                                    "Vehicle Number : "+jsonObject.getString("vno"));


                        }

                    } catch (JSONException e) {
                        Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                    }
                }

                final ListView listView = findViewById(R.id.holi_list);
                // A fresh adapter is built over the whole accumulated results list on every run.
                final calAdapter_new adapter = new calAdapter_new(context, results);
                listView.setAdapter(adapter);
                // Scrolls to the last row; an empty list passes -1.
                listView.setSelection(adapter.getCount() - 1);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        Object o = listView.getItemAtPosition(position);
                    }
                });

            }
        };

        SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Unset keys read as empty strings; an empty SNAME still appends " ()" to the title.
        String username = getPrefs.getString("UNAME", "");
        String sname = getPrefs.getString("SNAME", "");
        s_code = getPrefs.getString("SCODE", "");
        String post_data = "";

        this.setTitle(this.getTitle()+" ("+sname+")");

        try {
            // Form-encodes the body, e.g. UNAME "ab 12" gives "regno=ab+12"; on an encoding
            // exception post_data stays empty.
            post_data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
        } catch (Exception e) {
        }

         // The school code is the first host label, followed by QuickstartPreferences.url_name and
         // get_vehicle.php.
         mysign = new SigninActivity(this,1,"https://" + s_code + "." + QuickstartPreferences.url_name+"get_vehicle.php" , post_data);
        // The thread-pool executor keeps this task from queuing behind other AsyncTasks.
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");

        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();


    }

    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT")
        );
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            // onReceive ignores its intent, so an empty one is enough.
            receiver.onReceive(this, new Intent());
        }
    }
    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Broadcasts sent after this point are missed; onResume catches up through the task
        // status.
        super.onPause();
    }
}
