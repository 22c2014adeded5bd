/*
 * Drives AcademicsMain's button list. Each test signs in student 1001, clicks one button, builds
 * the activity that the resulting intent names, and inspects its WebView or its toast. Together
 * the tests check that every button loads its page for the stored regno, that the class-link
 * screen hands outside links to the system viewer while keeping bundled pages, and that offline
 * screens toast and load nothing.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The academics menu's nine pages. */
public class AcademicsTest extends AppTest {
    /** The pages of AcademicsMain's buttons, in layout order. */
    static final String[] PAGES = {"get_mytimetable.php", "get_zoom_class.php", "get_live_class.php",
            "get_online_exam.php", "get_nextclasstest.php", "get_classtestresult.php",
            "get_classsubjectrank.php", "get_studentwalloffame.php", "get_examresult.php"};

    /** Clicks AcademicsMain's button i and starts the screen it asks for. */
    Activity openButton(int i) throws Exception {
        // A fresh menu is built for each click, so one test can open every button in turn.
        AcademicsMain menu = open(AcademicsMain.class);
        ViewGroup scroll = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.menu_right)).getChildAt(0);
        ViewGroup list = (ViewGroup) scroll.getChildAt(0);
        // The count check ties PAGES to the layout: adding or removing a button fails here rather
        // than letting an index point at the wrong page.
        assertEquals(PAGES.length, list.getChildCount());
        list.getChildAt(i).performClick();
        Intent next = nextStarted(menu);
        // The class is taken from the intent's component, so whichever screen the button names is
        // built with that same intent and its extras.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static String loaded(Activity screen) {
        // getLastLoadedUrl gives null when nothing was loaded, which the offline test relies on.
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void eachButtonLoadsItsPageForTheStoredStudent() throws Exception {
        signedIn("1001", "pass1001");
        for (int i = 0; i < PAGES.length; i++) {
            assertEquals("https://SBT." + QuickstartPreferences.url_name + PAGES[i] + "?regno=1001", loaded(openButton(i)));
        }
    }

    @Test
    public void zoomClassHandsOutsideLinksToTheSystem() throws Exception {
        signedIn("1001", "pass1001");
        Activity zoom = openButton(1);
        assertEquals(zoom_class.class, zoom.getClass());
        WebView web = zoom.findViewById(R.id.webView);
        String meeting = "https://zoom.example/j/5550001"; // the link get_zoom_class.php shows class V A
        // A true result means the WebView does not load the link itself; the screen must instead
        // have started an ACTION_VIEW intent, checked next.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, meeting));
        Intent view = nextStarted(zoom);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(meeting, view.getDataString());
        // A bundled asset page returns false, so the WebView keeps loading it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/privacy.html"));
    }

    @Test
    public void withoutNetworkEachScreenToastsAndLoadsNothing() throws Exception {
        signedIn("1001", "pass1001");
        networkOff();
        for (int i = 0; i < PAGES.length; i++) {
            // The reset makes the checked toast this screen's own, not one left by the previous
            // button.
            ShadowToast.reset();
            Activity screen = openButton(i);
            assertEquals("Internet Connection Not Available ! \n Can not Fetch Data !", ShadowToast.getTextOfLatestToast());
            assertNull(PAGES[i], loaded(screen));
        }
    }
}
