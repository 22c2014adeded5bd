/*
 * Opens the classmates screen from the menu and checks its class_mate.php request and listed rows.
 * It covers a reply that lands while the screen is paused, an empty reply and an offline start,
 * and reads each outcome from the list or from the latest toast.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Menu → classmates lists class_mate.php rows with their photos. */
public class ClassmatesTest extends JobScreens {

    @Test
    public void classmatesListedWithTheirPhotos() throws Exception {
        signedIn("1001", "pass1001");
        classmates mates = fromMenu(m -> m.mymates(null), classmates.class);

        assertEquals(List.of("Diya Patel|Father : Nilesh Patel\nBirth Day : 20-12-2015|"), rows(mates, R.id.matelist, 1));
        // The request carries the signed-in student's number as regno.
        assertEquals("1001", last("class_mate.php").get("regno"));
        await(() -> !server.received("1002.jpg").isEmpty()); // the row's photo, asked of the school host
    }

    @Test
    public void aReplyThatCameWhileAwayIsListedOnReturn() throws Exception {
        signedIn("1001", "pass1001");
        nextpage menu = open(nextpage.class);
        // Clearing earlier started intents makes nextStarted below return the one that mymates
        // starts.
        shadowOf(menu).clearNextStartedActivities();
        // Counts the requests made before this visit, so awaitAnswered can tell when the new one
        // has been answered.
        int asked = server.received("class_mate.php").size();
        menu.mymates(null);
        // Holding requests lets the screen be set up and paused before its reply can arrive.
        holdRequests();
        // After setup() then pause() the screen has made its request but is no longer in the
        // foreground.
        ActivityController<classmates> mates = Robolectric.buildActivity(classmates.class, nextStarted(menu)).setup().pause();
        releaseRequests();
        awaitAnswered("class_mate.php", asked); // the user is away meanwhile

        // On resume the screen lists the rows from the reply that arrived while it was paused.
        mates.resume();
        assertEquals(List.of("Diya Patel|Father : Nilesh Patel\nBirth Day : 20-12-2015|"), rows(mates.get(), R.id.matelist, 1));
        mates.pause();
    }

    @Test
    public void noClassmatesToastsNoData() throws Exception {
        // This student gets an empty reply, so the toast is the only output.
        signedIn("1003", "pass1003");
        fromMenu(m -> m.mymates(null), classmates.class);

        assertEquals("No Data Available !", awaitToast());
    }

    @Test
    public void offlineToastsThatNothingCanBeFetched() throws Exception {
        signedIn("1001", "pass1001");
        networkOff();
        fromMenu(m -> m.mymates(null), classmates.class);

        assertEquals("Internet Connection Not Available ! \n Can not Fetch Data !", awaitToast());
    }
}
