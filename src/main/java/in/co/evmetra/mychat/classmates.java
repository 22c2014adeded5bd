/*
 * Fetches the user's classmates from the school's server and shows them with classMateAdapter.
 * onCreate sends one request through SigninActivity. The broadcast receiver reads
 * mysign.webresult, appends three strings per classmate to results, and then builds the list's
 * adapter. The receiver is registered only while resumed, and onResume replays a reply that
 * finished while paused, detected by the progress dialog still showing.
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

public class classmates extends BaseActivity {
    private Navigation_menu nmenu;
    private String uname, s_code;
    private SigninActivity mysign;
    /**
     * Flat list that classMateAdapter reads in triples: name, a two-line father and birthday text,
     * and photo path.
     */
    private ArrayList<String> results = new ArrayList<>();
    private BroadcastReceiver receiver;
    private ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation toggle handles its own taps before the home button case is checked.
        if (nmenu.t.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list);
        View decorView = getWindow().getDecorView();
        View rootView = decorView.getRootView();
        nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);        
        uname = preferences.getString("UNAME", "");
        s_code = preferences.getString("SCODE", "");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The dialog closes before any outcome is reported.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // webresult is matched against the markers "Nonet", "Error" and "NO" before it is
                // parsed as JSON with a result array.
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
                }
                else if (!mysign.webresult.equals("Error")) {
                    if (!mysign.webresult.equals("NO")) {
                        try {
                            JSONObject topObject = new JSONObject(mysign.webresult);
                            JSONArray cjarray = topObject.getJSONArray("result");
                            for (int i = 0; i < cjarray.length(); i++) {
                                JSONObject cObject = cjarray.getJSONObject(i);
                                // The three adds per classmate keep the order classMateAdapter
                                // reads, entries 3n, 3n+1 and 3n+2.
                                results.add(cObject.getString("name"));
                                // For example, fname X and sdob Y give "Father : X\nBirth Day :
                                // Y", which is shown as two lines.
                                results.add("Father : "+cObject.getString("fname")+"\nBirth Day : "+cObject.getString("sdob"));
                                results.add(cObject.getString("photop"));
                            }
                        } catch (JSONException e) {
                            // Classmates added before a malformed entry remain in results and are
                            // still shown.
                            Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else Toast.makeText(context, "No Data Available !", Toast.LENGTH_SHORT).show();
                }
                else Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                // The adapter is created for every outcome, so a failed fetch leaves an empty list
                // alongside its toast.
                final ListView lv1 = findViewById(R.id.matelist);
                classMateAdapter whatever = new classMateAdapter(context, results);
                lv1.setAdapter(whatever);
                // Selects the last row, with a position one below the row count.
                lv1.setSelection(whatever.getCount() - 1);
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        lv1.getItemAtPosition(position);
                    }
                });
            }
        };     
        String data = "";
        try {
            // Only regno, the stored user name, is sent.
            data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
        } catch (Exception e) {
        }
        // The host is the school code followed by QuickstartPreferences.url_name, and then the
        // script name.
        String wurl = "https://" + s_code + "." + QuickstartPreferences.url_name + "class_mate.php";
        int reqType = 1;
        mysign = new SigninActivity(this, reqType, wurl, data);
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
        // onResume uses this dialog, while it is still showing, as the sign that the reply has not
        // been read yet.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            receiver.onReceive(this, new Intent());
        }
    }

    @Override
    protected void onPause() {
        // While the receiver is unregistered, a finished reply waits for the replay in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
