/*
 * Shows a fee page from the school server in a WebView and bridges it to a native payment
 * checkout. When online, onCreate builds the first address from the stored school code, login name
 * and the passed page name, then wires a download listener and a WebViewClient. The client hands
 * payment links to the checkout activity, keeps school-host links inside the WebView and sends
 * other links to outside apps. onActivityResult then loads the page saved in phpfile_redirect with
 * the gateway response attached.
 */
package in.co.evmetra.mychat;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.garrebex.ndpsaipaycheckout.PayActivity;

public class feedetails extends BaseActivity {

    WebView browser;
    /**
     * School code from preferences. With QuickstartPreferences.url_name it forms the host used for
     * every page load and by isSchoolPage.
     */
    String s_code;
    /**
     * Set from the payment link's phpfile_redirect parameter before checkout starts, and read back
     * in onActivityResult to pick the page that receives the response.
     */
    String phpfile_redirect;
    private ProgressDialog progressDialog;
    private Navigation_menu nmenu;

    public boolean onOptionsItemSelected(MenuItem item) {
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mytimetable);
        View decorView = getWindow().getDecorView();
        final View rootView = decorView.getRootView();
        nmenu = new Navigation_menu(feedetails.this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a connection only a toast appears. The WebView is not set up or loaded, and no
        // progress dialog is created.
        if (!DetectConnection.checkInternetConnection(feedetails.this)) {
            Toast.makeText(getApplicationContext(), "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
        } else {

            browser=findViewById (R.id.webView);
            browser.getSettings().setJavaScriptEnabled(true);

            String phppageposted = "", stitle="";

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                phppageposted = (String) extras.get("phpfile");
                stitle= (String) extras.get("title");
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // The UNAME preference is sent as the regno parameter of the first page load.
            final String merchantid=settings.getString("UNAME", "") ;
            String stname=settings.getString("SNAME", "");
            setTitle( stitle +" ("+ stname +")" );
            s_code = settings.getString("SCODE", "");

            // Shown until a page finishes loading. onPageFinished dismisses it, and
            // onActivityResult shows it again for the redirect load.
            progressDialog = new ProgressDialog(this, R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();

            browser.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                        String contentDisposition, String mimetype,
                        long contentLength) {

                    // Each download goes to the system download manager. It is saved in the public
                    // Downloads folder under a file name guessed from the URL, content disposition
                    // and MIME type, with a notification that stays after completion.
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));

                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.setDescription("Downloading file...");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), "Downloading...",
                            Toast.LENGTH_SHORT).show();

                    // The completion receiver is unregistered first, ignoring the exception raised
                    // when it is not registered yet, so repeated downloads keep a single
                    // registration.
                    try {
                        unregisterReceiver(onComplete);
                    } catch (Exception e) {

                    }
                    registerReceiver(onComplete, new IntentFilter(
                            DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_NOT_EXPORTED);

                }


