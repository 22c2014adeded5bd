/*
 * Opens homework from the menu and checks the rows shown, the cno sent to get_hwork.php and what
 * DBHwork caches. A seeded row with cno 1 makes the screen ask only for later homework, and rows
 * cached for one class do not count for a student of another.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

/** Menu → homework shows the cached rows and adds, and caches, the newer ones from get_hwork.php. */
public class HomeworkTest extends JobScreens {
    /**
     * ENGLISH is completed with String.format, since its file link carries the test server's port.
     */
    static final String MATHS = "Maths\nFor V A|07-12-2026 13:10||Exercise 4.2, questions 1 to 10.|";
    static final String ENGLISH = "English\nFor V All Sections|08-12-2026 13:15|https://SBT.portal.example:%d/files/hw-english-poem.pdf|"
            + "Learn the poem \"The Brook\" by heart.|";

    @Test
    public void cachedRowsShownAndNewerOnesFetchedAndCached() throws Exception {
        signedIn("1001", "pass1001");
        new DBHwork(app).insertnotice("Maths", "07-12-2026 13:10", "", "Exercise 4.2, questions 1 to 10.", 1, "V", "A", "SBT");
        hwork hw = fromMenu(m -> m.homework(null), hwork.class);

        // The cached Maths row comes first, then the fetched English one.
        assertEquals(List.of(MATHS, String.format(ENGLISH, server.port())), rows(hw, R.id.custom_list, 2));
        assertEquals("1", last("get_hwork.php").get("cno"));
        // The size of getAllnotice's list is pinned at 8 once the fetched row is cached.
        assertEquals(8, new DBHwork(app).getAllnotice("1001", "SBT").size());
        // maxcno moves from 1 to 2 once the English row is cached.
        assertEquals(2, new DBHwork(app).maxcno("1001", "SBT"));
    }

    @Test
    public void offlineStillShowsTheCachedRows() throws Exception {
        signedIn("1001", "pass1001");
        new DBHwork(app).insertnotice("Maths", "07-12-2026 13:10", "", "Exercise 4.2, questions 1 to 10.", 1, "V", "A", "SBT");
        networkOff();
        hwork hw = fromMenu(m -> m.homework(null), hwork.class);

        assertEquals("Internet Connection Not Available ! \n Can not Fetch New Homework !", awaitToast());
        // Offline, only the seeded row is listed.
        assertEquals(List.of(MATHS), rows(hw, R.id.custom_list, 1));
    }

    @Test
    public void noHomeworkOfTheOwnClassGetsTheNoHomeworkDialogThoughAnotherClassHasSome() throws Exception {
        signedIn("1001", "pass1001");
        // Student 1001's visit caches V A's homework, which must not count for student 1003.
        rows(fromMenu(m -> m.homework(null), hwork.class), R.id.custom_list, 2); // V A's, now cached
        signedIn("1003", "pass1003");
        fromMenu(m -> m.homework(null), hwork.class);

        assertEquals("No Home Work Found.\nPlease Visit Again !", awaitDialog());
        // Student 1003 sends cno 0, since none of the cached rows count for that student.
        assertEquals("0", last("get_hwork.php").get("cno"));
    }
}
