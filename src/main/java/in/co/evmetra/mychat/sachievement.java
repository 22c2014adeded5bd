/*
 * Shows a list of achievement entries for the signed-in user, fetched from the school's server.
 * onCreate reads the user name, school name and school code from default shared preferences,
 * starts a SigninActivity task that posts regno to get_achi.php, and shows a progress dialog. The
 * receiver listens for the local action in.co.evmetra.mychat.CUSTOM_INTENT only between onResume
 * and onPause. It reads the task's webresult, turns it into rows in results and binds them to the
 * list. onResume also calls the receiver itself when the task has finished while the dialog is
 * still showing.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sachievement extends BaseActivity {
    private SigninActivity mysign;
    /**
     * Holds the list rows, three per record or per status message. The receiver appends to it and
     * hands it to a new adapter each time it runs.
     */
    private ArrayList<String> results = new ArrayList<String>();
    private BroadcastReceiver receiver;
    /**
     * Besides showing progress, a dialog that is still showing means a reply has not been read
     * yet, which onResume tests.
     */
    private ProgressDialog progressDialog;
    String s_code;
    private Navigation_menu nmenu;

    /**
     * The navigation menu's t member gets the item first. Only if it does not consume it does Up
     * close this screen, and every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (nmenu.t.onOptionsItemSelected(item)){
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        // The intent's contents are ignored and the reply is read from mysign.webresult, so mysign
        // must be set before this runs; onCreate sets it before onResume can register the
        // receiver.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Nonet adds no rows, so unless results already holds rows, the empty-list dialog
                // below follows the toast. Error and NO each add three rows and so skip that
                // dialog.
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Details !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")){
                    results.add("Error");
                    results.add(" Connecting to Server");
                    results.add("Please Try Again");
                } else if (mysign.webresult.equals("NO")){
                    results.add("Currently ");
                    results.add(" No Data Available");
                    results.add("Please Try Again");
                } else{
                    try {
                        JSONObject json_data = null;
                        json_data = new JSONObject(mysign.webresult);
                        JSONArray jsonArray = json_data.getJSONArray("achiev");
                        // Each record becomes three rows: the date prefixed by @, a blank row, and
                        // the achievement text. Two records give six rows.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            results.add("@ "+ jsonObject.getString("adate"));
                            results.add("");
                            results.add(jsonObject.getString("achie"));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                    }
                }
                final ListView lv1 = findViewById(R.id.holi_list);
                final calAdapter mAdapter = new calAdapter(context, results);
                lv1.setAdapter(mAdapter);
                // Scrolls to the last row; with six rows that is index 5.
                lv1.setSelection(mAdapter.getCount() - 1);
                // Reached with zero rows after Nonet, an empty achiev array, or a parse failure at
                // the first record. Pressing OK closes the screen as well as the dialog.
                if (mAdapter.getCount() == 0){
                    new AlertDialog.Builder(sachievement.this)
                            .setMessage("Currently No Data is Available.\nPlease Visit Again !")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).create().show();
                }
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                        lv1.getItemAtPosition(position);
                    }
                });
            }
        };

        // UNAME is posted as regno, SNAME goes into the title and SCODE picks the host. Each falls
        // back to an empty string when unset.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String vemail=pref.getString("UNAME","");
        String vschoolName=pref.getString("SNAME","");
        s_code = pref.getString("SCODE","");
        setTitle(getTitle()+" ("+vschoolName+")");
        String posData1 ="";
        try {
            // Builds a form-encoded body, so a user name of a b@c becomes regno=a+b%40c.
            posData1 = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(vemail, "UTF-8");
        } catch (Exception e) {}
        // The school code becomes the leftmost host label, followed by
        // QuickstartPreferences.url_name and the script name.
        mysign = new SigninActivity(this, 1, "https://"+s_code+"."+QuickstartPreferences.url_name+"get_achi.php",posData1);
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
        // Shown after the task has been started; the receiver dismisses it when the reply is read.
        progressDialog = new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    @Override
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
        // Pairs with the registration in onResume, so the receiver is live only while the screen
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
