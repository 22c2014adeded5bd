/*
 * Displays the bundled privacy policy page in a WebView.
 */
package in.co.evmetra.mychat;

import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyPolicyActivity extends BaseActivity {
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
       web=findViewById(R.id.webView);
       web.loadUrl("file:///android_asset/privacy.html");
    }
}
