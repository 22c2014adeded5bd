/*
 * Posts the stored push token for the stored user to the school server's cloudtoken.php and
 * records the outcome. It runs on the IntentService worker thread, so it can block while waiting
 * for the reply. onHandleIntent reads the user name, token and school code from shared
 * preferences. sendRegistrationToServer then posts them through a SigninActivity task, waits for
 * it and sets rresult, which onHandleIntent saves under REGISTRATION_RESULT. REGISTRATION_COMPLETE
 * is broadcast locally in both branches. If an exception escapes, SENT_TOKEN_TO_SERVER is set
 * false and no broadcast goes out.
 */
package in.co.evmetra.mychat;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * IntentService responsible for handling incoming intents and
 * sending the stored Token to the server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * subscribeTopics prefixes each name with "/topics/", so "global" becomes "/topics/global".
     */
    private static final String[] TOPICS = {"global"};
    private SharedPreferences sharedPreferences;
    private String token;
    private String uname;
    /**
     * Outcome text set by sendRegistrationToServer and read back by onHandleIntent; it is only
     * meaningful after that call returns.
     */
    private String rresult;
    private String s_code;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        uname = sharedPreferences.getString(QuickstartPreferences.USERNAME, "");

        token = sharedPreferences.getString(QuickstartPreferences.PUSH_TOKEN, "");

        s_code = sharedPreferences.getString(QuickstartPreferences.SCODE, "");


        try {


            // With no token there is nothing to send, but listeners still get the completion
            // broadcast.
            if (token.isEmpty()) {
                Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
                LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
            } else {
                sharedPreferences.edit().putString(QuickstartPreferences.PUSH_TOKEN, token).apply();
                sendRegistrationToServer(token,uname);

                // This is set true once the request has run, whatever the server replied; the
                // reply itself is kept under REGISTRATION_RESULT.
                sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
                sharedPreferences.edit().putString(QuickstartPreferences.REGISTRATION_RESULT, rresult).apply();
                Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
                LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
            }
        } catch (Exception e) {
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
    }


    /**
     * Sends the user's Token to the school server and waits for its answer.
     *
     * @param token The token.
     * @param uname The user name.
     */
    private void sendRegistrationToServer(String token,String uname) {
        String postdetails = "";

        try {
            postdetails = URLEncoder.encode("rno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
            postdetails = postdetails + "&" + URLEncoder.encode("gtoken", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");


        } catch (Exception e) { }

        SigninActivity mysign = new SigninActivity(this, 1, "https://" + s_code + "."+QuickstartPreferences.url_name+"cloudtoken.php",postdetails );
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{uname, token});
      // Waits until the task has finished; an empty reply then counts as not OK.
      try {
          // get() blocks until doInBackground has set webresult. Blocking is allowed here because
          // onHandleIntent never runs on the main thread.
          mysign.get();
      } catch (Exception e) {
      }
       DBHelper mydb = new DBHelper(this);

        // This is an exact match, so "ok", "OK " with a trailing space, "Error" and "Nonet" all
        // take the failure branch.
        if (mysign.webresult.equals("OK")) {

            rresult = "Server Success";

            // The user is marked registered for this school code in the local database only when
            // the reply is OK.
            mydb.setregstatus(uname,s_code);

        } else {
            rresult = "Server Not Success";
        }




    }

    /*
       Subscribe the user to the topics
     */
    private void subscribeTopics(String token) throws IOException {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        for (String topic : TOPICS) {
            messaging.subscribeToTopic("/topics/" + topic);
        }
    }

}
