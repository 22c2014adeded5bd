/*
 * Shows the last reported bus locations for the signed-in user and lets the user open one of them
 * on a map. onCreate stamps today's date, posts regno to get_bus_location.php through a
 * SigninActivity task, and shows a progress dialog. While the screen is in the foreground, the
 * receiver reads the task's webresult and lists each location record. It also keeps one record's
 * fields for showMap, which passes them to MapsActivity. The map button is enabled only inside the
 * parsing loop, once a record has been read.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class sbuslocation extends BaseActivity {
    private SigninActivity mysign;
    private ArrayList<String> results = new ArrayList<String>();
    private BroadcastReceiver receiver;
    private ProgressDialog progressDialog;
    String s_code;
    private Navigation_menu nmenu;
    /**
     * Shows today's date, set once in onCreate.
     */
    private TextView tdate;
    Button mapButton;
    /**
     * Set from parsed records and read by showMap. Like the String fields below, they stay null
     * until a record is parsed.
     */
    Double lati,longi;
    String vno,vtime,vaddress;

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
        setContentView(R.layout.activity_buslocation);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        tdate = findViewById(R.id.textView);
        mapButton = findViewById(R.id.button2);
        Date noteTS = new Date();
        // Day, month and four-digit year joined by dashes, using the device's current date and
        // default time zone.
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        tdate.setText("Dated : "+ sdf.format(noteTS));
        // The intent's contents are ignored and the reply is read from mysign.webresult, which
        // onCreate sets before the receiver can be registered.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each status branch dismisses the dialog itself before anything else. Nonet adds
                // no rows, while Error and NO add three rows each.
                if (mysign.webresult.equals("Nonet")) {
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Details !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")){
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    results.add("Error");
                    results.add(" Connecting to Server");
                    results.add("Please Try Again");
                } else if (mysign.webresult.equals("NO")){
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    results.add("Currently ");
                    results.add(" No Data Available");
                    results.add("Please Try Again");
                } else{
                    try {
                        JSONObject json_data = null;
                        json_data = new JSONObject(mysign.webresult);
                        JSONArray jsonArray = json_data.getJSONArray("result");
                        // Walks the array from last to first, so rows come out in reverse order
                        // and the fields kept for showMap end up as those of index 0. With records
                        // A then B, B's rows are listed first and the map shows A.
                        for (int i = jsonArray.length()-1 ; i >=0; i--) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            lati = jsonObject.getDouble("lati");
                            longi =jsonObject.getDouble("longi");
                            vno = jsonObject.getString("vno");
                            // Breaks the address after each comma-space, so 12 Main Rd, Town
                            // becomes 12 Main Rd, then Town on the next line.
                            vaddress= jsonObject.getString("address").replace(", ",",\n");
                            vtime=jsonObject.getString("ltime");
                            // Three rows per record: the address split over lines, a blank row,
                            // and the time.
                            results.add(jsonObject.getString("address").replace(", ",",\n"));
                            results.add("");
                            results.add("Time - " + vtime) ;
                            // Runs only inside the loop. An empty array, or a failure at the first
                            // record, leaves the button as the layout set it.
                            mapButton.setEnabled(true);
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed after parsing whether or not the parse succeeded, because every
                    // exception is caught above.
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
                final ListView lv1 = findViewById(R.id.holi_list);
                final calAdapter1 mAdapter = new calAdapter1(context, results);
                lv1.setAdapter(mAdapter);
                // Scrolls to the last row, which after the reversed walk is the time of record 0.
                lv1.setSelection(mAdapter.getCount() - 1);
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                        lv1.getItemAtPosition(position);
                    }
                });
            }
        };

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // UNAME is posted as regno, SNAME goes into the title and SCODE picks the host. Each falls
        // back to an empty string when unset.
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
        mysign = new SigninActivity(this, 1, "https://"+s_code+"."+QuickstartPreferences.url_name+"get_bus_location.php",posData1);
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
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
    /**
     * Takes a View so it can serve as a click handler. It sends the kept lati, longi, vno, vtime
     * and vaddress to MapsActivity under those same key names.
     */
    public void showMap(View v){
        Intent editIntent = new Intent(this,MapsActivity.class);
        editIntent.putExtra("lati",lati);
        editIntent.putExtra("longi",longi);
        editIntent.putExtra("vno",vno);
        editIntent.putExtra("vtime",vtime);
        editIntent.putExtra("vaddress",vaddress);
        startActivity(editIntent);
    }
}
