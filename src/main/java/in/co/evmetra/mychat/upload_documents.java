/*
 * Lets the user pick an image through the system content picker, previews it, then reads its
 * bytes, base64-encodes them and posts them form-encoded with the stored regno and the "who" extra
 * to a page on the school's host, which is built from SCODE. A SigninActivity task sends the
 * request. Its reply arrives as a local broadcast; the receiver reads mysign.webresult, dismisses
 * the progress dialog and shows a toast. The receiver is registered only between onResume and
 * onPause, and onResume replays a finished reply that arrived while paused. The receiver reads
 * mysign, which is set only by upload, so a reply is expected only after upload has run.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Uploads a picture of one document of the student; up_docu_main passes the document kind as the
 * two-letter "who". The picture is picked from the device, shown, and posted base64 with regno
 * and who to selfcare_st_photo.php.
 */
public class upload_documents extends BaseActivity {
    private Navigation_menu nmenu;
    private ProgressDialog progressDialog;
    private SigninActivity mysign;
    private BroadcastReceiver receiver;
    String s_code, regno, who;
    Uri fileUri;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When nmenu.t takes the item nothing else runs; only items it declines reach the
        // home-arrow check and the superclass.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_documents);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(upload_documents.this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // who, SCODE and UNAME are read once per creation. A missing preference gives "". SCODE
        // becomes the first label of the upload host and UNAME is sent as regno.
        who = getIntent().getStringExtra("who");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        s_code = prefs.getString("SCODE", "");
        regno = prefs.getString("UNAME", "");

        // The outcome comes from mysign.webresult, not from the broadcast intent. "Nonet" and
        // "Error" mean connection trouble and "NO" means the server refused; any other text counts
        // as success and closes the screen. Because the intent is ignored, onResume can call this
        // with an empty Intent.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Upload !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")) {
                    Toast.makeText(context, "Internet Connection Error ! \n Can not Upload !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("NO")) {
                    Toast.makeText(context, "Document Not Uploaded ! \n Please Try Later !", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Document Uploaded Successfully !", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so a broadcast sent while paused
        // is never delivered; the replay below covers that case.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // A reply that came while paused is read now; its progress dialog shows until it is read.
        if (progressDialog != null && progressDialog.isShowing() && mysign.getStatus() == AsyncTask.Status.FINISHED) {
            receiver.onReceive(this, new Intent());
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Lets the user pick a picture of the document; the answer comes to onActivityResult.
     */
    public void choose(View v) {
        // Request code 1 ties this pick to the check in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, keeps the previous fileUri, so an earlier
        // selection stays in place.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            fileUri = data.getData();
            ((ImageView) findViewById(R.id.docimage)).setImageURI(fileUri);
        }
    }

    public void upload(View v) {
        // Without a picked image nothing is sent and no dialog appears.
        if (fileUri == null) {
            Toast.makeText(this, "Please Select a Picture !", Toast.LENGTH_SHORT).show();
            return;
        }
        String urldata = "";
        String ipaddress = "https://";
        try {
            // The picture file is sent as it is, base64 encoded, under "image".
            InputStream in = getContentResolver().openInputStream(fileUri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream is copied in 8 KB chunks until read stops returning data. The whole file
            // is held in memory, and again as base64 text about 4/3 its size; for example, 3000
            // bytes become 4000 characters.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            in.close();
            // NO_WRAP keeps the base64 text on one line. URL-encoding then turns its '+', '/' and
            // '=' into %2B, %2F and %3D, so the form field survives intact.
            String image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            urldata = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(regno, "UTF-8");
            urldata = urldata + "&" + URLEncoder.encode("who", "UTF-8") + "=" + URLEncoder.encode(who, "UTF-8");
            urldata = urldata + "&" + URLEncoder.encode("image", "UTF-8") + "=" + URLEncoder.encode(image, "UTF-8");
        } catch (Exception e) {
        }
        ipaddress = ipaddress + s_code + "." + QuickstartPreferences.url_name + "selfcare_st_photo.php";
        (mysign = new SigninActivity(this, 1, ipaddress, urldata)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
        // The dialog's showing state is how onResume knows a reply is still pending, so it must be
        // shown for every upload that starts a task.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }
}
