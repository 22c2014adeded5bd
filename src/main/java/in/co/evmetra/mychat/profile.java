/*
 * Shows the profile of the user named by UNAME from a local DBHelper store and refreshes it from
 * the school server. The reply can also schedule future alarms, and a health chart page loads into
 * a WebView. onCreate reads UNAME, SNAME and SCODE, loads the stored rows into array_list, then
 * posts rno to app_get_profile.php through a SigninActivity task behind a progress dialog. The
 * receiver parses the reply. For each result item it may set an alarm and, when stored rows
 * existed, updates the store, reloads it, fetches three images with DownloadImageTask and lists
 * the remaining rows. The receiver is live only while resumed, and onResume replays a reply that
 * finished while paused.
 */
package in.co.evmetra.mychat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class profile extends BaseActivity {

    private DBHelper mydb ;
    private String uname;
    String s_code;
    private SigninActivity mysign;
    private BroadcastReceiver receiver;
    /**
     * Holds the raw list from getAllCotacts1. Its last three entries are used as image paths and
     * the rest as display rows, and its size at start decides whether a reply updates the store.
     */
    private ArrayList array_list;
    private ProgressDialog progressDialog;
    private Navigation_menu nmenu;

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
        setContentView(R.layout.activity_profile);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(profile.this,rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Result strings are checked as "Nonet", then "Error", then "NO"; any other value
                // is parsed as JSON.
                if(mysign.webresult.equals("Nonet")){
                    Toast.makeText(context,"Internet Connection Not Available ! \n Can not Show Profile !",Toast.LENGTH_SHORT).show();
                }else{
                    if(mysign.webresult.equals("Error")) {
                        Toast.makeText(profile.this.getApplication(), "Connection Error !", Toast.LENGTH_SHORT).show();
                    }
                    else if (!mysign.webresult.equals("NO")){
                        try {
                            JSONObject json_data = new JSONObject(mysign.webresult);
                            JSONArray jArray = json_data.getJSONArray("result");
                            // Every item in "result" is processed, so with several items the store
                            // is updated and the views are redrawn once per item.
                            for(int i=0; i<(jArray.length());i++){
                                JSONObject json_data1 = jArray.getJSONObject(i);
                                // alaram holds epoch milliseconds; only future times are
                                // scheduled, for example 1700000000000 against a clock of
                                // 1690000000000. An empty or non-numeric value counts as 0.
                                long tstamp=json_data1.optLong("alaram");
                                if(tstamp>System.currentTimeMillis()) {
                                    // The request code comes from the current time so each
                                    // PendingIntent differs and a new alarm does not replace an
                                    // earlier one; the cast to int truncates the value, and i keeps
                                    // alarms of one reply apart.
                                    int reqCode = (int) System.currentTimeMillis() + i;
                                    Intent myIntent = new Intent(getBaseContext(), AlarmReceiver.class);
                                    // The receiver class gets the fixed text "Happy Birthday"
                                    // under the extra "name". Android 12 and later require a
                                    // mutability flag such as FLAG_IMMUTABLE on a PendingIntent.
                                    myIntent.putExtra("name", "Happy Birthday");
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqCode,
                                            myIntent, PendingIntent.FLAG_IMMUTABLE);
                                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                    // RTC_WAKEUP fires at the wall-clock time tstamp and wakes the
                                    // device if it is asleep.
                                    alarmManager.set(AlarmManager.RTC_WAKEUP,tstamp, pendingIntent );
                                }

                                // The store is updated only when it already held rows for this
                                // user and school. With an empty store the reply still schedules
                                // alarms but fills no list or images.
                                if(array_list.size()>0) {
                                    // getString throws on any missing field, which jumps to the
                                    // catch and skips this item's update and all remaining items.
                                    mydb.updateContact(uname, json_data1.getString("name"),
                                            json_data1.getString("fname"),
                                            json_data1.getString("mname"),
                                            json_data1.getString("gender"),
                                            json_data1.getString("sclass"),
                                            json_data1.getString("ssection"),
                                            json_data1.getString("sdob"),
                                            json_data1.getString("contact1"),
                                            json_data1.getString("contact2"),
                                            json_data1.getString("addr"),
                                            json_data1.getString("photop"),
                                            json_data1.getString("fphotop"),
                                            json_data1.getString("mphotop"), s_code);
                                    // Reloaded so the list and image paths reflect the values just
                                    // written.
                                    array_list = mydb.getAllCotacts1(uname,s_code);
                                    // Paths are relative to the school host. For a 10-entry list,
                                    // indices 7, 8 and 9 go to imageView, imageView1 and
                                    // imageView2, and an empty path leaves its view unchanged.
                                    if (!array_list.get(array_list.size() - 3).equals("")) {
                                        new DownloadImageTask((ImageView) findViewById(R.id.imageView))
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://" + s_code + "." + QuickstartPreferences.url_name + array_list.get(array_list.size() - 3));
                                    }
                                    if (!array_list.get(array_list.size() - 2).equals("")) {
                                        new DownloadImageTask((ImageView) findViewById(R.id.imageView1))
                                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://"+s_code+"." + QuickstartPreferences.url_name + array_list.get(array_list.size() - 2));
                                    }

                                    if (!array_list.get(array_list.size() - 1).equals("")) {
                                        new DownloadImageTask((ImageView) findViewById(R.id.imageView2))
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://"+ s_code + "." + QuickstartPreferences.url_name + array_list.get(array_list.size() - 1));
                                    }
                                    // Removing the last entry three times drops the image paths,
                                    // so a 10-entry list shows 7 rows.
                                    array_list.remove(array_list.size() - 1);
                                    array_list.remove(array_list.size() - 1);
                                    array_list.remove(array_list.size() - 1);
                                    ListView lv = findViewById(R.id.pro_list);
                                    lv.setAdapter(new ArrayAdapter(context, R.layout.list_layout_1, array_list));
                                }
                            }
                        }
                        catch (JSONException e) {
                            // A parse failure shows the same toast as a connection error.
                            Toast.makeText(profile.this.getApplication(), "Connection Error !", Toast.LENGTH_SHORT).show();
                        }

                        // Reached for every reply other than "Nonet", "Error" and "NO", whether or
                        // not parsing succeeded; the chart page gets uname as regno. JavaScript is
                        // enabled before loading so the page's scripts can run.
                        String myURL = "https://"+s_code+"."+QuickstartPreferences.url_name+"app_graph_health.php?regno="+uname;
                        WebView mWebView = findViewById(R.id.hchart);
                        mWebView.getSettings().setJavaScriptEnabled(true);
                        mWebView.loadUrl(myURL);
                    }
                    else {
                        // A "NO" reply from the profile page is reported as a credential mismatch.
                        Toast.makeText(profile.this.getApplication(),"Username and password doesn't match", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // The store is opened and read so that array_list is filled before the request starts.
        mydb = new DBHelper(this);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        uname = sharedPreferences.getString("UNAME","");
        String sname = sharedPreferences.getString("SNAME","");
        s_code = sharedPreferences.getString("SCODE","");
        // A title of "Profile" and an SNAME of "North" give "Profile (North)".
        setTitle(getTitle()+" ("+sname+")");
        array_list = mydb.getAllCotacts1(uname,s_code);
        String data = "";
        try {
            //encoding
            data  = URLEncoder.encode("rno", "UTF-8") + "=" +
                    URLEncoder.encode(uname, "UTF-8");
        } catch (Exception e) {
        }
        mysign = new SigninActivity(this,1,"https://"+s_code+"."+QuickstartPreferences.url_name+"app_get_profile.php",data);
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uname, s_code);
        // Progress Dialog
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait while Authenticating ...");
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
            // Intent.
            receiver.onReceive(this, new Intent());
        }
    }
    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        // The receiver was unregistered first; a finished reply is handled by the check in
        // onResume.
        super.onPause();
    }
    /**
     * Downloads one image URL on the given executor and places the decoded bitmap into the view
     * passed to the constructor.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // try-with-resources closes the stream even when decoding fails.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A null bitmap clears the view's image.
            bmImage.setImageBitmap(result);
        }
    }


}
