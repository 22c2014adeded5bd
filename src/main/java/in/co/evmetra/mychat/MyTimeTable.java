/*
 * Shows the student's timetable as a web page. onCreate builds the side drawer through
 * Navigation_menu. If a connection is available, it then loads a page from the school's subdomain,
 * passing the registration number from preferences, with JavaScript, DOM storage and zoom enabled.
 * A progress dialog covers the wait until a page finishes loading. onOptionsItemSelected handles
 * the drawer toggle and the up button.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

public class MyTimeTable extends BaseActivity {
    private Navigation_menu nmenu;
    private ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets first claim, so the toolbar icon opens and closes the drawer.
        // nmenu is assigned in onCreate, which runs before any menu item can be selected.
        if (nmenu.t.onOptionsItemSelected(item))
            return true;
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
        setContentView(R.layout.mytimetable);
        View decorView = getWindow().getDecorView();
        View rootView = decorView.getRootView();
        nmenu = new Navigation_menu(MyTimeTable.this, rootView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When offline, only a toast appears; the WebView stays empty and no dialog is shown.
        if (!DetectConnection.checkInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
        } else {

            WebView webView = findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(true);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String regno = prefs.getString("UNAME", "");
            String sname = prefs.getString("SNAME", "");
            String scode = prefs.getString("SCODE", "");

            // The dialog is shown before loading starts and dismissed in onPageFinished.
            progressDialog = new ProgressDialog(this, R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();

            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    // onPageFinished can run more than once, for example on redirects, so the
                    // isShowing check keeps later calls from acting on a closed dialog.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });

            webView.loadUrl("https://" + scode + "."
                    + QuickstartPreferences.url_name + "get_mytimetable.php?regno=" + regno);
        }
    }

    private class WebViewInterface {

        @JavascriptInterface
        public void onError(String error) {
            throw new Error(error);
        }
    }
}
