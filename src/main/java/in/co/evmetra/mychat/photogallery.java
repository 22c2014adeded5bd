/*
 * Lists a school's photo galleries and, when one is tapped, fetches that gallery's image names and
 * opens showGallery with them. onCreate starts the gallery request and shows a progress dialog. A
 * single receiver handles both replies and uses istat to tell them apart: 0 for the gallery list,
 * 1 for a gallery's photos once a row is tapped. Replies are read from the shared mysign field,
 * which each new request overwrites. The receiver is registered only while resumed, and onResume
 * replays a reply that finished while paused.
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

public class photogallery extends BaseActivity {

    private Navigation_menu nmenu;
    private SigninActivity mysign;
    private ProgressDialog progressDialog;
    private String uname,s_code;
    /**
     * Holds three entries per gallery in order: name, a "Created on / Photos" line and picture.
     * With two galleries it holds six strings.
     */
    private ArrayList<String>results=new ArrayList<>();
    /**
     * Holds one gallery number per gallery, so index i here matches entries 3i to 3i+2 of results.
     */
    private ArrayList<String>gno=new ArrayList<>();
    /**
     * Holds image names from the latest photo reply; it is cleared before each parse and passed to
     * showGallery.
     */
    private ArrayList<String>imageURLs=new ArrayList<>();
    private BroadcastReceiver receiver;
    /**
     * Stays 0 while the gallery list is awaited. The first row tap sets it to 1 and nothing resets
     * it, so every later reply is parsed as a photo list.
     */
    private int istat=0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this,rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Get the shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        uname = sharedPreferences.getString("UNAME","");
        s_code = sharedPreferences.getString("SCODE","");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // "Nonet" is checked before istat, so it applies to both requests.
                if(mysign.webresult.equals("Nonet")){
                    Toast.makeText(context,"Internet Connection Not Available ! \n Can not Fetch Data !",Toast.LENGTH_SHORT).show();
                }else if(istat==0) {
                    if(mysign.webresult.equals("Error")) {
                        Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                    }
                    else if (!mysign.webresult.equals("NO")){
                        try {
                            // A reply that is not JSON, or lacks "result" or a field, is swallowed
                            // by the empty catch; entries added before the failing field stay in
                            // results.
                            JSONObject json_data = new JSONObject(mysign.webresult);
                            JSONArray jArray = json_data.getJSONArray("result");
                            int count=0;
                            JSONObject json_data1;
                            while (count < jArray.length()) {
                                json_data1 = jArray.getJSONObject(count);
                                results.add(json_data1.getString("name"));
                                // gdate and count are shown as sent; gdate "X" and count "12" give
                                // "Created on : X" and "Photos : 12" on two lines.
                                results.add("Created on : "+json_data1.getString("gdate")+"\nPhotos : "+json_data1.getString("count"));
                                results.add(json_data1.getString("picture"));
                                gno.add(json_data1.getString("gno"));
                                count++;
                            }
                        }
                        catch (JSONException e) {

                        }
                    }
                    else {
                        Toast.makeText(context,"No Data Available !", Toast.LENGTH_SHORT).show();
                    }
                    // The adapter is rebuilt from results after every gallery reply, including
                    // "Error" and "NO", so an empty list still reaches the count check below.
                    final ListView list = findViewById(R.id.matelist);
                    final galAdapter ad=new galAdapter(context,results);
                    list.setAdapter(ad);

                    // Scrolls to the last row. When the adapter is empty, a dialog appears
                    // instead, and its OK button closes the activity.
                    list.setSelection(ad.getCount() - 1);
                    if(ad.getCount()==0){
                        new AlertDialog.Builder(photogallery.this)
                                .setMessage("Currently No Data is Available.\nPlease Visit Again !")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        photogallery.this.finish();
                                    }
                                })
                                .create()
                                .show();
                    }
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Set before the request so the receiver routes this reply to the
                            // photo branch.
                            istat=1;
                            String gq="";
                            try {
                                // The row position indexes gno directly, one gallery per row;
                                // tapping the second row sends gno= followed by gno.get(1).
                                gq=""+ URLEncoder.encode("gno", "UTF-8") + "=" +
                                        URLEncoder.encode(gno.get(position), "UTF-8");
                            } catch (Exception e) {

                            }
                            // Overwrites mysign, so the receiver and onResume now follow this
                            // request.
                            mysign = new SigninActivity(photogallery.this,1,"https://"+s_code+"."+QuickstartPreferences.url_name+"get_photo.php",gq);
                            mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");

                            progressDialog = new ProgressDialog(photogallery.this, R.style.MyTheme);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage("Please Wait...");
                            progressDialog.show();
                        }
                    });
                }else{
                    if(mysign.webresult.equals("Error")) {
                        Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                    }
                    else if (!mysign.webresult.equals("NO")){
                        try {
                            // Clearing first keeps names from a previously tapped gallery out of
                            // this list.
                            imageURLs.clear();
                            JSONObject json_data = new JSONObject(mysign.webresult);
                            JSONArray jArray = json_data.getJSONArray("result");
                            int count=0;
                            JSONObject json_data1;
                            while (count < jArray.length()) {
                                json_data1 = jArray.getJSONObject(count);
                                imageURLs.add(json_data1.getString("name"));
                                count++;
                            }
                            // showGallery receives the names under the extra key "list". A parse
                            // failure skips the launch and shows no message.
                            Intent ii=new Intent(photogallery.this,showGallery.class).putStringArrayListExtra("list",imageURLs);
                            startActivity(ii);
                        }
                        catch (JSONException e) {

                        }
                    }
                    else {
                        Toast.makeText(context,"No Data Available !", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // Set before the first request starts so its reply is read as the gallery list.
        istat=0;
        // The gallery list request sends an empty body.
        mysign = new SigninActivity(this,1,"https://"+s_code+"."+QuickstartPreferences.url_name+"get_gallery.php","");
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
        // Progress Dialog
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT")
        );
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            // mysign is set in onCreate, so it is non-null here. The receiver never reads the
            // Intent, so an empty one suffices.
            receiver.onReceive(this, new Intent());
        }
    }
    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        // The receiver was unregistered first; a reply that finishes while paused is handled by
        // the check in onResume.
        super.onPause();
    }

}
