/*
 * Shows the answers to one discussion topic for the stored student and lets the user post a new
 * answer. onCreate loads the topic and its answers from DBanswer, then starts a SigninActivity
 * fetch for answers after the highest stored answer number; sendMessage starts a second task that
 * posts an answer. One broadcast receiver reads both replies, choosing by the fetch field and
 * reqType, writes the results to DBanswer and reloads the list from it. The topic number, student
 * and branch code come from default preferences that an earlier screen must set.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class answer_discussion extends BaseActivity {
    private EditText mess;
    String uname,mesg,apno,s_code;
    private BroadcastReceiver receiver;
    private SigninActivity mysign;
    /** The answer fetch of onCreate until its reply is read; a post may start before it ends. */
    private SigninActivity fetch;
    private DBanswer mydb;
    private ProgressDialog progressDialog;
    /**
     * reqType is 0 for a fetch and 1 for a post; mcno holds the answer number the server returns
     * for a post.
     */
    private int apnoint,reqType,cno=0,mcno=0;
    private ArrayList<String> image_details= new ArrayList<>();
    private ansAdapter myadapter;
    private Navigation_menu nmenu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation menu's toggle gets the first look at each menu item, so the home case
        // below is reached only when it does not handle the tap.
        if (nmenu.t.onOptionsItemSelected(item))
        {
            return true;
        }
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_answer);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mess =  findViewById(R.id.msg);
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
        uname=prefs.getString("UNAME", "");
        apno=prefs.getString("APNO", "");
        s_code=prefs.getString("SCODE", "");
        // APNO must hold a number; an empty or non-numeric value makes parseInt throw and onCreate
        // stop here.
        apnoint=Integer.parseInt(apno);
        String sname=prefs.getString("SNAME", "");
        mydb = new DBanswer(this);
        // The entries from getonenotice come first, so they form row 0, which ansAdapter draws
        // with its own background.
        image_details=mydb.getonenotice(apnoint,uname,s_code);
        image_details.addAll(mydb.getAllnotice(uname,apnoint,s_code));
        final ListView lv1 = findViewById(R.id.msgview12);

        myadapter = new ansAdapter(this, image_details);
        lv1.setAdapter(myadapter);
        // Scrolls to the newest row; with an empty list the position is -1.
        lv1.setSelection(myadapter.getCount() - 1);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                lv1.getItemAtPosition(position);
            }

        });
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A finished fetch's reply is read from its own task as a fetch, even when a post
                // has started since.
                boolean fetched = fetch != null && fetch.getStatus() == AsyncTask.Status.FINISHED;
                // Example: the fetch is still running when the user posts, so mysign and reqType
                // now describe the post. When the fetch finishes, this branch reads it as type 0
                // and clears fetch, so the post's broadcast later reads mysign with reqType 1.
                SigninActivity mysign = fetched ? fetch : answer_discussion.this.mysign;
                int reqType = fetched ? 0 : answer_discussion.this.reqType;
                if (fetched) fetch = null;
                // On a fetch, "Error" is ignored without a message and "NO" leaves the list as it
                // is; only other text is parsed.
                if(reqType==0) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (mysign.webresult.equals("Nonet")) {
                        Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Discussions !", Toast.LENGTH_SHORT).show();
                    } else if (mysign.webresult.equals("Error")) {
                        //Connection Error
                    }
                    else if (!mysign.webresult.equals("NO")) {
                        try {
                            JSONObject jsonObj = new JSONObject(mysign.webresult);
                            JSONArray arrjson = jsonObj.getJSONArray("answer");
                            for (int i = 0; i < arrjson.length(); i++) {
                                JSONObject c = arrjson.getJSONObject(i);
                                String w_name;
                                // The author label decides the row colour in ansAdapter: the
                                // user's own number, compared ignoring case, gives "Answer by Me";
                                // class "@@@" adds the " (Admin) " marker; anyone else shows name,
                                // class and section.
                                if(c.getString("regno").toUpperCase().equals(uname.toUpperCase())) {
                                    w_name="Answer by Me";}
                                else if(c.getString("sclass").equals("@@@"))
                                {
                                    w_name="Answer by : "+c.getString("sname")+" (Admin) ";
                                }
                                else {
                                    w_name="Answer by : "+c.getString("sname")+" of "+c.getString("sclass")+ " - "+c.getString("ssection");
                                }
                                // Every fetched answer is written to the database first, and the
                                // list is then rebuilt from the database instead of being appended
                                // to.
                                mydb.insertnotice(c.getString("answer"),uname,c.getInt("ansno"),c.getInt("apno"),w_name,c.getString("adate"),s_code);

                            }
                            // The same list object the adapter holds is cleared and refilled, so
                            // notifying the adapter is enough without calling updateList.
                            image_details.clear();
                            image_details.addAll(mydb.getonenotice(apnoint,uname,s_code));
                            image_details.addAll(mydb.getAllnotice(uname,apnoint,s_code));
                            ansAdapter cv3 = (ansAdapter) lv1.getAdapter();
                            cv3.notifyDataSetChanged();
                            lv1.setSelection(lv1.getAdapter().getCount() - 1);
                        }
                        catch(JSONException e)
                        {
                            Toast.makeText(context, "Error Connecting Server ! \n Can not Fetch Discussions !", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else if(reqType==1)
                {
                    if(mysign.webresult.equals("Nonet"))
                    {
                        Toast.makeText(context,"Internet Connection Not Available ! \n Can not Send Request !",Toast.LENGTH_SHORT).show();
                        if(progressDialog!=null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                    }
                    else if(mysign.webresult.equals("Error") || mysign.webresult.equals("NO"))
                    {
                        if(progressDialog!=null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplication(),"Discussion Topic not Sent ! Please Try Again After Some Time !",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A successful post replies with the new answer number as plain text; a
                        // reply that is not an integer makes parseInt throw.
                        mcno = Integer.parseInt(mysign.webresult);
                        Toast.makeText(getApplication(), "Discussion Topic Sent Successfully !", Toast.LENGTH_SHORT).show();
                        String currentDate = "";
                        Date date = new Date();
                        // The local date is stored as day-month-year, for example "05-03-2024".
                        DateFormat df6 = new SimpleDateFormat("dd-MM-yyyy");
                        currentDate = df6.format(date);
                        // Stored locally under the returned number, so the next fetch's highest
                        // stored answer number already covers this answer.
                        mydb.insertnotice(mesg,uname,mcno,apnoint,"Answer by Me",currentDate,s_code);
                        image_details.clear();
                        image_details.addAll(mydb.getonenotice(apnoint,uname,s_code));
                        image_details.addAll(mydb.getAllnotice(uname,apnoint,s_code));
                        ansAdapter cv4 = (ansAdapter) lv1.getAdapter();
                        cv4.notifyDataSetChanged();
                        lv1.setSelection(lv1.getAdapter().getCount() - 1);
                    }
                }
            }
        };
        // 0 when no answer is stored for this topic; otherwise the highest stored answer number,
        // which is sent as "ano".
        int mx_p=0;
        if(mydb.cnoctr(uname,apnoint,s_code)>0)
        {
            mx_p=mydb.maxano(uname,apnoint,s_code);
        }
        String data = "";
        try{
            // Form body "apno=<topic>&ano=<highest stored>&regno=<user>".
            data = URLEncoder.encode("apno", "UTF-8")
                    + "=" + URLEncoder.encode(String.valueOf(apnoint), "UTF-8");
            data += "&" + URLEncoder.encode("ano", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(mx_p), "UTF-8");
            data += "&" + URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
        }
        catch(Exception e)
        {

        }
        reqType=0;
        // Both fields point at the same task, so the receiver can tell the fetch apart once a
        // later post replaces mysign.
        fetch=mysign=new SigninActivity(this,1,"https://"+s_code+"."+QuickstartPreferences.url_name+"get_disc_answer.php",data);
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"aaa","bbb"});
        progressDialog = new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

    }
    public void sendMessage(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getCurrentFocus()!= null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        mesg =mess.getText().toString();
        // Only an exactly empty string is refused; text of spaces alone is sent.
        if(mesg.equals(""))
        {
            Toast.makeText(getApplication(),"Empty Answer is not Allowed",Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Set before the task starts so the receiver reads its reply as a post.
            reqType=1;
            String data = "";
            try {
                data = URLEncoder.encode("regno", "UTF-8")
                        + "=" + URLEncoder.encode(uname, "UTF-8");
                data += "&" + URLEncoder.encode("msg", "UTF-8") + "=" + URLEncoder.encode(mesg, "UTF-8");
                data += "&" + URLEncoder.encode("apno", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(apnoint), "UTF-8");

            } catch (Exception e) {

            }
            mysign = new SigninActivity(this, 1, "https://"+s_code+"."+QuickstartPreferences.url_name+"put_answer.php", data);
            mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"aaa", "bbb"});
            progressDialog = new ProgressDialog(this,R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            // The box is cleared at once, while mesg keeps the text for the local insert when the
            // post succeeds.
            mess.setText("");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so a reply that arrives while paused is handled by the
        // check below.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            receiver.onReceive(this, new Intent());
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no broadcast reaches the receiver once paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }


}
