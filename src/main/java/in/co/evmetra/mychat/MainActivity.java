/*
 * Runs the login screen: it asks for runtime permissions and enables the login button only once
 * they are granted, then sends the chosen branch code, username and password to a server through a
 * SigninActivity task and shows a progress dialog while it waits. The reply comes back as a local
 * broadcast, and the receiver reads mysign.webresult. It shows a toast for the "Nonet", "Error"
 * and "NO" replies. Any other reply is parsed as JSON, each record in its "result" array is stored
 * through DBHelper, UNAME, SNAME and SCODE are saved to default shared preferences, and nextpage
 * opens. The receiver relies on the fields username, s_code, mysign, progressDialog and started,
 * which goToSecondActivity fills in before the request goes out. If DBHelper already holds records
 * when the screen is created, it goes straight to addStudent.
 */
package in.co.evmetra.mychat;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.security.ProviderInstaller;

import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * This activity itself; requestPermissions casts it back to Activity.
     */
    Context mContext =this;
    private SigninActivity mysign;
    private BroadcastReceiver receiver;
    /**
     * Starts at 0, and the receiver ignores every broadcast until goToSecondActivity sets it to 1.
     * It stays 1 after the first send.
     */
    private int started=0;
    private Spinner spinner;
    private ProgressDialog progressDialog;
    private EditText uname;
    private EditText pword;
    private String username;
    private String password;
    private String s_code;
    private DBHelper mydb;
    /**
     * Records read once in onCreate; if it is non-empty, the receiver updates records instead of
     * inserting them.
     */
    private ArrayList array_list;
    private static final int REQUEST=112;
    Button button;

    /**
     * The order matters: onCreate overwrites index 4 on newer API levels, so the array always
     * holds five entries.
     */
    String [] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    TextView privacy;
    /**
     * The selected spinner position, used as an index into the local schoolcode array; 0 is the
     * prompt entry, which maps to an empty code.
     */
    private int sitem=0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up/home item is handled here, and it simply closes the screen.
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

        try
        {
            // ProviderInstaller can throw when Play services is missing or out of date; the empty
            // catch swallows every failure here, so the screen still opens.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        button = findViewById(R.id.button);
        privacy=findViewById(R.id.privacy);
        privacy.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), PrivacyPolicyActivity.class)));

        // On API 33 and up, WRITE_EXTERNAL_STORAGE at index 4 is replaced by POST_NOTIFICATIONS,
        // so the request still has five permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONS[4]=Manifest.permission.POST_NOTIFICATIONS;
        }

        // The button stays disabled until onRequestPermissionsResult decides whether to enable it.
        if(!hasPermissions(mContext, PERMISSIONS)){
            button.setEnabled(false);
            ActivityCompat.requestPermissions((Activity) mContext, PERMISSIONS, REQUEST );
        } else {
            button.setEnabled(true);
        }

        spinner=findViewById(R.id.spinner);
        // schoolnames is declared further down, but field initializers run during construction, so
        // it is already filled when onCreate runs.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, schoolnames);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView adapter, View v, int i, long lng) {
                sitem=i;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                sitem=0;
            }
        });

        // Called by LocalBroadcastManager while the screen is resumed, and directly from onResume
        // for a reply that arrived while it was paused.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(started == 1) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    // The sentinel strings are compared first; any other text is treated as a JSON
                    // reply.
                    if (mysign.webresult.equals("Nonet")) {
                        Toast.makeText(context, "Internet Connection Not Available ! \n Can not Login !", Toast.LENGTH_SHORT).show();
                    } else if (mysign.webresult.equals("Error")) {
                        Toast.makeText(getApplication(), "Connection Error !", Toast.LENGTH_SHORT).show();
                    } else {
                        if (mysign.webresult.equals("NO")) {
                            Toast.makeText(getApplication(), "Username and password doesn't match", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                                // UNAME is written before parsing, so it is kept even when the
                                // reply then fails to parse.
                                prefs.edit().putString("UNAME", username).apply();
                                JSONObject obj = new JSONObject(mysign.webresult);
                                JSONArray jArr = obj.getJSONArray("result");
                                for (int i = 0; i < jArr.length(); i++) {
                                    JSONObject json_data = jArr.getJSONObject(i);

                                    // array_list is not re-read here, so every record in one reply
                                    // takes the same branch; for example, with an empty table,
                                    // both records of a two-record reply are inserted.
                                    if (array_list.size() > 0) {
                                        mydb.updateContact(username,
                                                json_data.getString("name"),
                                                json_data.getString("fname"),
                                                json_data.getString("mname"),
                                                json_data.getString("gender"),
                                                json_data.getString("sclass"),
                                                json_data.getString("ssection"),
                                                json_data.getString("sdob"),
                                                json_data.getString("contact1"),
                                                json_data.getString("contact2"),
                                                json_data.getString("addr"),
                                                json_data.getString("photop"),
                                                json_data.getString("fphotop"),
                                                json_data.getString("mphotop"),
                                                s_code);
                                    } else {
                                        mydb.insertContact(username,
                                                json_data.getString("name"),
                                                json_data.getString("fname"),
                                                json_data.getString("mname"),
                                                json_data.getString("gender"),
                                                json_data.getString("sclass"),
                                                json_data.getString("ssection"),
                                                json_data.getString("sdob"),
                                                json_data.getString("contact1"),
                                                json_data.getString("contact2"),
                                                json_data.getString("addr"),
                                                json_data.getString("photop"),
                                                json_data.getString("fphotop"),
                                                json_data.getString("mphotop"),
                                                s_code);
                                    }
                                    // Rewritten on each record, so after a two-record reply SNAME
                                    // holds the second record's name.
                                    prefs.edit().putString("SNAME", json_data.getString("name")).apply();
                                    prefs.edit().putString("SCODE", s_code).apply();
                                } //end FOR
                            } catch (JSONException e) {
                                // Malformed JSON or a missing key lands here; records written for
                                // earlier entries stay in the database.
                                Toast.makeText(context, "Connection Error !", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A reply that does not parse returns above, so the next screen opens
                            // only after the records are stored.
                            Intent intent2 = new Intent(context, nextpage.class);
                            startActivity(intent2);
                            // Closing the login screen keeps it out of the back stack behind
                            // nextpage.
                            finish();

                        } //outer ELSE
                    }
                }//end started
            } //end onReceive
        };//END RECEIVER

        uname=findViewById(R.id.uname);
        pword=findViewById(R.id.password);

        mydb = new DBHelper(this);
        // If stored records exist, login is skipped and the student screen opens.
        array_list = mydb.getAllCotacts();
        if(array_list.size() > 0) {
            Intent intent2 = new Intent(MainActivity.this, addStudent.class);
            startActivity(intent2);
            finish();
        }

        button.setOnClickListener(v -> goToSecondActivity());

    }

    private void goToSecondActivity() {
        username=uname.getText().toString();
        password=pword.getText().toString();

        // Parallel to the spinner entries: position 2 gives the third code, and position 0 gives
        // "", which the first check rejects.
        String [] schoolcode={"","SBT","MAPLELEAF"};
        s_code=schoolcode[sitem];

        String data="";

        // The checks run in this order (branch, username, password), and the first one that fails
        // shows its toast and stops the send.
        if(s_code.equals("")) {
            Toast.makeText(getApplication(), "Please Enter the SCHOOL CODE", Toast.LENGTH_SHORT).show();
            return;
        }
        if(username.equals("")) {
            Toast.makeText(getApplication(), "Please Enter Username", Toast.LENGTH_SHORT).show();
            return;
        }
        if(password.equals("")) {
            Toast.makeText(getApplication(), "Please Enter Password", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Builds the form body rno=<user>&pass=<password>, with each part URL-encoded as
            // UTF-8; a space becomes "+". Encoding errors are ignored.
            data = URLEncoder.encode("rno", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
            data += "&" + URLEncoder.encode("pass", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
        } catch (Exception e){
        }

        // The branch code becomes the host's first label, and QuickstartPreferences.url_name is
        // joined directly before logon.php.
        String loginurl="https://"+s_code+"."+ QuickstartPreferences.url_name +"logon.php";
        // The task runs on the shared thread pool; its result is read from mysign.webresult when
        // the broadcast arrives.
        mysign = new SigninActivity(MainActivity.this, 1, loginurl, data);
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);

        // The receiver dismisses this dialog; onResume also uses "still showing" to detect a reply
        // it has not yet read.
        progressDialog=new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait while Authenticating ...");
        progressDialog.show();
        started = 1;
    }

    /**
     * schoolnames fills the spinner; schoolcode lists codes in the same order as the names.
     */
    String[] schoolnames={"Select School Branch","Greenfield Public School","Maple Leaf Academy"};
    String[] schoolcode={"","SBT","MAPLELEAF"};
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            receiver.onReceive(this, new Intent());
        }
    }

    @Override
    protected void onPause() {
        // Broadcasts sent while paused are not delivered; onResume catches up by checking the task
        // status.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean noPermission = false;

        // Check for denied permissions only for request code 112
        if (requestCode == REQUEST) {
            // Iterate on the permissions and check against the denied permission
            for (int i = 0; i < grantResults.length; i += 1) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    noPermission=true;
                }
            }
            if (noPermission) {
                Toast.makeText(mContext, "PERMISSIONS DENIED ! CAN NOT LOGIN", Toast.LENGTH_LONG).show();
                button.setEnabled(false);
                return;
            }
        }
        // Also reached for request codes other than REQUEST.
        Toast.makeText(mContext, "PERMISSIONS GRANTED ! LOGIN ALLOWED !", Toast.LENGTH_LONG).show();
        button.setEnabled(true);
    }

    /**
     * Returns false at the first permission not granted, and true when every permission is granted
     * or when the context or array is null.
     */
    private static boolean hasPermissions(Context context, String... PERMISSIONS) {
        if (context != null && PERMISSIONS != null) {
            for (String permission : PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
} //end ACTIVITY
