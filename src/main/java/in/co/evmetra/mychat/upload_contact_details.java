/*
 * Lets a user see and change their stored address, city, pincode and two contact numbers, and
 * confirms the change with a one-time password from the server. onCreate asks the server for the
 * current details and any pending change. generateotp checks the form and asks for an OTP under a
 * fresh random uid, and upload sends the form, that uid and the typed OTP. Each request runs on a
 * SigninActivity task, and one broadcast receiver handles its reply in webresult; the qno field,
 * set just before each request, tells the receiver which reply it is reading.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class upload_contact_details extends BaseActivity{

    Context context;
    private ProgressDialog progressDialog;
    /**
     * Holds the latest request task. The receiver reads its webresult, so starting a new request
     * replaces the reply the receiver will see.
     */
    private SigninActivity mysign;
    /**
     * who comes from the launching intent and goes out with every request; uid is set only by
     * generateotp and is sent again by upload.
     */
    String s_code,regno,uid,otp,staff_no,who;
    private BroadcastReceiver receiver;
    private ArrayList<String> results2=new ArrayList<String>();
    private ArrayList<String> results3=new ArrayList<String>();
    private ArrayList<String> periods=new ArrayList<String>();
    private int req,subctr,stctr;
    private Spinner student,subjects;
    private EditText htext;
    Button btnup,btpic;
    private Navigation_menu nmenu;
    private String clas,sect;
    /**
     * Tells the receiver how to read webresult: 1 is the first details lookup, 2 an OTP request
     * and 3 the final submission. It is set right before each request starts.
     */
    int qno;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that nmenu.t consumes stop here; only the rest reach the up-arrow check below.
        if (this.nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        int itemId = item.getItemId();
        // The action bar's up arrow closes this screen.
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_update);
        View decorView = getWindow().getDecorView();
        this.nmenu = new Navigation_menu(this, decorView.getRootView());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    context = this;
    imagetake = 0;
    // Sent as who in the lookup and the submission, and as forwhat in the OTP request.
    who=getIntent().getStringExtra("who");

    SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
    s_code = prefs1.getString("SCODE", "");
    String name = prefs1.getString("SNAME", "");
    regno = prefs1.getString("UNAME", "");
    ((TextView)findViewById(R.id.photofor)).setText("Update Contact Details of "+name);
    // Handles every reply. It first closes the progress dialog, then checks the two network
    // failure markers, and only after that branches on qno.
    receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Nonet and Error are checked before any parsing, whichever request was made.
            if (mysign.webresult.equals("Nonet")) {
                Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
            } else if (mysign.webresult.equals("Error")) {
                Toast.makeText(context, "Internet Connection Error ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
            } else
            {
                // For qno 2 the whole reply is shown as the registered number and the OTP box
                // appears; for qno 3 the reply decides between an error toast and closing the
                // screen.
                if(qno==1)  {
                    String contact1,contact2,addr,city,pin;
                    try {
                        // A parse failure is reported below; a malformed reply leaves every field
                        // empty and neither the pending nor the upload view visible.
                        JSONObject obj2 = new JSONObject(mysign.webresult);
                        // Both arrays must be present; a missing key throws and lands in the catch
                        // below.
                        JSONArray pg_msg =obj2.getJSONArray("current");
                        JSONArray pend_msg =obj2.getJSONArray("pending");
                        // loop through each item
                        for (int i = 0; i < pg_msg.length(); i++) {
                            JSONObject obj = pg_msg.getJSONObject(i);
                            addr=obj.getString("addr");
                            city=obj.getString("city");
                            pin=obj.getString("pin");
                            contact1=obj.getString("contact1");
                            contact2=obj.getString("contact2");
                            ((EditText) findViewById(R.id.address)).setText(addr);
                            ((EditText) findViewById(R.id.city)).setText(city);
                            ((EditText) findViewById(R.id.pin)).setText(pin);
                            ((EditText) findViewById(R.id.con1)).setText(contact1);
                            ((EditText) findViewById(R.id.con2)).setText(contact2);

                        }

                        // loop through each item
                        for (int i = 0; i < pend_msg.length(); i++) {
                            JSONObject obj = pend_msg.getJSONObject(i);
                            addr=obj.getString("addr");
                            city=obj.getString("city");
                            pin=obj.getString("pin");
                            contact1=obj.getString("contact1");
                            contact2=obj.getString("contact2");
                            ((EditText) findViewById(R.id.address1)).setText(addr);
                            ((EditText) findViewById(R.id.city1)).setText(city);
                            ((EditText) findViewById(R.id.pin1)).setText(pin);
                            ((EditText) findViewById(R.id.con11)).setText(contact1);
                            ((EditText) findViewById(R.id.con21)).setText(contact2);

                        }
                        // A pending change shows the pending view, from which showuploadview can
                        // still open the form; with no pending change the editable form appears at
                        // once.
                        if(pend_msg.length()>0)
                            ((LinearLayout) findViewById(R.id.pendingview)).setVisibility(View.VISIBLE);
                        else
                            ((LinearLayout) findViewById(R.id.uploadview)).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Toast.makeText(context, "Internet Connection Error ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
                    }
                }
                else if(qno==2)
                {
                    ((TextView)findViewById(R.id.otptext)).setText("OTP sent on Registered Number "+mysign.webresult+" and is valid for 5 Minutes.");
                    ((LinearLayout) findViewById(R.id.otpview)).setVisibility(View.VISIBLE);
                    ((EditText) findViewById(R.id.otp)).requestFocus();
                }
                else if(qno==3) {
                    // NO and OTP are the only failure replies; any other text counts as success
                    // and closes the activity.
                    if(mysign.webresult.equals("NO"))
                    {
                        Toast.makeText(context, "Data Not Available ! \n Please Try Later !", Toast.LENGTH_SHORT).show();
                    }
                    else if(mysign.webresult.equals("OTP"))
                    {
                        Toast.makeText(context, "Invalid or Expired OTP !", Toast.LENGTH_SHORT).show();
                    }else
                    {
                        Toast.makeText(context, "Details Added / Updated Successfully !", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

            }
        }
    };

        // Must be set before the task starts, so the receiver reads the reply as the current and
        // pending details.
        qno=1;
        String urldata="";
        String ipaddress="https://";
        try {
            // Builds a form body such as regno=A12&who=x&qtype=contact, with each key and value
            // URL-encoded in UTF-8.
            urldata = URLEncoder.encode("regno", "UTF-8")+"="+URLEncoder.encode(regno, "UTF-8");
            urldata = urldata+"&"+URLEncoder.encode("who", "UTF-8")+"="+URLEncoder.encode(who, "UTF-8");
            urldata = urldata+"&"+URLEncoder.encode("qtype", "UTF-8")+"="+URLEncoder.encode("contact", "UTF-8");
        } catch (Exception e) {
        }
        ipaddress=ipaddress+s_code+"."+QuickstartPreferences.url_name+"app_check_selfcare.php";
        (mysign=new SigninActivity(this, 1, ipaddress, urldata)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, regno, s_code);
        // The dialog stays up until the reply is handled; onResume uses whether it is showing to
        // tell that a finished reply has not been read yet.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait while Authenticating ...");
        progressDialog.show();

}

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only until onPause, so a broadcast sent while paused is
        // missed; the check below makes up for that.
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT")
        );
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            // Calls the receiver directly with an empty intent, which is enough because the
            // receiver reads only mysign.webresult.
            receiver.onReceive(this, new Intent());
        }
    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    ImageView imageView,imageView1;
    boolean isImageFitToScreen;
    boolean isImageFitToScreen1;

    int imagetake=0;
    Uri fileUri;
    TextView tview;


    /**
     * Sends the edited details together with the OTP. It repeats the generateotp checks, because
     * the fields can be edited after the OTP is sent. It then needs a non-empty OTP and sends the
     * uid from the latest generateotp call.
     */
    public void upload(View v) {
        String contact1,contact2,addr,city,pin;
        contact1=((EditText)findViewById(R.id.con1)).getText().toString().trim();
        contact2=((EditText)findViewById(R.id.con2)).getText().toString().trim();
        addr=((EditText)findViewById(R.id.address)).getText().toString().trim();
        city=((EditText)findViewById(R.id.city)).getText().toString().trim();
        pin=((EditText)findViewById(R.id.pin)).getText().toString().trim();
        // The rules are: address longer than 10 characters, city longer than 4, pin exactly 6 or
        // empty, primary number exactly 10, and secondary number exactly 10 or empty. For example,
        // pin 56001 fails, while 560001 or a blank pin passes.
        if(addr.trim().length()<=10)
        {
            Toast.makeText(context, "Invalid Address !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(city.trim().length()<=4)
        {
            Toast.makeText(context, "Invalid City !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(pin.trim().length()!=6 && pin.length()>0)
        {
            Toast.makeText(context, "Invalid Pincode !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(contact1.trim().length()!=10)
        {
            Toast.makeText(context, "Invalid Primary Number !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(contact2.trim().length()!=10 && contact2.length()>0)
        {
            Toast.makeText(context, "Invalid Secondary Number !", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checked only after the form fields, so a bad field is reported before a missing OTP.
        otp=((EditText)findViewById(R.id.otp)).getText().toString().trim();
        if(otp.equals(""))
        {
            Toast.makeText(context, "Please Enter OTP !", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the task starts, so the receiver treats the reply as the submission result.
        qno=3;
        String urldata="";
        String ipaddress="https://";
        try {
            urldata = URLEncoder.encode("con1", "UTF-8")+"="+URLEncoder.encode(contact1, "UTF-8");
            urldata = urldata+"&"+URLEncoder.encode("con2", "UTF-8")+"="+URLEncoder.encode(contact2, "UTF-8");
            urldata = urldata+"&"+URLEncoder.encode("add", "UTF-8")+"="+URLEncoder.encode(addr, "UTF-8");
            urldata = urldata+"&"+URLEncoder.encode("city", "UTF-8")+"="+URLEncoder.encode(city, "UTF-8");
            urldata = urldata+"&"+URLEncoder.encode("pin", "UTF-8")+"="+URLEncoder.encode(pin, "UTF-8");
            urldata = urldata+"&"+URLEncoder.encode("regno", "UTF-8")+"="+URLEncoder.encode(regno, "UTF-8");
            urldata = urldata+"&"+URLEncoder.encode("who", "UTF-8")+"="+URLEncoder.encode(who, "UTF-8");
            urldata = urldata+"&"+URLEncoder.encode("uid", "UTF-8")+"="+URLEncoder.encode(uid, "UTF-8");
            urldata = urldata+"&"+URLEncoder.encode("otp", "UTF-8")+"="+URLEncoder.encode(otp, "UTF-8");
        } catch (Exception e) {
        }
        req=4;
        // The submission goes to a different script from the lookup and the OTP request, under the
        // same school subdomain.
        ipaddress=ipaddress+s_code+"."+QuickstartPreferences.url_name+"selfcare_st_photo.php";
        (mysign=new SigninActivity(this, 1, ipaddress, urldata)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
        // Closed by the receiver when the reply arrives, or through onResume if the reply came
        // while paused.
        progressDialog = new ProgressDialog(this, 1);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // fileUri survives recreation under the bundle key file_uri and is read back in
        // onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        // save file url in bundle
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // get the file url
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * Checks the form with the same rules as upload, then asks the server to send an OTP. Each
     * call makes a new uid, so upload always sends the uid of the latest OTP request.
     */
    public void generateotp(View v) {
        String contact1,contact2,addr,city,pin;
        contact1=((EditText)findViewById(R.id.con1)).getText().toString().trim();
        contact2=((EditText)findViewById(R.id.con2)).getText().toString().trim();
        addr=((EditText)findViewById(R.id.address)).getText().toString().trim();
        city=((EditText)findViewById(R.id.city)).getText().toString().trim();
        pin=((EditText)findViewById(R.id.pin)).getText().toString().trim();
        if(addr.trim().length()<=10)
        {
            Toast.makeText(context, "Invalid Address !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(city.trim().length()<=4)
        {
            Toast.makeText(context, "Invalid City !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(pin.trim().length()!=6 && pin.length()>0)
        {
            Toast.makeText(context, "Invalid Pincode !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(contact1.trim().length()!=10)
        {
            Toast.makeText(context, "Invalid Primary Number !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(contact2.trim().length()!=10 && contact2.length()>0)
        {
            Toast.makeText(context, "Invalid Secondary Number !", Toast.LENGTH_SHORT).show();
            return;
        }
        // A random UUID with its dashes removed and uppercased, which gives 32 uppercase
        // hexadecimal characters.
        uid = UUID.randomUUID().toString();
        uid=uid.replaceAll("-","").toUpperCase();
        // Marks the coming reply as the OTP answer, whose whole text the receiver shows as the
        // registered number.
        qno=2;
        String urldata="";
        String ipaddress="https://";
        try {
            urldata = URLEncoder.encode("regno", "UTF-8")+"="+URLEncoder.encode(regno, "UTF-8");
            // The OTP request sends who under the key forwhat, not who.
            urldata = urldata+"&"+URLEncoder.encode("forwhat", "UTF-8")+"="+URLEncoder.encode(who, "UTF-8");
            urldata = urldata+"&"+URLEncoder.encode("uid", "UTF-8")+"="+URLEncoder.encode(uid, "UTF-8");
        } catch (Exception e) {
        }
        ipaddress=ipaddress+s_code+"."+QuickstartPreferences.url_name+"selfcare_gen_otp.php";
        (mysign=new SigninActivity(this, 1, ipaddress, urldata)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, regno, s_code);
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait while Authenticating ...");
        progressDialog.show();
    }

    /**
     * Moves the user from the pending view to the editable form, so a new change can be entered
     * while one is still pending.
     */
    public void showuploadview(View v)
    {
        ((LinearLayout) findViewById(R.id.pendingview)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.uploadview)).setVisibility(View.VISIBLE);
    }
}
