/*
 * Drives the circular screen from communications_main against the test server, checking what it
 * lists, what it caches in DBCircular and which cno it sends to get_circular.php. The cno sent
 * depends on what the cache already holds, so the tests seed or fill the cache first and then
 * check the next request's cno. A test waits for listing either on the adapter count or, through
 * awaitReply, on the screen's progress dialog closing. The empty case is read from the latest
 * AlertDialog and the offline case from the toast.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Communications → circulars. */
public class CircularTest extends CommunicationsScreens {

    /**
     * Collects each adapter item as a String, in position order; an item that is not a String
     * throws ClassCastException.
     */
    static List<String> headings(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) out.add((String) adapter.getItem(i));
        return out;
    }

    @Test
    public void cachedAndNewerCircularsOfTheClassAreListedAndAllCached() throws Exception {
        signedIn("1001", "pass1001");
        // The seeded row carries cno 1 for branch SBT, so the screen asks only for later
        // circulars, as the cno assertion shows.
        DBCircular cache = new DBCircular(app);
        cache.insertnotice("Winter Break", "01-12-2026 10:00", "files/winter-break.pdf", "School stays closed.", 1,
                "All Classes", "All Sections", "SBT");

        circular screen = open(fromCommunications("Circulars", circular.class), circular.class);
        ListView list = screen.findViewById(R.id.custom_list);
        // More than one row means the fetched rows have joined the one seeded from the cache.
        await(() -> list.getAdapter().getCount() > 1);

        // The cno sent is 1, the number of the seeded row.
        assertEquals("1", last("get_circular.php").get("cno"));
        assertEquals(List.of("Winter Break\nFor All Classes All Sections", "Field Trip\nFor V A",
                "Annual Day\nFor All Classes All Sections"), headings(list.getAdapter()));
        assertEquals(4, DatabaseUtils.queryNumEntries(cache.getReadableDatabase(), "circular")); // Science Fair (VII) too
        // After the fetch, maxcno returns 4, the newest number received.
        assertEquals(4, cache.maxcno("1001", "SBT"));
        // The size of getAllnotice's list is pinned at 12 for the 4 stored rows.
        assertEquals(12, cache.getAllnotice("1001", "SBT").size());
    }

    /** Waits until the newest screen's progress dialog is gone: its reply has been handled. */
    static void awaitReply() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // reduce((a, b) -> b) keeps the last ProgressDialog shown, which belongs to the newest
        // screen; get() throws if no progress dialog was ever shown.
        Dialog progress = shown.stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        // The wait holds on to that one dialog, so a progress dialog from a later screen cannot
        // affect it.
        await(() -> !progress.isShowing());
    }

    @Test
    public void aStoredCircularIsNotStoredAgainWhenAStudentOfAClassWithoutCircularsOpensThem() throws Exception {
        DBCircular cache = new DBCircular(app);
        // The three-argument signedIn takes the branch first; this student's visit fills the
        // cache.
        signedIn("OAKRIDGE", "2001", "oak2001"); // VI B
        open(fromCommunications("Circulars", circular.class), circular.class);
        awaitReply();
        // Two circular rows are cached after the first student's visit.
        assertEquals(2, DatabaseUtils.queryNumEntries(cache.getReadableDatabase(), "circular"));

        signedIn("OAKRIDGE", "2002", "oak2002"); // I A: neither circular is for the class
        // Two visits by the I A student each send cno 0 and leave the count at two, so reopening
        // does not store the same circulars again.
        for (int visit = 1; visit <= 2; visit++) {
            open(fromCommunications("Circulars", circular.class), circular.class);
            awaitReply();
            assertEquals("0", last("get_circular.php").get("cno"));
            assertEquals(2, DatabaseUtils.queryNumEntries(cache.getReadableDatabase(), "circular"));
        }

        // Only UNAME and SNAME change, without signing in again, and the next request's cno
        // follows the cached rows of the student now in UNAME.
        prefs().edit().putString("UNAME", "2001").putString("SNAME", "Meera Joshi").apply();
        ListView list = open(fromCommunications("Circulars", circular.class), circular.class).findViewById(R.id.custom_list);
        awaitReply();
        assertEquals("2", last("get_circular.php").get("cno"));
        // Only one of the two cached rows is listed for this student.
        assertEquals(List.of("Nature Walk\nFor VI B"), headings(list.getAdapter()));
    }

    @Test
    public void noCircularAtAllShowsTheNoDataDialog() {
        // student 1001 of branch MAPLELEAF, which has no circulars
        prefs().edit().putString("UNAME", "1001").putString("SNAME", "Ishaan Rao").putString("SCODE", "MAPLELEAF").apply();

        // MAPLELEAF has no circulars, so the reply is empty and the screen ends in the no-data
        // alert.
        circular screen = open(fromCommunications("Circulars", circular.class), circular.class);
        // The test waits on the dialog rather than the adapter, since no rows ever arrive.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        assertEquals("0", last("get_circular.php").get("cno"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Currently No Data is Available.\nPlease Visit Again !",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button closes the screen, which the wait on isFinishing confirms.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(screen::isFinishing);
    }

    @Test
    public void withoutNetworkTheCachedCircularsStayWithAToast() throws Exception {
        signedIn("1001", "pass1001");
        // The seeded row has an empty file path, and listing it does not need one.
        new DBCircular(app).insertnotice("Winter Break", "01-12-2026 10:00", "", "School stays closed.", 1,
                "All Classes", "All Sections", "SBT");
        // With the network off before opening, the screen skips the fetch and lists only the
        // cache.
        networkOff();

        circular screen = open(fromCommunications("Circulars", circular.class), circular.class);

        assertEquals("Internet Connection Not Available ! \n Can not Fetch New Circulars !", awaitToast());
        ListView list = screen.findViewById(R.id.custom_list);
        assertEquals(List.of("Winter Break\nFor All Classes All Sections"), headings(list.getAdapter()));
        // No no-data alert appears while cached rows exist.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
