/*
 * Sends the stored push token and user name to the school server in a background request, then
 * closes itself once the result is known. onCreate reads the user name, token and school code from
 * default shared preferences, builds a form body and starts a SigninActivity task. An empty token
 * ends the screen at once. The result comes back through a local broadcast, which the receiver
 * only hears between onResume and onPause, so onResume also checks for a task that finished while
 * the screen was paused. On an "OK" reply the registration is recorded through DBHelper before the
 * screen finishes.
 */
package in.co.evmetra.mychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.net.URLEncoder;

public class RegisterToken extends BaseActivity {
    /**
     * The running request, which stays null when no token was stored; the receiver reads its
     * webresult.
     */
    SigninActivity mysign;
    private BroadcastReceiver receiver;

    private static final String TAG = "MainActivity1";

    private TextView mInformationTextView;
    private ProgressBar mRegistrationProgressBar;
    private Intent intent_s;
    private SharedPreferences sharedPreferences;
    private String token;
    private String uname;
      private String rresult;
    private String s_code;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        mRegistrationProgressBar = findViewById(R.id.registrationProgressBar);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The broadcast carries no data, so the outcome is read from the task's webresult:
                // "Nonet" on a connection failure, "Error" on a non-200 status, otherwise the
                // first line of the reply.
                String result = mysign.webresult;
                if (result.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Login !", Toast.LENGTH_SHORT).show();
                } else {

                    if (result.equals("Error")) {

                        Toast.makeText(getApplication(), "Username and password doesn't match", Toast.LENGTH_SHORT).show();

                    } else {
                        if (result.equals("OK")) {
                            DBHelper mydb = new DBHelper(RegisterToken.this);
                            mydb.setregstatus(uname, s_code);

                        }
                    }
                }
               // Every outcome ends the screen, including a reply other than the three strings
               // handled above.
               finish();

            }
        };
        mInformationTextView = findViewById(R.id.informationTextView);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        uname = sharedPreferences.getString(QuickstartPreferences.USERNAME, "");
        token = sharedPreferences.getString(QuickstartPreferences.PUSH_TOKEN, "");
        s_code = sharedPreferences.getString(QuickstartPreferences.SCODE, "");
      String postdetails = "";
      if (!token.isEmpty()) {
            try {
                // Form-encoded body: rno=<user>&gtoken=<token>, e.g. "rno=12&gtoken=abc".
                postdetails = URLEncoder.encode("rno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
                postdetails = postdetails + "&" + URLEncoder.encode("gtoken", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");


            } catch (Exception e) {
            }

            mysign = new SigninActivity(this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "cloudtoken.php", postdetails);
            // Runs on the thread pool rather than the default serial executor, so it does not
            // queue behind other AsyncTasks.
            mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{uname, token});

        } else {
          finish();

        }

   }

    @Override
    protected void onResume() {
        super.onResume();
        // This action string must match the one SigninActivity.onPostExecute broadcasts, or the
        // result is never heard.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // A result that came while paused is read now; reading it closes the screen.
        if (mysign != null && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            receiver.onReceive(this, new Intent());
        }

    }
    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

}
