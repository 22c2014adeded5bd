/*
 * Checks feesmain's buttons and the feedetails web page each one opens, including how the page's
 * WebViewClient routes links. Each button loads a PHP page on the branch's host with the student's
 * regno. A pay link becomes a PayActivity intent, and that activity's result either reloads the
 * fee page or loads the payment response page. The WebView does not fetch pages under Robolectric,
 * so the test fetches the page itself and hands the link to the client. Links off the school host,
 * downloads and an offline start are checked last.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrebex.ndpsaipaycheckout.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The fee pages and paying what is due through the checkout. */
public class FeesTest extends AppTest {
    /**
     * Lists, in button order, the page each feesmain button loads and the title word shown for it;
     * buttons 1 and 2 share the Transport Fee title.
     */
    static final String[][] BUTTONS = {{"app_getstudentfee.php", "School Fee"}, {"app_getstudenttfee.php", "Transport Fee"},
            {"app_gettpayhistory.php", "Transport Fee"}, {"app_getpayhistory.php", "Fee History"}};

    /** Clicks feesmain's button i and starts the feedetails it asks for. */
    feedetails openButton(int i) {
        feesmain menu = open(feesmain.class);
        // The buttons are children of the first child of menu_right's first child, so a change to
        // that nesting breaks the index.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.menu_right)).getChildAt(0);
        ((ViewGroup) scroll.getChildAt(0)).getChildAt(i).performClick();
        Intent next = nextStarted(menu);
        assertEquals(feedetails.class.getName(), next.getComponent().getClassName());
        return open(next, feedetails.class);
    }

    static WebView web(Activity a) {
        return a.findViewById(R.id.webView);
    }

    static String home() {
        // The host is the branch code, SBT, followed by url_name, and page names are appended to
        // it directly.
        return "https://SBT." + QuickstartPreferences.url_name;
    }

    @Test
    public void eachButtonLoadsItsFeePageWithItsTitle() throws Exception {
        signedIn("1001", "pass1001");
        for (int i = 0; i < BUTTONS.length; i++) {
            feedetails fees = openButton(i);
            // Every page is loaded with regno, payfee=N and atom=Y.
            assertEquals(home() + BUTTONS[i][0] + "?regno=1001&payfee=N&atom=Y", shadowOf(web(fees)).getLastLoadedUrl());
            // The title is the button's title word with the student's name in brackets.
            assertEquals(BUTTONS[i][1] + " (Aarav Sharma)", fees.getTitle().toString());
        }
    }

    @Test
    public void payLinkGoesToCheckoutAndItsAnswerIsShown() throws Exception {
        signedIn("1001", "pass1001");
        feedetails fees = openButton(0);
        WebView web = web(fees);
        // The WebView engine's part: fetch the page and follow its pay link.
        String page;
        // Opening the loaded URL fetches the page from the test server.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes the first matching pay link from the page's hrefs, whose escaped &amp; is turned
        // back into & below.
        Matcher m = Pattern.compile("href=\"(https://atompay.com/[^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        String link = m.group(1).replace("&amp;", "&");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A return of true means the client takes over the pay link instead of letting the page
        // load it.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        Intent payIntent = nextStarted(fees);
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals("TEST1001", payIntent.getStringExtra("merchantId"));
        assertEquals("5000.00", payIntent.getStringExtra("amt")); // the two school fees due
        assertEquals("1001", payIntent.getStringExtra("custacc"));
        // The default of true makes this fail when isLive is missing, not only when it is true.
        assertEquals(false, payIntent.getBooleanExtra("isLive", true));

        // The stand-in answers unpaid.
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup();
        // Hands the checkout's result code and intent back to feedetails, as onActivityResult
        // would receive them.
        shadowOf(fees).receiveResult(payIntent, shadowOf(pay.get()).getResultCode(), shadowOf(pay.get()).getResultIntent());
        assertEquals("Transaction Cancelled!", ShadowToast.getTextOfLatestToast());
        // After a cancelled payment the fee page is loaded again with the same query.
        assertEquals(home() + "app_getstudentfee.php?regno=1001&payfee=N&atom=Y", shadowOf(web).getLastLoadedUrl());

        // Made to answer paid: the redirect page is loaded with the response.
        pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup();
        pay.get().paid("TXN42+OK&amt=5000.00");
        shadowOf(fees).receiveResult(payIntent, shadowOf(pay.get()).getResultCode(), shadowOf(pay.get()).getResultIntent());
        // The response is URL-encoded into data, so + becomes %2B, & becomes %26 and = becomes
        // %3D.
        assertEquals(home() + "app_payresponse.php?data=TXN42%2BOK%26amt%3D5000.00", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linksDownloadsAndNoNetwork() throws Exception {
        signedIn("1001", "pass1001");
        feedetails fees = openButton(3);
        WebView web = web(fees);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the school host loads in the same web view.
        client.shouldOverrideUrlLoading(web, home() + "app_getstudentfee.php?regno=1001");
        assertEquals(home() + "app_getstudentfee.php?regno=1001", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "https://bank.example/receipt");
        // A link elsewhere is started as an intent whose data is that URL.
        assertEquals("https://bank.example/receipt", nextStarted(fees).getDataString());
        web.loadUrl("https://bank.example/receipt"); // the engine on a page outside the school:
        assertTrue(client.shouldOverrideUrlLoading(web, "https://atompay.com/paymentuser1?amt=1&isLive=false"));
        assertNull(nextStarted(fees)); // its pay links start no checkout

        // The file name in the content disposition, receipt.pdf, becomes the download's title.
        shadowOf(web).getDownloadListener().onDownloadStart(home() + "files/receipt.pdf", "UA",
                "attachment; filename=receipt.pdf", "application/pdf", 100);
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        // Exactly one request is queued with DownloadManager.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("receipt.pdf", shadowOf(shadowOf(dm).getRequest(0)).getTitle());
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());

        networkOff();
        ShadowToast.reset();
        // Offline, feedetails shows the toast and loads no page at all.
        fees = openButton(0);
        assertEquals("Internet Connection Not Available ! \n Can not Fetch Data !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web(fees)).getLastLoadedUrl());
    }
}
