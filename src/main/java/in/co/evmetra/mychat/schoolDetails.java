/*
 * Shows the school's name, address, city, contact number and email, preferring a local copy kept
 * in DBSchoolDetails for the current school code. onCreate reads the cached rows. When there are
 * any, it lists them at once and sends no request; otherwise it starts a SigninActivity task
 * against get_school.php and shows a progress dialog. The receiver reads the task's webresult,
 * writes each returned record to the database and lists it, so a later visit can use the cache.
 * Both paths build the same three rows and share showList.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class schoolDetails extends BaseActivity {
    private Navigation_menu nmenu;
    private SigninActivity mysign;
    private ArrayList<String> results = new ArrayList<String>();
    /**
     * Holds the cached rows for s_code, read once in onCreate. Its size decides whether a request
     * is sent and, in the receiver, whether to update or insert.
     */
    private ArrayList array_list;
    private BroadcastReceiver receiver;
    /**
     * Created only on the request path, so a null dialog also marks the cached path.
     */
    private ProgressDialog progressDialog;
    private DBSchoolDetails mydb;
    String s_code;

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
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Shown from the cache, this screen sent no request, so the reply is another
                // screen's.
                if (mysign == null) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Nonet adds no rows and shows the list as it stands. Error and NO add three rows
                // each.
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch School Details !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")){
                    results.add("Error ");
                    results.add("Connecting to Server");
                    results.add("Please Try Again");
                } else if (mysign.webresult.equals("NO")){
                    results.add("Currently ");
                    results.add("No Data Available");
                    results.add("Please Try Again");
                } else{
                    try {
                        JSONObject json_data = null;
                        json_data = new JSONObject(mysign.webresult);
                        JSONArray jsonArray = json_data.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Updates the stored row when cached rows exist and inserts a new one
                            // otherwise; both calls are keyed by s_code.
                            if (array_list.size() > 0) {
                                mydb.updateContact(jsonObject.getString("sname"),jsonObject.getString("saddress"),jsonObject.getString("scity"),jsonObject.getString("scontact"),jsonObject.getString("semail"),s_code);
                            } else{
                                mydb.insertContact(jsonObject.getString("sname"),jsonObject.getString("saddress"),jsonObject.getString("scity"),jsonObject.getString("scontact"),jsonObject.getString("semail"),s_code);
                            }
                            // Three rows per record: address and city, then contact and email,
                            // then the name.
                            results.add(jsonObject.getString("saddress")+"\n"+jsonObject.getString("scity")+"\n");
                            results.add(jsonObject.getString("scontact")+"\n"+jsonObject.getString("semail"));
                            results.add(jsonObject.getString("sname"));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, "Error Connecting Server ! \n Can not Fetch School Details !", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs for every outcome, so the list is rebound even when only a toast was shown.
                showList(context);
            }
        };

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // SCODE selects both the cached rows and the server host, and falls back to an empty
        // string when unset.
        s_code = pref.getString("SCODE","");
        mydb = new DBSchoolDetails(this);
        array_list = mydb.getAllCotacts(s_code);
        if (array_list.size() > 0){
            // Builds the same three rows as the server branch: indexes 1 and 2, then 3 and 4, then
            // index 0 on its own. The cached list must hold at least five entries.
            results.add(array_list.get(1)+"\n"+array_list.get(2)+"\n");
            results.add(array_list.get(3)+"\n"+array_list.get(4));
            results.add(String.valueOf(array_list.get(0)));
            // The list is shown straight from the cache. No request is made, and mysign stays
            // null, which the receiver checks.
            showList(this);
        } else{
            // The school code becomes the leftmost host label. No form fields are posted for this
            // request.
            mysign = new SigninActivity(this, 1, "https://"+s_code+"."+QuickstartPreferences.url_name+"get_school.php","");
            mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "username", "password");
            progressDialog = new ProgressDialog(this,R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait ...");
            progressDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on both paths. On the cached path progressDialog is null, so the check below
        // stops before mysign.getStatus is reached.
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
    /**
     * Binds a new adapter over the whole results list and scrolls to its last row, which is index
     * 2 with three rows. It is called once on the cached path and once per reply read.
     */
    private void showList(Context context){
        final ListView lv1 = findViewById(R.id.holi_list);
        final calAdapter_new mAdapter = new calAdapter_new(context, results);
        lv1.setAdapter(mAdapter);
        lv1.setSelection(mAdapter.getCount() - 1);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                lv1.getItemAtPosition(position);
            }
        });
    }
}
