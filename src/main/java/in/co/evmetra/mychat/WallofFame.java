/*
 * Shows the student's wall-of-fame page from the school server in a WebView, guarded by a
 * connectivity check. onCreate sets up the navigation menu and up arrow. If the device is online,
 * it reads the user name and school code from shared preferences, shows a progress dialog and
 * loads the page. The WebViewClient dismisses the dialog once loading finishes. When offline, only
 * a toast appears and nothing is loaded.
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

public class WallofFame extends BaseActivity {


    private Navigation_menu nmenu;
    private ProgressDialog progressDialog;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // nmenu.t gets the item first, and when it returns true nothing else handles it.
        if (nmenu.t.onOptionsItemSelected(item)) {

            return true;

        }
        // The up arrow turned on by setDisplayHomeAsUpEnabled arrives as android.R.id.home and
        // closes the screen.
        if (item.getItemId() == android.R.id.home) {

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


       // Checked before the dialog is created, so an offline start shows only the toast.
       if (!DetectConnection.checkInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
        }  else {

        WebView mysite;
        mysite = findViewById(R.id.webView);
         SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String u_name = sharedPreferences.getString(QuickstartPreferences.USERNAME, "");

        String s_name = sharedPreferences.getString(QuickstartPreferences.STUDENTNAME, "");

        String s_code = sharedPreferences.getString(QuickstartPreferences.SCODE, "");

        // Stays visible from before loadUrl until onPageFinished dismisses it.
        progressDialog = new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        mysite.setWebViewClient(new WebViewClient() {
         public void onPageFinished(WebView view, String url) {

                // The page can report finishing more than once, so the null and isShowing checks
                // keep a second call from dismissing a dialog that is already closed.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();


                }

            }
        });
        mysite.loadUrl("https://" + s_code + "."+QuickstartPreferences.url_name+"get_studentwalloffame.php?regno="+u_name);
    }

    }

}