                // Shows the same toast for every completion broadcast it receives, without
                // checking the download id.
                BroadcastReceiver onComplete = new BroadcastReceiver() {
                    public void onReceive(Context ctxt, Intent intent) {
                        Toast.makeText(getApplicationContext(),
                                "Downloading Complete", Toast.LENGTH_SHORT).show();
                    }

                };
            });

            browser.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Payment links from the school's pages are handed over to the gateway's checkout activity
                    if (url.startsWith("https://atompay.com/paymentuser1?")) {
                        // A payment link is acted on only when the page currently shown is on the
                        // school host. Otherwise returning true swallows it and nothing loads.
                        if (!isSchoolPage(view.getUrl())) {
                            return true;
                        }
                        // Saved before launching checkout because onActivityResult needs it to
                        // build the return page address.
                        phpfile_redirect = Uri.parse(url).getQueryParameter("phpfile_redirect");

                        // Each checkout extra is copied from the link's query parameter of the
                        // same name, except the currency, which is fixed, and isLive, which
                        // becomes a boolean.
                        Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                        intent.putExtra("merchantId", Uri.parse(url).getQueryParameter("merchantId"));
                        intent.putExtra("password", Uri.parse(url).getQueryParameter("password"));
                        intent.putExtra("prodid", Uri.parse(url).getQueryParameter("prodid"));
                        intent.putExtra("txncurr", "INR");
                        intent.putExtra("custacc", Uri.parse(url).getQueryParameter("custacc"));
                        intent.putExtra("amt", Uri.parse(url).getQueryParameter("amt"));
                        intent.putExtra("txnid", Uri.parse(url).getQueryParameter("txnid"));
                        intent.putExtra("signature_request", Uri.parse(url).getQueryParameter("signature_request"));
                        intent.putExtra("signature_response", Uri.parse(url).getQueryParameter("signature_response"));
                        intent.putExtra("enc_request", Uri.parse(url).getQueryParameter("enc_request"));
                        intent.putExtra("salt_request", Uri.parse(url).getQueryParameter("salt_request"));
                        intent.putExtra("salt_response", Uri.parse(url).getQueryParameter("salt_response"));
                        intent.putExtra("enc_response", Uri.parse(url).getQueryParameter("enc_response"));
                            // isLive is set only for the exact strings "true" or "false"; any
                            // other value leaves the extra unset.
                            if (Uri.parse(url).getQueryParameter("isLive").toString().equals("true")) {
                                intent.putExtra("isLive", true);
                            } else if (Uri.parse(url).getQueryParameter("isLive").toString().equals("false")) {
                                intent.putExtra("isLive", false);
                            }
                        intent.putExtra("custFirstName", Uri.parse(url).getQueryParameter("custFirstName"));
                        intent.putExtra("customerEmailID", Uri.parse(url).getQueryParameter("customerEmailID"));
                        intent.putExtra("customerMobileNo", Uri.parse(url).getQueryParameter("customerMobileNo"));
                        intent.putExtra("udf1", Uri.parse(url).getQueryParameter("udf1"));
                        intent.putExtra("udf2", Uri.parse(url).getQueryParameter("udf2"));
                        intent.putExtra("udf3", Uri.parse(url).getQueryParameter("udf3"));
                        intent.putExtra("udf4", Uri.parse(url).getQueryParameter("udf4"));
                        intent.putExtra("udf5", Uri.parse(url).getQueryParameter("udf5"));
                        intent.putExtra("udf21", Uri.parse(url).getQueryParameter("udf21"));
                        startActivityForResult(intent, 1);
                    } else if (isSchoolPage(url)) {
                        view.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                    // Returning true in every branch means the WebView never navigates by itself;
                    // each load above is explicit.
                    return true;

                }

                // Runs after every page, so it dismisses the dialog for both the first load and
                // the redirect after payment.
                public void onPageFinished(WebView view, String url) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }



            });

            // First load: the page path from the extras plus query parameters carrying the stored
            // login name, payfee=N and atom=Y.
            browser.loadUrl("https://"+ s_code +"."+QuickstartPreferences.url_name +phppageposted+"?regno="+merchantid+"&payfee=N&atom=Y");
        }
    }

    /**
     * Passes only an https URL whose host equals, ignoring case, the host built from s_code and
     * url_name; a null URL fails. The same path over http, or on any other host, fails.
     */
    private boolean isSchoolPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = Uri.parse("https://" + s_code + "." + QuickstartPreferences.url_name).getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && host != null && host.equalsIgnoreCase(uri.getHost());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("resultCode = " + resultCode);
        System.out.println("onActivityResult data = " + data);
        // A null result or result code 2 counts as cancelled. Any other code with data is sent on
        // to the redirect page.
        if (data == null || resultCode == 2) {
            Toast.makeText(getApplicationContext(), "Transaction Cancelled!", Toast.LENGTH_LONG).show();
        } else {
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            // The gateway response is appended to the URL encoded, so its reserved characters
            // reach the page as sent.
            browser.loadUrl("https://"+ s_code +"."+QuickstartPreferences.url_name + phpfile_redirect + "?data="+Uri.encode(data.getExtras().getString("response")));
        }
    }
}
