/*
 * Checks MainActivity's sign-in against the test server: what logon.php receives, and what the app
 * stores in DBHelper and preferences on success. It also covers which inputs are refused before or
 * after the request is sent, and the redirect taken when a student is already stored. The last
 * tests cover the permission gate on the login button and the privacy page loaded from the app's
 * assets. The tests assert on stored rows, preferences, toasts and started intents rather than on
 * the screen's fields.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** Signing in on MainActivity, and the privacy policy from MainActivity. */
public class SignInTest extends JobsBase {

    /**
     * Opens a fresh MainActivity and signs in on it through the inherited two-screen overload.
     */
    MainActivity login(String regno, String pass) {
        return login(open(MainActivity.class), regno, pass);
    }

    @Test
    public void studentSignsInAndNextpageOpens() {
        MainActivity main = login("1002", "pass1002");
        // Sign-in completes asynchronously; the screen finishing marks its end.
        await(main::isFinishing);

        Map<String, String> sent = last(server.received("logon.php"));
        assertEquals("1002", sent.get("rno"));
        assertEquals("pass1002", sent.get("pass"));
        // The stored row is looked up by regno and school code, and its columns are checked by
        // position, so a column reorder in DBHelper breaks these asserts.
        List<String> row = new DBHelper(app).getAllCotactsnew("1002", "SBT");
        assertEquals("Diya Patel", row.get(1));
        assertEquals("V", row.get(5));
        assertEquals("photos/1002.jpg", row.get(11));
        assertEquals("1002", prefs().getString("UNAME", ""));
        assertEquals("Diya Patel", prefs().getString("SNAME", ""));
        assertEquals("SBT", prefs().getString("SCODE", ""));
        Intent next = started(main, nextpage.class);
        // nextpage must be opened from the very intent MainActivity started, and its title ends
        // with the signed-in name in brackets.
        assertTrue(open(next, nextpage.class).getTitle().toString().endsWith("(Diya Patel)"));
    }

    @Test
    public void wrongPasswordAndEmptyUsernameAreRefused() {
        MainActivity main = login("", "pass1002");
        // The empty username is refused without a request, so the toast is read at once with no
        // waiting.
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());

        int asked = server.received("logon.php").size();
        // The count taken before and the toast reset make the checks below refer only to the
        // second attempt.
        ShadowToast.reset();
        main = login("1002", "wrong");
        assertEquals("Username and password doesn't match", awaitToast());
        // Exactly one request is made for the wrong password.
        assertEquals(asked + 1, server.received("logon.php").size());
        // A failed sign-in stores no student.
        assertTrue(new DBHelper(app).getAllCotacts().isEmpty());
        assertFalse(main.isFinishing());
        assertNull(nextStarted(main));
    }

    @Test
    public void theChosenBranchIsAskedAndNoBranchIsRefused() {
        int asked = server.received("logon.php").size();
        // Spinner position 0 selects no school, and the attempt is refused before any request is
        // made.
        MainActivity main = login(open(MainActivity.class), 0, "1001", "maple1001");
        assertEquals("Please Enter the SCHOOL CODE", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.received("logon.php").size());

        // Position 2 selects the branch whose code is MAPLELEAF, and the student's data is stored
        // under that code and saved as SCODE.
        login(main, 2, "1001", "maple1001");
        await(main::isFinishing);
        assertEquals("Ishaan Rao", new DBHelper(app).getAllCotactsnew("1001", "MAPLELEAF").get(1));
        assertEquals("MAPLELEAF", prefs().getString("SCODE", ""));
    }

    @Test
    public void aStoredStudentGoesToAddStudent() throws Exception {
        // With a student already stored, MainActivity finishes at once and starts addStudent
        // instead of showing the login form.
        signedIn("1001", "pass1001");
        MainActivity main = open(MainActivity.class);

        assertTrue(main.isFinishing());
        started(main, addStudent.class);
    }

    @Test
    public void loginWaitsForThePermissions() {
        // With the camera permission denied, the screen keeps the login button disabled and asks
        // for permissions with request code 112.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = open(MainActivity.class);
        assertFalse(main.findViewById(R.id.button).isEnabled());
        assertEquals(112, shadowOf(main).getLastRequestedPermission().requestCode);

        // Results are fed in by hand: a denial leaves the button disabled, and a later grant
        // enables it.
        main.onRequestPermissionsResult(112, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("PERMISSIONS DENIED ! CAN NOT LOGIN", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.button).isEnabled());
        main.onRequestPermissionsResult(112, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(main.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void privacyPolicyShowsTheBundledPage() throws Exception {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.privacy).performClick();
        // The policy screen is opened from the intent the privacy click started, and it must load
        // the bundled asset page.
        PrivacyPolicyActivity policy = open(started(main, PrivacyPolicyActivity.class), PrivacyPolicyActivity.class);
        WebView web = policy.findViewById(R.id.webView);
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        // The asset itself must contain the heading, so an empty or replaced file fails here.
        try (InputStream page = app.getAssets().open("privacy.html")) {
            assertTrue(new String(page.readAllBytes()).contains("<h3>Privacy Policy</h3>"));
        }
    }
}
