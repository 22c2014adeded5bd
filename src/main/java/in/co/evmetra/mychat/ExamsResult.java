/*
 * Opens a school web page inside a WebView for the student saved in preferences, building the
 * address from the saved school code and registration number. Subclasses change only page(), so
 * the layout, menu handling, connectivity check and progress dialog stay shared. The progress
 * dialog covers the screen from the start of loading until the WebView reports the page finished.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

/**
 * Uses the timetable layout, showing the exam result page for the saved student; online_exams,
 * ClassSubjectRank and live_class show their pages the same way.
 */
public class ExamsResult extends BaseActivity {
    private Navigation_menu nmenu;
    private ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first; only when it does not handle it does the home
        // arrow close the screen.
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
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When offline, only the toast is shown: no dialog appears and the WebView stays blank.
        if (!DetectConnection.checkInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
        } else {
            WebView webView = findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDomStorageEnabled(true);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String regno = prefs.getString("UNAME", "");
            String scode = prefs.getString("SCODE", "");

            progressDialog = new ProgressDialog(this, R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();

            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    // onPageFinished can run more than once for one load, so the dialog is
                    // dismissed only while it is still showing.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
            webView.loadUrl("https://" + scode + "."
                    + QuickstartPreferences.url_name + page() + "?regno=" + regno);
        }
    }

    protected String page() {
        return "get_examresult.php";
    }
}
