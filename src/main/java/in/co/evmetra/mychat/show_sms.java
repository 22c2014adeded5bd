/*
 * Fetches the signed-in student's SMS from the school's server and lists them. onCreate builds the
 * form body from the saved registration number, starts a SigninActivity request on the thread pool
 * and shows a progress dialog. The receiver is registered only between onResume and onPause, and
 * it treats a local CUSTOM_INTENT broadcast as the sign that mysign.webresult holds the reply. It
 * turns that reply into date and text entries and binds them to the list. onResume runs the
 * receiver itself when the request finished while the screen was paused and the dialog is still
 * up.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the SMS sent to the signed-in student, fetched from get_sms.php, as date / text pairs for
 * SMSListAdapter in the holi_list view.
 */
public class show_sms extends BaseActivity {
    private Navigation_menu nmenu;
    /**
     * Holds the request; the receiver reads its webresult text, so this field must be set before
     * the receiver can run.
     */
    private SigninActivity mysign;
    /**
     * Two strings per message: date, then text.
     */
    private ArrayList<String> results = new ArrayList<String>();
    private BroadcastReceiver receiver;
    private ProgressDialog progressDialog;
    String s_code;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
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
        nmenu = new Navigation_menu(show_sms.this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Entries are only ever appended to results and nothing clears them, so each run adds to
        // what earlier runs added before the adapter is rebuilt.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dismissing the dialog here also tells onResume that this reply has already been
                // read.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // "Nonet", "Error" and "NO" are status words, not JSON; the last two add one
                // message pair each.
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")) {
                    results.add("Error Connecting to Server");
                    results.add("Please Try Again");
                } else if (mysign.webresult.equals("NO")) {
                    results.add("Currently No Data Available");
                    results.add("Please Try Again");
                } else {
                    try {
                        // The reply is read as an object whose "result" array holds objects with
                        // "sdate" and "smessage". On a parse error, the pairs added before the
                        // failing element are kept and the list is still shown.
                        JSONObject json_data = new JSONObject(mysign.webresult);
                        JSONArray jArray = json_data.getJSONArray("result");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject e = jArray.getJSONObject(i);
                            results.add(e.getString("sdate"));
                            results.add(e.getString("smessage"));
                        }
                    } catch (JSONException e) {
                    }
                }
                ListView list = findViewById(R.id.holi_list);
                SMSListAdapter adapter = new SMSListAdapter(context, results);
                list.setAdapter(adapter);
                list.setSelection(adapter.getCount() - 1);
            }
        };

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String uname = pref.getString("UNAME", "");
        String sname = pref.getString("SNAME", "");
        s_code = pref.getString("SCODE", "");
        setTitle(getTitle() + " (" + sname + ")");
        String posData = "";
        try {
            // The form body is "regno=<encoded UNAME>".
            posData = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
        } catch (Exception e) {
        }
        mysign = new SigninActivity(this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "get_sms.php", posData);
        // The thread-pool executor lets this request run without waiting behind other AsyncTasks
        // on the default serial executor.
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
        // The dialog is created after the request starts but before onResume registers the
        // receiver, so the receiver never finds it unset.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts sent while no receiver is registered are lost, which is why the task's status
        // is checked below.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            receiver.onReceive(this, new Intent());
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
