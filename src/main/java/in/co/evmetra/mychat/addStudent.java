/*
 * Lets a user add a student by entering a registration number and password and picking a school
 * branch, then lists every student stored so far. goToSecondActivity checks the fields and the
 * local database, then starts a background SigninActivity task that posts the credentials to the
 * branch's logon page. When the local broadcast arrives, the receiver reads that task's webresult,
 * stores each returned student through DBHelper, saves UNAME, SNAME and SCODE in the default
 * preferences and adds a row to the list. Tapping a row parses its text back into those three
 * preferences and opens nextpage. The receiver is registered only between onResume and onPause.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class addStudent extends AppCompatActivity {
    private EditText uname, pword;
    private DBHelper mydb;
    private ArrayList array_list;
    private ProgressDialog progressDialog;
    /**
     * Filled from the inputs and spinner when the button is pressed, and read again by the
     * receiver when the reply arrives, so a reply is stored under the values of the latest submit.
     */
    private String username,password,s_code;
    private BroadcastReceiver receiver;
    private SigninActivity mysign;
    /**
     * Parallel to schoolcode: the spinner position indexes both arrays, and position 0 is a
     * placeholder whose code is empty.
     */
    String schoolnames[] = {"Select School Branch", "Riverside Learning Centre", "Hilltop Institute"};
    String schoolcode[] = { "", "SBT", "IVYCREST" };
    private Spinner spinner;
    /**
     * Spinner position, 0 until the user picks a branch; for example position 2 makes s_code
     * schoolcode[2].
     */
    private int sitem=0;
    TextView privacy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addstudent);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        spinner = findViewById(R.id.spinner);
        privacy=findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, schoolnames);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {
                sitem=position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                sitem=0;
            }

        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final ListView lv1 = findViewById(R.id.student_list);
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
        // Runs for each matching local broadcast and reads the reply left in mysign.webresult,
        // which is either one of the fixed words tested below or JSON text.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(progressDialog!=null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                // "Nonet", "Error" and "NO" are checked before any JSON parsing, so only other
                // replies reach the parser.
                if(mysign.webresult.equals("Nonet"))
                {
                    Toast.makeText(context,"Internet Connection Not Available ! \n Can not Add Student !",Toast.LENGTH_SHORT).show();
                }
                else if(mysign.webresult.equals("Error"))
                {
                    Toast.makeText(context,"Connection Error !",Toast.LENGTH_SHORT).show();
                }
                else if(mysign.webresult.equals("NO"))
                {
                    Toast.makeText(context,"Username and password doesn't match",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
                        // UNAME is written before the reply is parsed, so it is saved even when
                        // the JSON turns out to be malformed.
                        prefs.edit().putString("UNAME", username).apply();
                        JSONObject jsonObj = new JSONObject(mysign.webresult);
                        JSONArray arrjson=jsonObj.getJSONArray("result");
                        // Each element of "result" adds one database row and one list row, and
                        // shows its own toast, while SNAME and SCODE end up holding the last
                        // element's values.
                        for (int i = 0; i < arrjson.length(); i++) {
                            JSONObject c = arrjson.getJSONObject(i);
                            lv1.requestFocus();
                            mydb.insertContact(username,c.getString("name"),c.getString("fname"),c.getString("mname"),c.getString("gender"),c.getString("sclass"),c.getString("ssection"),c.getString("sdob"),c.getString("contact1"),c.getString("contact2"),c.getString("addr"),c.getString("photop"),c.getString("fphotop"),c.getString("mphotop"),s_code);
                            prefs.edit().putString("SNAME", c.getString("name")).apply();
                            prefs.edit().putString("SCODE", s_code).apply();
                            Toast.makeText(context,"Student Added Successfully",Toast.LENGTH_LONG).show();
                            // The click handler below splits this text on newlines and colons, so
                            // the labels, the colons and the order of the three lines must change
                            // together with it.
                            array_list.add("Regn. Number  : "+username + "\nStudent Name  : "+ c.getString("name") + "\nStudent Code  : " + s_code);
                            // The adapter wraps array_list itself, so adding to the list and
                            // notifying is enough to show the new row.
                            Custom_view cv= (Custom_view) lv1.getAdapter();
                            cv.notifyDataSetChanged();
                            uname.setText("");
                            pword.setText("");
                        }
                    }
                    catch(JSONException e)
                    {
                        Toast.makeText(context,"Connection Error !",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        uname = findViewById(R.id.uname);
        pword = findViewById(R.id.password);
        mydb = new DBHelper(this);
        // The list and its click handler are set up even when no student is stored yet, so the
        // first student added here is listed and can be picked.
        array_list = mydb.getAllCotacts2();

            // Built on the list read from the database, so rows added by the receiver sit after
            // the stored ones.
            Custom_view arrayAdapter= new Custom_view(this, android.R.layout.simple_list_item_1, array_list);
            lv1.setAdapter(arrayAdapter);
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    // Row text has three lines: registration number, name and code; each value is
                    // the text after its line's first colon, trimmed. For example "Student Name  :
                    // Asha" gives "Asha".
                    String selectedFromList = (String) (lv1.getItemAtPosition(position));
                    String[] splitStr=selectedFromList.split("\\n");
                    String[] splitStr2=splitStr[0].split(":");
                    String username=splitStr2[1].trim();
                    SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(addStudent.this);
                    prefs.edit().putString("UNAME", username).apply();
                    splitStr2=splitStr[1].split(":");
                    String sname=splitStr2[1].trim();
                    prefs.edit().putString("SNAME", sname).apply();
                    splitStr2=splitStr[2].split(":");
                    String scode=splitStr2[1].trim();
                    prefs.edit().putString("SCODE", scode).apply();
                    Intent intent = new Intent(addStudent.this, nextpage.class);
                    startActivity(intent);
                    // Finishing here means Back from nextpage does not come back to this screen.
                    finish();
                }
            });

        Button b =  findViewById(R.id.button);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard, if a view has focus, so the toasts and the progress
                // dialog are not covered.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(getCurrentFocus()!= null){
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                goToSecondActivity();
            }
        });
    }

    /**
     * Checks run in order (empty username, empty password, student already stored for this
     * branch), and each failure shows a toast and stops before any request is sent.
     */
    private void goToSecondActivity()
    {
        username=uname.getText().toString();
        password=pword.getText().toString();
        // Position 0 gives the empty code, and that value flows into the duplicate check and the
        // request host unchanged.
        s_code=schoolcode[sitem];
        if(username.equals(""))
        {
            Toast.makeText(getApplication(),"Please Enter Username",Toast.LENGTH_SHORT).show();
        }
        else if(password.equals(""))
        {
            Toast.makeText(getApplication(),"Please Enter Password",Toast.LENGTH_SHORT).show();
        }
        else if(mydb.search(username,s_code)==1)
        {
            Toast.makeText(getApplication(),"This Student Already Added !",Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Builds a form-encoded body "rno=<username>&pass=<password>"; UTF-8 is a charset
            // every Java runtime supports, so the encoder does not fail on the charset name.
            String data = "";
            try{
                data = URLEncoder.encode("rno", "UTF-8")
                        + "=" + URLEncoder.encode(username, "UTF-8");
                data += "&" + URLEncoder.encode("pass", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
            }
            catch(Exception e)
            {

            }
            // The host is the branch code followed by a dot and QuickstartPreferences.url_name, so
            // each branch reaches its own subdomain.
            mysign=new SigninActivity(this,1,"https://"+s_code+"."+QuickstartPreferences.url_name+"logon.php",data);
            // The thread-pool executor lets this task run alongside other AsyncTasks rather than
            // queue behind them on the default serial executor.
            mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{username,password});
            // The receiver and onResume test this dialog to tell whether a reply is still awaited,
            // and the receiver dismisses it.
            progressDialog = new ProgressDialog(this,R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait while Authenticating ...");
            progressDialog.show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so a broadcast sent while paused is not delivered and is
        // picked up by the check below.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            receiver.onReceive(this, new Intent());
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no broadcast reaches the receiver once the activity
        // is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow just closes this screen.
            case android.R.id.home:
                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
