/*
 * Lists class discussion topics from DBClassDis and lets the user post a new one; two kinds of
 * background request share one broadcast receiver. onCreate starts a sync that sends the lowest
 * stored numbers and writes the returned approved and rejected topics to the database. sendMessage
 * posts the typed text and stores it under the number the server returns. The fields reqType,
 * mysign and sync tell the receiver which reply it is reading, and after each reply the list is
 * reloaded from the database into the list the adapter holds. The receiver is registered only
 * while resumed, and onResume replays a reply that finished in the meantime.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class class_discussion extends BaseActivity {
    private EditText mess;
    private Navigation_menu nmenu;
    /**
     * mesg keeps the sent text after the input box is cleared, so the receiver can store it once
     * the server answers.
     */
    String uname,s_code,mesg;
    /**
     * Tells the shared receiver which request is pending: 0 for the sync and 1 for sending a
     * topic. A sync still running when a send starts is kept in sync.
     */
    private int reqType;
    private BroadcastReceiver receiver;
    private SigninActivity mysign;
    /** The sync of onCreate until its reply is read; a send may start before it ends. */
    private SigninActivity sync;
    private int cno = 0;
    /**
     * Topic number returned by the server for the last successful send.
     */
    private int mcno = 0;
    /**
     * The adapter is given this object, so later updates clear and refill it in place instead of
     * assigning a new list.
     */
    private ArrayList<String> image_details = new ArrayList<>();
    private DBClassDis mydb;
    private ProgressDialog progressDialog;
    private discAdapter myadapter;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (nmenu.t.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_discussion);
        View decorView = getWindow().getDecorView();
        View rootView = decorView.getRootView();
        nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mess = findViewById(R.id.msg);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        uname = preferences.getString("UNAME", "");
        String sname = preferences.getString("SNAME", "");
        s_code = preferences.getString("SCODE", "");
        mydb = new DBClassDis(this);
        image_details = mydb.getAllnotice(uname,s_code);
        final ListView lv1 = findViewById(R.id.msgview);
        myadapter = new discAdapter(this, image_details);
        lv1.setAdapter(myadapter);
        lv1.setSelection(myadapter.getCount() - 1);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is read as a string list; when its fifth entry is "A", its sixth
                // entry is saved as APNO before answer_discussion starts.
                ArrayList<String> whatever = (ArrayList<String>) lv1.getItemAtPosition(position);
                if (whatever.get(4).equals("A")) {
                    PreferenceManager.getDefaultSharedPreferences(class_discussion.this).edit().putString("APNO", whatever.get(5)).apply();
                    Intent intent = new Intent(class_discussion.this, answer_discussion.class);
                    startActivity(intent);
                }
            }
        });
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A finished sync's reply is read from its own task as a sync, even when a send has
                // started since.
                boolean synced = sync != null && sync.getStatus() == AsyncTask.Status.FINISHED;
                // These locals shadow the fields, so the rest of the method reads the chosen task
                // and type.
                SigninActivity mysign = synced ? sync : class_discussion.this.mysign;
                int reqType = synced ? 0 : class_discussion.this.reqType;
                // Clearing sync makes later broadcasts fall through to the send's task and
                // reqType.
                if (synced) sync = null;
                // For a sync, the dialog closes whatever the reply; "Error" and "NO" leave the
                // list unchanged and show no message.
                if (reqType == 0) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if (mysign.webresult.equals("Nonet")) {
                        Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Discussions !", Toast.LENGTH_SHORT).show();
                    }
                    else if (!mysign.webresult.equals("Error") && !mysign.webresult.equals("NO")) {
                        try {
                            JSONObject topObject = new JSONObject(mysign.webresult);
                            // The reply must hold both the approved and rejected arrays; a missing
                            // one throws JSONException and shows the server error toast.
                            JSONArray appArray = topObject.getJSONArray("approved");
                            JSONArray rejArray = topObject.getJSONArray("rejected");
                            for (int i = 0; i < appArray.length(); i++) {
                                JSONObject aObject = appArray.getJSONObject(i);
                                String forwhat;
                                // Registration numbers are compared ignoring case, so a topic
                                // started by this user gets the short label.
                                if (aObject.getString("regno").toUpperCase().equals(uname.toUpperCase()))
                                    forwhat = "Started by Me";
                                else forwhat = "Started by : "+aObject.getString("sname")+" of "+ aObject.getString("sclass") + " - " + aObject.getString("ssection");
                                // Each approved topic is stored with its label for this user and
                                // school.
                                mydb.insertnoticeA(aObject.getString("mess"), uname, aObject.getInt("apno"),aObject.getInt("qno"), forwhat, aObject.getString("qdate"), s_code);
                            }
                            for (int i = 0; i < rejArray.length(); i++) {
                                JSONObject aObject = rejArray.getJSONObject(i);
                                // Each rejected topic is marked through setstatus by its apno and
                                // qno.
                                mydb.setstatus(uname, aObject.getInt("apno"), aObject.getInt("qno"), s_code);
                            }
                            // Rather than adding the parsed rows, the list is refilled from
                            // getAllnotice, so it shows exactly what the database now returns for
                            // this user and school.
                            image_details.clear();
                            image_details.addAll(mydb.getAllnotice(uname, s_code));
                            discAdapter whatever = (discAdapter) lv1.getAdapter();
                            whatever.notifyDataSetChanged();
                            lv1.setSelection(lv1.getAdapter().getCount() - 1);
                        } catch (JSONException e) {
                            Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else if (reqType == 1) {
                    if (mysign.webresult.equals("Nonet")) {
                        Toast.makeText(context, "Internet Connection Not Available ! \n Can not Send Request !", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                    else if (!mysign.webresult.equals("Error") && !mysign.webresult.equals("NO")) {
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                        // The reply must be the topic number in decimal; Integer.parseInt throws
                        // NumberFormatException for any other text.
                        mcno = Integer.parseInt(mysign.webresult);     
                        Toast.makeText(getApplication(), "Discussion Topic Sent Successfully !", Toast.LENGTH_SHORT).show();
                        // The sent text is stored locally under that number, and the list is then
                        // reloaded.
                        mydb.insertnotice(mesg, uname, mcno, s_code);
                        image_details.clear();
                        image_details.addAll(mydb.getAllnotice(uname, s_code));
                        discAdapter whatever = (discAdapter) lv1.getAdapter();
                        whatever.notifyDataSetChanged();
                        lv1.setSelection(lv1.getAdapter().getCount() - 1);
                    }
                    else {
                        // Both "Error" and "NO" count as a failed send.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        Toast.makeText(getApplication(), "Discussion Topic not Sent ! Please Try Again After Some Time !", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        };
        // Both stay 0 when no rows of that kind are stored; otherwise they hold the mincnoA and
        // mincnoR results, sent as acno and rcno.
        int acno = 0, rcno = 0;
        if (mydb.cnoctrA(uname, s_code) > 0) {
            acno = mydb.mincnoA(uname, s_code);
        }
        if (mydb.cnoctrR(uname, s_code) > 0) {
            rcno = mydb.mincnoR(uname, s_code);
        }
        String data = "";
        try {
            data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
            data += "&" + URLEncoder.encode("acno", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(acno), "UTF-8");
            data += "&" + URLEncoder.encode("rcno", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(rcno), "UTF-8");
        } catch (Exception e) {
        }
        // Set before the task starts, so the receiver treats this reply as a sync.
        reqType = 0;
        String wurl = "https://" + s_code + "." + QuickstartPreferences.url_name + "get_discu.php";
        // sync keeps this task even after sendMessage replaces mysign, so its reply is still read
        // as a sync; the receiver switches on the reqType field, not on the constructor's
        // argument.
        sync = mysign = new SigninActivity(this, 1, wurl, data);
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }
    public void sendMessage(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view has focus to supply a window token.
        if(getCurrentFocus()!=null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mesg = mess.getText().toString();
        // Only the exact empty string is refused; a message made of spaces is sent.
        if (mesg.equals("")) {
            Toast.makeText(getApplication(), "Empty Message is not Allowed", Toast.LENGTH_SHORT).show();
            return;
        }
        reqType = 1;
        String data = "";
        try {
                data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
            data += "&" + URLEncoder.encode("msg", "UTF-8") + "=" + URLEncoder.encode(mesg, "UTF-8");
        } catch (Exception e) {
        }
        String wurl = "https://" + s_code + "." + QuickstartPreferences.url_name + "put_discu.php";
        // Replacing mysign leaves any running sync reachable through sync.
        mysign = new SigninActivity(this, reqType, wurl, data);
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
        // This dialog stays up until the receiver reads the send's reply.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        // Cleared only after the text has been copied into mesg.
        mess.setText("");
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            receiver.onReceive(this, new Intent());
        }
    }
    @Override
    protected void onPause() {
        // Replies that arrive while unregistered are picked up by the replay in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
