/*
 * Loads the get_zoom_class.php page for the stored user from a host built from the school code
 * into a WebView with JavaScript and DOM storage on, but only when a connection check passes. A
 * progress dialog shows from the start of the load until a page finishes. Links to app assets stay
 * in the WebView; every other link is handed to whatever app handles ACTION_VIEW.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceManager;

public class zoom_class extends BaseActivity {
    private Navigation_menu nmenu;
    private ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation drawer toggle handles the item first; the Up arrow then closes the
        // activity.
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
        // This layout supplies the webView used below.
        setContentView(R.layout.mytimetable);
        View v = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this,v);
        ActionBar actionBar=getSupportActionBar(); // Show the Up button in the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Without a connection only a toast shows: the WebView gets no settings, no dialog opens
        // and nothing loads.
        if(!DetectConnection.checkInternetConnection(this))
        {Toast.makeText(getApplicationContext(), "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();}
        else {
            WebView wv =findViewById(R.id.webView);

            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setLoadWithOverviewMode(true);
            wv.getSettings().setBuiltInZoomControls(true);
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setAllowContentAccess(true);
            wv.getSettings().setAllowFileAccess(true);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String uname = prefs.getString("UNAME", "");
            prefs.getString("SNAME", "");
            String s_code = prefs.getString("SCODE", "");

            // The dialog opens before the load starts and closes in onPageFinished.
            progressDialog = new ProgressDialog(this, R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();

            wv.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Local asset pages stay in the WebView, everything else opens externally
                    if (url.contains("android_asset"))
                    {
                        return false;
                    }
                    else
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // onPageFinished can fire for more than one page; the isShowing check makes
                    // later calls do nothing.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            });
            String li_url = "https://"+s_code+"."+ QuickstartPreferences.url_name+"get_zoom_class.php?regno="+Uri.encode(uname);
            wv.loadUrl(li_url);

        }
    }
    private class WebViewInterface {
        @JavascriptInterface
        public void onError(String error) {
            throw new Error(error);
        }
    }
}
