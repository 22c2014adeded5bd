/*
 * Tests addStudent: listing the stored students as rows, adding another through logon.php,
 * refusing empty, duplicate and wrong logins, switching the current student by tapping a row, and
 * opening the bundled privacy page. Each screen is built from the intent that MainActivity or
 * nextpage started, so it runs as it would in the app. Checks compare server.received requests
 * with what ended up in DBHelper, the default preferences and the list adapter.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Adding or switching a student on addStudent, and the privacy policy from addStudent. */
public class AddStudentTest extends JobsBase {

    /** addStudent as the app opens it: MainActivity with a stored student. */
    addStudent openWithStored() throws Exception {
        signedIn("1001", "pass1001");
        MainActivity main = open(MainActivity.class);
        return open(started(main, addStudent.class), addStudent.class);
    }

    static String row(String regno, String name) {
        // Each list row is three labelled lines, always with SBT here because the fixture signs in
        // under SBT.
        return "Regn. Number  : " + regno + "\nStudent Name  : " + name + "\nStudent Code  : SBT";
    }

    @Test
    public void anotherLoginIsAddedListedAndPicked() throws Exception {
        addStudent screen = openWithStored();
        ListView list = screen.findViewById(R.id.student_list);
        assertEquals(List.of(row("1001", "Aarav Sharma")), rows(list));

        login(screen, "1003", "pass1003");
        assertEquals("Student Added Successfully", awaitToast());
        // The password reaches logon.php exactly as typed; last picks the latest request for that
        // page.
        assertEquals("pass1003", last(server.received("logon.php")).get("pass"));
        // Index 1 of the stored row holds the name, the same value that is written to SNAME.
        assertEquals("Kabir Singh", new DBHelper(app).getAllCotactsnew("1003", "SBT").get(1));
        assertEquals("1003", prefs().getString("UNAME", ""));
        assertEquals("Kabir Singh", prefs().getString("SNAME", ""));
        assertEquals(List.of(row("1001", "Aarav Sharma"), row("1003", "Kabir Singh")), rows(list));
        // After a successful add the username field is emptied for the next entry.
        assertEquals("", ((EditText) screen.findViewById(R.id.uname)).getText().toString());

        // Clearing the preferences first proves that the tap alone writes UNAME, SNAME and SCODE
        // from the stored row.
        prefs().edit().clear().commit();
        shadowOf(list).performItemClick(1);
        assertEquals("1003", prefs().getString("UNAME", ""));
        assertEquals("Kabir Singh", prefs().getString("SNAME", ""));
        assertEquals("SBT", prefs().getString("SCODE", ""));
        started(screen, nextpage.class);
        // Picking a student starts nextpage and finishes addStudent, so Back does not return to
        // it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStudentOfTheChosenBranchIsAddedWhenNoneIsStored() throws Exception {
        signedIn("1001", "pass1001");
        // A push message removes the stored student; the parent then adds one from nextpage.
        open(new Intent(app, Push_Notc.class).putExtra("mtype", "R").putExtra("message", "1001").putExtra("scode", "SBT"), Push_Notc.class);
        nextpage menu = open(nextpage.class);
        menu.addstudent(null);
        addStudent screen = open(started(menu, addStudent.class), addStudent.class);

        // With branch 2 chosen, the added student is stored under IVYCREST, as the row and SCODE
        // below show.
        login(screen, 2, "3001", "ivy3001");
        assertEquals("Student Added Successfully", awaitToast());
        ListView list = screen.findViewById(R.id.student_list);
        assertEquals(List.of("Regn. Number  : 3001\nStudent Name  : Tara Menon\nStudent Code  : IVYCREST"), rows(list));
        shadowOf(list).performItemClick(0);
        assertEquals("IVYCREST", prefs().getString("SCODE", ""));
        started(screen, nextpage.class);
    }

    @Test
    public void storedEmptyAndWrongLoginsAreRefused() throws Exception {
        addStudent screen = openWithStored();
        // Counting logon.php requests beforehand lets the test prove that empty and duplicate
        // logins are refused without any request.
        int asked = server.received("logon.php").size();

        login(screen, "", "pass1003");
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        login(screen, "1001", "pass1001");
        assertEquals("This Student Already Added !", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.received("logon.php").size());

        // Without the reset, awaitToast would return at once with the duplicate toast instead of
        // waiting for the server's answer.
        ShadowToast.reset();
        login(screen, "1003", "wrong");
        assertEquals("Username and password doesn't match", awaitToast());
        // A refused login stores nothing: the database and the list each still hold one student.
        assertEquals(1, new DBHelper(app).getAllCotacts().size());
        assertEquals(1, ((ListView) screen.findViewById(R.id.student_list)).getAdapter().getCount());
    }

    @Test
    public void privacyPolicyShowsTheBundledPage() throws Exception {
        addStudent screen = openWithStored();
        screen.findViewById(R.id.privacy).performClick();

        PrivacyPolicyActivity policy = open(started(screen, PrivacyPolicyActivity.class), PrivacyPolicyActivity.class);
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
