/*
 * Posts a prepared form body over HTTPS to a given URL in the background and exposes the outcome
 * in the public webresult field. doInBackground sets webresult to the first line of a 200 reply,
 * to "Error" for any other status, or to "Nonet" if any exception is thrown. onPostExecute then
 * sends the local broadcast "in.co.evmetra.mychat.CUSTOM_INTENT" with no extras. Listeners must
 * therefore read webresult from the task itself.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SigninActivity extends AsyncTask<String, Void, String> {
    private String data;
    private EditText statusField, roleField;
    /**
     * Stays empty until doInBackground assigns it.
     */
    public String webresult = "";
    private Context context;
    private int byGetOrPost = 0;
    private String link;


    public SigninActivity(Context context, int flag,String url,String data) {
        this.context = context;
        byGetOrPost = flag;
        link=url;
        this.data=data;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... arg0) {
        try {

            String username = arg0[0];
            String password = arg0[1];
              URL url = new URL(link);
            // Because of this cast, only https links work: an http URL throws ClassCastException,
            // which ends up as "Nonet".
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // Connecting and reading each wait at most 15 seconds. A timeout also lands in the
            // catch and gives "Nonet".
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            // The body is written as given, so callers must URL-encode it beforehand.
            wr.write(data);
            wr.flush();
            StringBuilder sb = new StringBuilder();
            int HttpResult = conn.getResponseCode();
           if (HttpResult == HttpURLConnection.HTTP_OK) {
               BufferedReader br = new BufferedReader(
                       new InputStreamReader(conn.getInputStream()));
                // Only the first line of the body is kept, and a 200 reply with an empty body
                // leaves webresult empty.
                String line = br.readLine();
                if (line != null) {
                    sb.append(line);
                }
                webresult = sb.toString();
            }
                else
            {
                 webresult = "Error";
            }
            // This return value only reaches onPostExecute, which does not use it; callers read
            // webresult instead.
            return sb.toString();

        } catch (Exception e) {
            webresult = "Nonet";
            return "Exception: " + e.getMessage();

        }

    }


    @Override
    protected void onPostExecute(String result) {
        Intent intent = new Intent("in.co.evmetra.mychat.CUSTOM_INTENT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }


}
