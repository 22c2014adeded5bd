/*
 * Fills the parent feedback form reached through the menu and Connect, and checks the exact fields
 * that app_p_feed_back.php receives.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Map;

/** Parent feedback. */
public class FeedbackTest extends ScreenSteps {

    @Test
    public void feedbackFieldsAndChoicesReachTheServer() throws Exception {
        signedIn("1002", "pass1002");
        connectmain connect = tapTo(show(nextpage.class), "Connect", connectmain.class);
        parent_feedback form = tapTo(connect, "Parent Feedback", parent_feedback.class);
        ((EditText) form.findViewById(R.id.study1)).setText("3");
        ((EditText) form.findViewById(R.id.tv_1)).setText("1");
        ((EditText) form.findViewById(R.id.games1)).setText("2");
        ((Spinner) form.findViewById(R.id.youn1)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle(); // the spinner reports its choice
        tap(form, "Submit");
        awaitToast("Response Submitted Successfully");
        // Map.of compares the whole request: the three times arrive as typed, youb is Bad from
        // spinner choice 1, and eldb, untouched here, is sent as Good.
        assertEquals(Map.of("rno", "1002", "stime", "3", "ttime", "1", "gtime", "2", "youb", "Bad", "eldb", "Good"),
                last("app_p_feed_back.php"));
    }
}
