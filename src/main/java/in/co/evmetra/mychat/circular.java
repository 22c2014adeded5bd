/*
 * Shows the school's circulars to the signed-in user. Stored circulars are read from DBCircular at
 * start, then one background request fetches more from the school's server, and the broadcast
 * receiver merges the reply. The receiver reads the shared mysign task's webresult and appends
 * rows meant for the user's class and section to image_details, the same list the
 * CustomListAdapter was given. It also saves every returned row to the database. The receiver is
 * registered only between onResume and onPause, and onResume replays a reply that finished while
 * paused, detected by the progress dialog still showing.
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

public class circular extends BaseActivity {
    /**
     * Flat list behind the adapter; each fetched circular adds four entries in this order: subject
     * with its target class and section, date-time, file, message.
     */
    private ArrayList<String> image_details;
    private DBCircular mydb;
    private Navigation_menu nmenu;
    String sclass, ssection, s_code, uname;
    private SigninActivity mysign;
    private BroadcastReceiver receiver;
    /**
     * Sent as the cno field; it holds mydb.maxcno for this user and school when any circulars are
     * stored, and stays 0 otherwise.
     */
    private int cno = 0;
    private ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation menu's toggle gets the first chance, so a tap it handles never reaches
        // the home case.
        if (nmenu.t.onOptionsItemSelected(item)) return true;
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
        setContentView(R.layout.activity_push__noti);
        View decorView = getWindow().getDecorView();
        View rootView = decorView.getRootView();
        nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mydb = new DBCircular(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        uname = preferences.getString("UNAME", "");
        String sname = preferences.getString("SNAME", "");
        s_code = preferences.getString("SCODE", "");
        // Appends the school name from preferences, so a title T with school name S becomes "T
        // (S)".
        String statxt = getTitle() + " (" + sname + ")";
        setTitle(statxt);
        image_details = mydb.getAllnotice(uname, s_code);
        final ListView lv1 = findViewById(R.id.custom_list);
        if (image_details.size() > 0)
            cno = mydb.maxcno(uname, s_code);
        // Class and section are read once here and compared with each returned circular in the
        // receiver.
        sclass = mydb.get_class(uname, s_code);
        ssection = mydb.get_section(uname, s_code);
        CustomListAdapter whatever = new CustomListAdapter(this, image_details);
        lv1.setAdapter(whatever);
        // Scrolls to the last row.
        lv1.setSelection(whatever.getCount() - 1);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lv1.getItemAtPosition(position);
            }
        });
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The dialog shown in onCreate closes first, whatever the reply holds.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // "Nonet", "Error" and "NO" are markers checked against webresult; any other text
                // is parsed as JSON with a result array.
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch New Circulars !", Toast.LENGTH_SHORT).show();
                } else if (!mysign.webresult.equals("Error")) {
                    // For "NO", parsing is skipped, but the empty-list check below still runs.
                    if (!mysign.webresult.equals("NO"))
                        try {
                            JSONObject topObject = new JSONObject(mysign.webresult);
                            JSONArray jarray = topObject.getJSONArray("result");
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject aObject = jarray.getJSONObject(i);
                                // Since && binds tighter than ||, a row is shown in three cases:
                                // its class and section both match; its class matches and its
                                // section is "All Sections"; or both are the "All" values. For
                                // class 5 section B, rows (5, B), (5, All Sections) and (All
                                // Classes, All Sections) are shown, while (All Classes, B) and (5,
                                // A) are not.
                                if (sclass.equals(aObject.getString("nclass")) && ssection.equals(aObject.getString("nsection")) ||
                                        sclass.equals(aObject.getString("nclass")) && aObject.getString("nsection").equals("All Sections") ||
                                        aObject.getString("nclass").equals("All Classes") && aObject.getString("nsection").equals("All Sections")) {
                                    image_details.add(aObject.getString("nsub") + "\n" + "For " + aObject.getString("nclass") + " " + aObject.getString("nsection"));
                                    image_details.add(aObject.getString("dtime"));
                                    image_details.add(aObject.getString("nfile"));
                                    image_details.add(aObject.getString("nmess"));
                                }
                                // Every returned row is stored with the school code, whether or
                                // not it passed the filter above.
                                mydb.insertnotice(aObject.getString("nsub"), aObject.getString("dtime"), aObject.getString("nfile"), aObject.getString("nmess"), aObject.getInt("cnum"), aObject.getString("nclass"), aObject.getString("nsection"), s_code);
                            }
                            // The adapter holds image_details itself, so notifying it is enough to
                            // show the appended rows.
                            CustomListAdapter whatever = (CustomListAdapter) lv1.getAdapter();
                            whatever.notifyDataSetChanged();
                            lv1.setSelection(lv1.getAdapter().getCount() - 1);
                        } catch (JSONException e) {
                            Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                        }
                    // Reached for any reply other than "Nonet" and "Error"; when nothing was
                    // stored or fetched, the dialog's OK button closes the activity.
                    if (image_details.size() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(circular.this);
                        builder.setMessage("Currently No Data is Available.\nPlease Visit Again !")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
        };
        String data = "";
        try {
            // Form-encoded body: regno is the stored user name and cno is the number found above.
            data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
            data += "&" + URLEncoder.encode("cno", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(cno), "UTF-8");
        } catch (Exception e) {
        }
        // The school code becomes the first label of the host, ahead of
        // QuickstartPreferences.url_name and the script name.
        String wurl = "https://" + s_code + "." + QuickstartPreferences.url_name + "get_circular.php";
        int reqType = 1;
        mysign = new SigninActivity(this, reqType, wurl, data);
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
        // The dialog stays up until the receiver reads the reply.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            receiver.onReceive(this, new Intent());
        }
    }

    @Override
    protected void onPause() {
        // Because the receiver is removed here, onResume has to replay any reply that arrives
        // while paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
