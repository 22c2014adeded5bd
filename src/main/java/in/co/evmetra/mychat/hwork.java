/*
 * Shows a student's homework list by merging records stored on the device with newer ones fetched
 * from the school server. onCreate loads the stored records through DBHwork and builds the list.
 * It then starts a SigninActivity task that posts the registration number and the highest stored
 * record number, and shows a progress dialog. A receiver, registered only between onResume and
 * onPause, reads mysign.webresult. It appends each new record to the shown list and saves it to
 * the database. The replies "Nonet", "Error" and "NO" are handled apart from a JSON body.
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

public class hwork extends BaseActivity {
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiver;

    private Navigation_menu nmenu;
    private DBHwork mydb;
    private SigninActivity mysign;
    String s_code;

    /**
     * Backing list of the adapter, first filled from the database; each record added from a server
     * reply takes four consecutive entries: header, dtime, nfile, nmess.
     */
    private ArrayList image_details;

    private ArrayList<String> results = new ArrayList<>();

    /**
     * Highest stored record number, sent with the request; it stays 0 when the database holds no
     * rows for this user and school code.
     */
    private int cno=0;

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
        setContentView(R.layout.activity_push__noti);

        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mydb = new DBHwork(this);

        SharedPreferences mpref;
        mpref = PreferenceManager.getDefaultSharedPreferences(this);
        String uname = mpref.getString("UNAME", "");
        String sname = mpref.getString("SNAME", "");
        s_code=mpref.getString("SCODE", "");
        // Appends the school name to the screen title, so a title "App" and school "ABC" give "App
        // (ABC)".
        setTitle(getTitle() + " (" + sname + ")");


        image_details = mydb.getAllnotice(uname,s_code);

        final ListView lv1 = findViewById(R.id.custom_list);

        if (image_details.size()>0) {
            // maxcno is only queried when stored rows exist, so an empty database leaves cno at 0.
            cno = mydb.maxcno(uname,s_code);
        }
        CustomListAdapter aa= new CustomListAdapter(this, image_details);
        lv1.setAdapter(aa);
        // Scrolls to the last row, where the newest homework sits.
        lv1.setSelection(aa.getCount() - 1);

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Object o = lv1.getItemAtPosition(position);

            }
        });

        // The receiver is only registered in onResume, which runs after onCreate has assigned
        // mysign below, so its reads of mysign.webresult never see an unset task.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (mysign.webresult.equals("Nonet")){
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch New Homework !", Toast.LENGTH_SHORT).show();
                } else
                if (!mysign.webresult.equals("Error")) {
                    if (!mysign.webresult.equals("NO")) {
                        try {
                            JSONObject json = new JSONObject(mysign.webresult);
                            JSONArray results = json.getJSONArray("result");
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject item = results.getJSONObject(i);
                                // Builds the header row, so nsub "Maths", nclass "5" and nsection
                                // "A" give "Maths\nFor 5 A".
                                image_details.add(item.getString("nsub") + "\nFor " + item.getString("nclass") + " "+ item.getString("nsection"));
                                image_details.add(item.getString("dtime"));
                                image_details.add(item.getString("nfile"));
                                image_details.add(item.getString("nmess"));
                                // Saving with cnum lets the next launch show this record from the
                                // database and raise cno past it.
                                mydb.insertnotice(item.getString("nsub"), item.getString("dtime"), item.getString("nfile"), item.getString("nmess"), item.getInt("cnum"),item.getString("nclass"),item.getString("nsection"),s_code);
                            }
                            ((CustomListAdapter)lv1.getAdapter()).notifyDataSetChanged();
                            lv1.setSelection(lv1.getAdapter().getCount() - 1);

                        } catch (JSONException e) {
                            // A malformed reply stops the loop; records read before it stay in the
                            // list and database, but the notify and scroll above are skipped.
                            Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs for every reply except "Nonet" and "Error", including "NO"; an empty
                    // list means neither the database nor the server had homework, and OK closes
                    // the screen.
                    if (image_details.size()==0){
                        new AlertDialog.Builder(hwork.this)
                                .setMessage("No Home Work Found.\nPlease Visit Again !")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .create()
                                .show();
                    }
                }
            }
        };

        String procid = "";
        try {
            // Form-encodes the body, so uname "R 12" with cno 7 gives "regno=R+12&cno=7"; procid
            // stays empty only if encoding throws.
            String data2 = URLEncoder.encode("regno", "UTF-8") + "="
                    + URLEncoder.encode(uname, "UTF-8");
            data2 += "&" + URLEncoder.encode("cno", "UTF-8") + "="
                    + URLEncoder.encode(String.valueOf(cno), "UTF-8");

            procid = data2;
        } catch (Exception e) {
        }
        mysign = new SigninActivity(this, 1, "https://" + s_code + "."  + QuickstartPreferences.url_name + "get_hwork.php", procid);
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
        // The dialog is shown after the task starts and is dismissed by the receiver, or by the
        // direct call in onResume.
        progressDialog = new ProgressDialog(hwork.this, R.style.MyTheme);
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
            // An empty Intent is enough because the handler reads only mysign.webresult and
            // ignores the intent.
            receiver.onReceive(this, new Intent());
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with registering in onResume, so no reply is handled while the
        // screen is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
