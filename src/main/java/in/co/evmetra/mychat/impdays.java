/*
 * Shows the school's important days as a list built from one server reply. onCreate reads the
 * school code, creates the receiver, starts a SigninActivity task that posts "op=A" to the
 * calendar script, and shows a progress dialog. The receiver runs only while the screen is
 * resumed. It turns mysign.webresult into rows of the results field and then creates a fresh
 * calAdapter and ListView binding. The "NO" and "Error" replies fill the list with three message
 * rows instead of data, and "Nonet" only shows a toast.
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

public class impdays extends BaseActivity {
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiver;

    private Navigation_menu nmenu;

    private SigninActivity mysign;
    String s_code;

    /**
     * Rows handed to calAdapter; each complete record adds three entries, a name or range line, a
     * second line, and ddate. The list is appended to and never cleared.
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
        setContentView(R.layout.activity_holiday);

        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences mpref;
        mpref = PreferenceManager.getDefaultSharedPreferences(this);
        s_code=mpref.getString("SCODE", "");


        // Created before mysign is assigned, but it only runs once onResume registers it, after
        // onCreate has finished.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (mysign.webresult.equals("Nonet")){
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
                } else
                if (!mysign.webresult.equals("Error")) {
                    if (!mysign.webresult.equals("NO")) {
                        try {
                            JSONObject json = new JSONObject(mysign.webresult);
                            // This local array shadows the field, which is why the rows are added
                            // through impdays.this.results.
                            JSONArray results = json.getJSONArray("result");
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject item = results.getJSONObject(i);
                                // A one-day entry has equal dname1 and dname and gets a blank
                                // second line; otherwise "From : X" and an indented "Upto : Y"
                                // keep every record at three rows.
                                if (item.getString("dname1").equals(item.getString("dname"))) {
                                    impdays.this.results.add(item.getString("dname1"));
                                    impdays.this.results.add(" ");
                                }else{
                                    impdays.this.results.add("From : " +item.getString("dname1"));
                                    impdays.this.results.add("           Upto : " +item.getString("dname"));
                                }
                                impdays.this.results.add(item.getString("ddate"));
                            }

                        } catch (JSONException e) {
                            // A malformed reply stops the loop; rows added before it stay, and the
                            // list below is still built from them.
                            Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // For a "NO" reply the list shows three placeholder rows, keeping the
                        // three-row grouping.
                        impdays.this.results.add("Currently ");
                        impdays.this.results.add("No Data Available");
                        impdays.this.results.add("Please Try Again");
                    }
                } else {
                    impdays.this.results.add("Error ");
                    impdays.this.results.add("Connecting to Server");
                    impdays.this.results.add("Please Try Again");
                }

                // The list and adapter are bound for every reply that reaches this point; a
                // "Nonet" reply binds whatever rows the field already holds.
                final ListView lv1 = findViewById(R.id.holi_list);

                calAdapter aa= new calAdapter(context, impdays.this.results);

                lv1.setAdapter(aa);
                // Scrolls to the last row.
                lv1.setSelection(aa.getCount() - 1);

                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        Object o = lv1.getItemAtPosition(position);

                    }
                });
            }
        };


        String procid = "";
        try {
            // The body is always the single pair "op=A"; procid stays empty only if encoding
            // throws.
            String data2 = URLEncoder.encode("op", "UTF-8") + "="
                    + URLEncoder.encode("A", "UTF-8");
            procid = data2;
        } catch (Exception e) {
        }
        // The school code is the first host label of the request URL, followed by url_name and the
        // script name.
        mysign = new SigninActivity(this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "get_calander.php", procid);
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
        progressDialog = new ProgressDialog(impdays.this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        // Shown after the task starts and dismissed by the receiver when the reply is read.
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
