/*
 * Shows the user's messages to the school, stored locally in DBMessage under the user and school
 * code from preferences, sends new messages and pulls answers from a host built from the school
 * code. onCreate loads the list and, if messages are stored, starts an answer fetch to
 * get_answer.php. sendMessage posts the next message number and the text to put_message.php. A
 * local receiver, registered only while the activity is resumed, reads the finished task's
 * webresult, writes answers or the sent message into the database and reloads the list from it.
 * The fetch and a send share mysign, reqType and progressDialog.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class write_to_us extends BaseActivity {
    private MessageAdapter myadapter;
    private ArrayList image_details;
    private DBMessage mydb;
    private EditText mess;
    /**
     * mesg keeps the text of the last send so the receiver can store it once the server replies,
     * after the input box has been cleared.
     */
    String uname,s_code,mesg;
    private ProgressDialog progressDialog;
    private SigninActivity mysign;
    /** The answer fetch of onCreate until its reply is read; a send may start before it ends. */
    private SigninActivity fetch;
    private BroadcastReceiver receiver;
    private int reqType;
    private Navigation_menu nmenu;
    /**
     * cno is the lowest stored message number sent with the fetch; mcno is the number guessed for
     * a send, later replaced by the server's reply.
     */
    private int cno=0,mcno=0;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation drawer toggle gets the first chance at the item; the Up arrow then closes
        // this activity.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_to_us);
        View v = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this,v);
        ActionBar actionBar=getSupportActionBar(); // Show the Up button in the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        mess = findViewById(R.id.msg);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        uname = prefs.getString("UNAME", "");
        prefs.getString("SNAME", "");
        s_code = prefs.getString("SCODE", "");

        mydb= new DBMessage(this);

        image_details = mydb.getAllnotice(uname,s_code);

        final ListView listView = findViewById(R.id.msgview);
        myadapter = new MessageAdapter(this, image_details);
        listView.setAdapter(myadapter);
        // Selecting the last row scrolls the list to the newest message.
        listView.setSelection(myadapter.getCount() - 1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int position,long arg3) {
                listView.getItemAtPosition(position);
            }
        });

        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // reqType picks how the shared result is read: 0 for the answer fetch started in
                // onCreate, 1 for a send; each new request overwrites it, so it must be set before
                // executeOnExecutor. A finished fetch's reply is read from its own task as a fetch,
                // even when a send has started since.
                boolean fetched = fetch != null && fetch.getStatus() == AsyncTask.Status.FINISHED;
                SigninActivity mysign = fetched ? fetch : write_to_us.this.mysign;
                int reqType = fetched ? 0 : write_to_us.this.reqType;
                if (fetched) fetch = null;
                if(reqType==0)
                {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    // The reply is read from the fetch's task, not from the intent; "Nonet", "Error"
                    // and "NO" are status strings and anything else is parsed as data.
                    if(mysign.webresult.equals("Nonet"))
                    {Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch School Answers !", Toast.LENGTH_SHORT).show();}
                    else{
                        // On "Error" or "NO" the fetch ends with no toast, and the list stays as
                        // loaded from the database.
                        if (mysign.webresult.equals("Error")||mysign.webresult.equals("NO"))
                        {
                    }
                    else {
                        try {
                            final JSONObject obj = new JSONObject(mysign.webresult);
                            JSONArray arr = obj.getJSONArray("result");
                            // Each result row's regno, cno, sanswer and adate go to setanswer with
                            // the school code; a missing key throws JSONException, which ends the
                            // loop, and rows already stored stay stored.
                            for (int i = 0; i < arr.length(); i++) {
                                final JSONObject obj1 = arr.getJSONObject(i);
                                mydb.setanswer(obj1.getString("regno"), obj1.getInt("cno"), obj1.getString("sanswer"),obj1.getString("adate"),s_code);

                            }
                            // The list object handed to the adapter in onCreate is refilled in
                            // place, and then the adapter is told to redraw, so the screen always
                            // mirrors the database.
                            image_details.clear();
                            image_details.addAll(mydb.getAllnotice(uname,s_code));
                            ((MessageAdapter) listView.getAdapter()).notifyDataSetChanged();
                            listView.setSelection(listView.getAdapter().getCount() - 1);
                        } catch (JSONException ex) {
                            Toast.makeText(context, "Error Connecting Server ! \n Can not Fetch School Answers !", Toast.LENGTH_SHORT).show();
                        }
                    }}
                }
                else
                {
                    if(mysign.webresult.equals("Nonet"))
                    {Toast.makeText(context, "Internet Connection Not Available ! \n Can not Send Request !", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                    else{
                        if (mysign.webresult.equals("Error")||mysign.webresult.equals("NO"))
                        {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        Toast.makeText(getApplication(), "Message not Sent ! Please Try Again After Some Time !", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        // Any reply other than the three status strings must be a decimal number,
                        // e.g. "7" stores the message under cno 7.
                        mcno = Integer.parseInt(mysign.webresult);
                        Toast.makeText(getApplication(), "Message Sent Successfully !", Toast.LENGTH_SHORT).show();
                        // The message is stored locally only after the server confirms it, under
                        // the server's number rather than the guessed one.
                        mydb.insertnotice(mesg, uname, mcno,s_code);

                        image_details.clear();
                        image_details.addAll(mydb.getAllnotice(uname,s_code));
                        ((MessageAdapter) listView.getAdapter()).notifyDataSetChanged();
                        listView.setSelection(listView.getAdapter().getCount() - 1);
                    }}
                }
            }
        };

        // Fetch answers only when there are stored messages
        if(mydb.cnoctr(uname,s_code)>0)
        {
            // The lowest stored message number goes to the server with regno.
            cno=mydb.mincno(uname,s_code);
            String url_name = QuickstartPreferences.url_name+"get_answer.php";
            String data = "";
            try {
                // Encoding can't fail for UTF-8, a charset every Java runtime supports, so the
                // empty catch never leaves data blank.
                data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
                data += "&" + URLEncoder.encode("cno", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(cno), "UTF-8");
            } catch (Exception ex) {
            }
            reqType=0;
            // Both fields point at the same task, so the receiver can still find the fetch after a
            // send replaces mysign.
            fetch = mysign = new SigninActivity(this, 1, "https://"+s_code+"."+url_name, data);
            // THREAD_POOL_EXECUTOR lets the fetch and a later send run side by side instead of
            // queuing on AsyncTask's serial executor.
            mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
            // The dialog stays up until the receiver reads the reply and dismisses it.
            progressDialog = new ProgressDialog(this, R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }
    }

    /** Called when the user clicks the Send button */
    public void sendMessage(View view) {

        InputMethodManager imm = (InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus can be null, so the keyboard is hidden only when some view holds focus.
        if (getCurrentFocus()!=null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        }
        mesg =mess.getText().toString();
        // Only the exact empty string is refused; text of spaces alone is sent.
        if(mesg.equals(""))
        {
            Toast.makeText(getApplication(), "Empty Message is not Allowed", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Set before executeOnExecutor so the receiver reads the reply as a send.
            reqType=1;
            // The guessed number is 1 for an empty list, otherwise the stored maximum plus one,
            // e.g. a highest cno of 4 gives 5.
            mcno=1;
            if(image_details.size()>0)
                mcno=mydb.maxcno( uname,s_code)+1;

            String url_name = QuickstartPreferences.url_name+"put_message.php";
            String data = "";
            try {
                data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
                data += "&" + URLEncoder.encode("cno", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(mcno), "UTF-8");
                data += "&" + URLEncoder.encode("msg", "UTF-8") + "=" + URLEncoder.encode(mesg, "UTF-8");
            } catch (Exception ex) {
            }
            // Replacing mysign leaves an unfinished fetch reachable through the fetch field.
            mysign = new SigninActivity(this, 1, "https://"+s_code+"."+url_name, data);
            mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");

            progressDialog = new ProgressDialog(this, R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();

            // The box is cleared right away; the text lives on in mesg until the reply is handled.
            mess.setText("");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver runs only while the
        // activity is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            // The receiver never reads its intent, so an empty one is enough for a direct call.
            receiver.onReceive(this, new Intent());
        }
    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
