/*
 * Shows the subjects assigned to the signed-in user's class and section, and a timetable link when
 * one is given. onCreate builds a broadcast receiver and reads the user and school codes from
 * default shared preferences. It then starts a SigninActivity task that posts the registration
 * number to the school's get_subject.php, and shows a progress dialog. The receiver is registered
 * only between onResume and onPause. It dismisses the dialog, turns mysign.webresult into rows in
 * results and binds them to the list through calAdapter.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ssubject extends BaseActivity {
    /**
     * Takes the timetable text; it keeps the layout's own text when no record has a non-empty
     * timetable.
     */
    TextView tt;
    /**
     * The request task, created in onCreate; the receiver reads its webresult and onResume reads
     * its status, so it must exist before either runs.
     */
    private SigninActivity mysign;
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiver;
    /**
     * List rows, three per record or status message; every run of the receiver appends to this
     * same list.
     */
    private ArrayList<String> results = new ArrayList<String>();
    String s_code;
    /**
     * Built in onCreate from the window's root view and offered every menu item first.
     */
    private Navigation_menu nmenu;



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A true result from nmenu.t ends handling here, so the Home case below only sees items it
        // declines.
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
        setContentView(R.layout.activity_subject);

        tt = findViewById(R.id.timetable);

        View rootView = getWindow().getDecorView().getRootView();
        nmenu=new Navigation_menu(ssubject.this,rootView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before onResume registers it; it ignores the intent and reads only
        // mysign.webresult, which lets onResume call it with an empty Intent.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dismissing first also marks the reply as handled, because onResume tests
                // isShowing before replaying it.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // The three sentinel strings are checked before any JSON parsing; "Nonet" adds no
                // rows, so the list below is rebound with whatever results already held.
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Details !", Toast.LENGTH_SHORT).show();

                } else if (mysign.webresult.equals("Error")) {

                    // Each status branch adds three rows, the same count a parsed record adds.
                    results.add("Error");
                    results.add(" Connecting to Server");
                    results.add("Please Try Again");
                } else if (mysign.webresult.equals("NO")) {
                    results.add("Currently ");
                    results.add(" No Data Available");
                    results.add("Please Try Again");

                } else {
                    try {
                        // Every record needs cls, sect, timetable and sub1 through sub10; a
                        // missing key throws JSONException, which stops the loop but keeps rows
                        // from earlier records.
                        JSONObject menu_result = new JSONObject(mysign.webresult);

                        JSONArray menu = menu_result.getJSONArray("result");

                        for (int i = 0; i < menu.length(); i++) {
                            JSONObject jsonObject = menu.getJSONObject(i);


                            // Non-empty subjects become tab-indented lines: sub1 "Math", sub2 "",
                            // sub3 "Art" and the rest empty give "\tMath\n\tArt\n"; if all are
                            // empty the row is empty.
                            String all_subject = "";
                            if(!jsonObject.getString("sub1").isEmpty()){
                                all_subject +="\t"+jsonObject.getString("sub1")+"\n";
                            }
                            if(!jsonObject.getString("sub2").isEmpty()){
                                all_subject +="\t"+jsonObject.getString("sub2")+"\n";
                            }
                            if(!jsonObject.getString("sub3").isEmpty()){
                                all_subject +="\t"+jsonObject.getString("sub3")+"\n";
                            }
                            if(!jsonObject.getString("sub4").isEmpty()){
                                all_subject +="\t"+jsonObject.getString("sub4")+"\n";
                            }
                            if(!jsonObject.getString("sub5").isEmpty()){
                                all_subject +="\t"+jsonObject.getString("sub5")+"\n";
                            }
                            if(!jsonObject.getString("sub6").isEmpty()){
                                all_subject +="\t"+jsonObject.getString("sub6")+"\n";
                            }
                            if(!jsonObject.getString("sub7").isEmpty()){
                                all_subject +="\t"+jsonObject.getString("sub7")+"\n";
                            }
                            if(!jsonObject.getString("sub8").isEmpty()){
                                all_subject +="\t"+jsonObject.getString("sub8")+"\n";
                            }
                            if(!jsonObject.getString("sub9").isEmpty()){
                                all_subject +="\t"+jsonObject.getString("sub9")+"\n";
                            }
                            if(!jsonObject.getString("sub10").isEmpty()){
                                all_subject +="\t"+jsonObject.getString("sub10")+"\n";
                            }
                            // Rows go in as header, subject lines, then label.
                            results.add("\nFor Class : "+jsonObject.getString("cls")+" - "+jsonObject.getString("sect")+"\n\n");
                            results.add(all_subject);
                            results.add("Applicable Subjects");
                            // Each record with a timetable overwrites the text, so the last such
                            // record wins.
                            if(!jsonObject.getString("timetable").isEmpty()){
                                tt.setText("For Time Table Click Here \n"+jsonObject.getString("timetable"));
                            }


                        }

                    } catch (JSONException e) {
                        Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                    }
                }

                final ListView listView = findViewById(R.id.holi_list);
                final calAdapter adapter = new calAdapter(context, results);
                listView.setAdapter(adapter);
                // Scrolls to the last row; with no rows this passes -1.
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
        String username = getPrefs.getString("UNAME", "");
        String sname = getPrefs.getString("SNAME", "");
        s_code = getPrefs.getString("SCODE", "");
        String post_data = "";

        // Appends the school name, e.g. title "Subjects" with SNAME "ABC" becomes "Subjects
        // (ABC)".
        this.setTitle(this.getTitle()+" ("+sname+")");

        try {
            // Form-encodes the body, e.g. UNAME "ab 12" gives "regno=ab+12"; if encoding throws,
            // post_data stays empty.
            post_data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
        } catch (Exception e) {
        }

         mysign = new SigninActivity(this,1,"https://" + s_code + "." + QuickstartPreferences.url_name+"get_subject.php" , post_data);
        // The thread-pool executor lets this task run without queuing behind other AsyncTasks on
        // the default serial executor.
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");

        // The dialog's showing state is what onResume and the receiver use to tell whether the
        // reply still needs handling.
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
            receiver.onReceive(this, new Intent());
        }
    }
    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Unregistering here means broadcasts sent while paused are dropped; onResume makes up for
        // that by checking the task status.
        super.onPause();
    }
}
