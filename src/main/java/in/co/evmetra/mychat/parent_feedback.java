/*
 * Collects a parent's feedback, three typed entries and two Good/Bad choices, and posts it as a
 * URL-encoded form to a per-school page whose host starts with the saved SCODE, sending UNAME as
 * rno. onCreate reads the preferences, wires the two spinners to index fields and builds a
 * receiver. sendit starts a SigninActivity task on the thread pool and shows a progress dialog.
 * The receiver is registered only between onResume and onPause; it dismisses the dialog and turns
 * the task's webresult into a toast.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.net.URLEncoder;

public class parent_feedback extends BaseActivity {
    /**
     * stime, ttime and gtime hold the three typed entries, and youb and eldb hold the chosen
     * labels; all are read fresh on each sendit call, while uname and s_code come from preferences
     * in onCreate.
     */
    private String uname,ttime,stime,gtime,eldb,youb,s_code;
    private Navigation_menu nmenu;
    private ProgressDialog progressDialog;
    private EditText studye,tve,gamee;
    private Spinner spinner1,spinner2;
    private SigninActivity mysign;
    private BroadcastReceiver receiver;
    /**
     * Positions chosen in spinner1 and spinner2; they start at 0, so an untouched spinner submits
     * "Good".
     */
    private int sitem1=0,sitem2=0;

    /**
     * One label array backs both spinners, and the label text, not its index, is what gets sent.
     */
    String[] schoolnames = {"Good", "Bad"};
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        // The action-bar up arrow closes this screen.
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parents_rep);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this,rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Get the shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // s_code becomes the first host label in sendit's URL; for s_code "abc" the host starts
        // with "abc.".
        s_code = sharedPreferences.getString("SCODE","");
        uname = sharedPreferences.getString("UNAME","");

        spinner1=findViewById(R.id.youn1);
        spinner2=findViewById(R.id.eld1);
        studye=findViewById(R.id.study1);
        tve=findViewById(R.id.tv_1);
        gamee=findViewById(R.id.games1);

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, schoolnames);

        spinner1.setAdapter(adapter);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes schoolnames, so picking the second entry stores 1 and later
                // sends "Bad".
                sitem1=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                sitem1=0;
            }
        });
        spinner2.setAdapter(adapter);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sitem2=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                sitem2=0;
            }
        });
        // webresult is checked in order: "Nonet", then "Error", then "NO"; any other string,
        // including an empty one, counts as a successful submit. Dismissing the dialog first also
        // marks the reply as handled for onResume's check.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if(mysign.webresult.equals("Nonet")){
                    Toast.makeText(context,"Internet Connection Not Available ! \n Can not Submit !",Toast.LENGTH_SHORT).show();
                }else{
                    if(mysign.webresult.equals("Error")) {
                        Toast.makeText(context, "Connection Error !", Toast.LENGTH_SHORT).show();
                    }
                    else if (!mysign.webresult.equals("NO")){
                        Toast.makeText(context,"Response Submitted Successfully",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(context,"Some Error Occured !", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

    }

    public void sendit(View view) {
        stime = studye.getText().toString();
        ttime = tve.getText().toString();
        gtime = gamee.getText().toString();
        // spinner2 (eld1) fills eldb and spinner1 (youn1) fills youb.
        eldb = schoolnames[sitem2];
        youb = schoolnames[sitem1];
        // Pairs are joined as key=value with "&"; URLEncoder turns spaces into "+", so a uname of
        // "ab c" is sent as rno=ab+c. If encoding throws, data keeps only the pairs built before
        // the failure.
        String data = "";
        try {
            //encoding
            data  = URLEncoder.encode("rno", "UTF-8") + "=" +
                    URLEncoder.encode(uname, "UTF-8");
            data += "&" + URLEncoder.encode("stime", "UTF-8") + "=" + URLEncoder.encode(stime, "UTF-8");
            data += "&" + URLEncoder.encode("ttime", "UTF-8") + "=" + URLEncoder.encode(ttime, "UTF-8");
            data += "&" + URLEncoder.encode("gtime", "UTF-8") + "=" + URLEncoder.encode(gtime, "UTF-8");
            data += "&" + URLEncoder.encode("youb", "UTF-8") + "=" + URLEncoder.encode(youb, "UTF-8");
            data += "&" + URLEncoder.encode("eldb", "UTF-8") + "=" + URLEncoder.encode(eldb, "UTF-8");
        } catch (Exception e) {
        }
        // The task gets this activity, the int 1, the page URL and the form body; its reply is
        // read later from mysign.webresult.
        mysign = new SigninActivity(this,1,"https://"+s_code+"."+QuickstartPreferences.url_name+"app_p_feed_back.php",data);
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
        // Progress Dialog
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait while Submitting ...");
        progressDialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Only local broadcasts with this action reach the receiver, and only while the activity
        // is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT")
        );
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            // The receiver never reads the Intent, so an empty one suffices. mysign cannot be null
            // here because progressDialog is set only in sendit, after mysign.
            receiver.onReceive(this, new Intent());
        }
    }
    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Unregistering before super.onPause keeps replies out while paused; a finished reply is
        // then picked up by the check in onResume.
        super.onPause();
    }
}
