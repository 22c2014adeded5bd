/*
 * Checks RegisterToken, which sends the kept push token to cloudtoken.php as rno and gtoken and
 * finishes. Its reply decides whether the student's reg status in DBHelper becomes 1. nextpage
 * starts it while the status is 0, so startFromNextpage reaches it from a fresh menu, and a later
 * menu shows whether it would start again.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** nextpage starts RegisterToken while the student's reg status is 0. */
public class RegisterTokenTest extends JobsBase {

    ActivityController<RegisterToken> startFromNextpage() {
        nextpage menu = open(nextpage.class);
        // started checks that the menu's next intent names RegisterToken before that intent is
        // used to build the screen.
        return Robolectric.buildActivity(RegisterToken.class, started(menu, RegisterToken.class)).setup();
    }

    @Test
    public void theTokenIsSentOnceAndOkSetsTheStatus() throws Exception {
        signedIn("1001", "pass1001");
        // onNewToken keeps the token that RegisterToken later sends.
        Robolectric.setupService(MyGcmListenerService.class).onNewToken("token-of-1001");

        RegisterToken reg = startFromNextpage().get();
        await(reg::isFinishing);
        Map<String, String> sent = last(server.received("cloudtoken.php"));
        assertEquals("1001", sent.get("rno"));
        assertEquals("token-of-1001", sent.get("gtoken"));
        assertEquals(1, new DBHelper(app).getregstatus("1001", "SBT"));

        nextpage again = open(nextpage.class);
        // Once the status is 1, nextpage starts nothing further.
        assertNull(nextStarted(again));
    }

    @Test
    public void noTokenOrAnUnknownStudentLeavesTheStatus() throws Exception {
        signedIn("1001", "pass1001");
        // The count of earlier requests lets the test prove that no new one is sent.
        int asked = server.received("cloudtoken.php").size();
        // Closes in onCreate; the host then destroys it without resuming it.
        ActivityController<RegisterToken> none = startFromNextpage();
        assertTrue(none.get().isFinishing());
        // The controller is torn down by hand because setup left the finishing screen created.
        none.pause().stop().destroy();
        assertEquals(asked, server.received("cloudtoken.php").size());
        assertEquals(0, new DBHelper(app).getregstatus("1001", "SBT"));

        // A stored student the school's server no longer knows: cloudtoken.php answers "NO".
        prefs().edit().putString("UNAME", "9999").putString("TAG", "token-of-9999").apply();
        RegisterToken reg = startFromNextpage().get();
        await(reg::isFinishing);
        assertEquals("9999", last(server.received("cloudtoken.php")).get("rno"));
        assertEquals(0, new DBHelper(app).getregstatus("9999", "SBT"));
        // The status stays 0, so the next menu starts RegisterToken again.
        assertTrue(nextStarted(open(nextpage.class)).getComponent().getClassName().endsWith("RegisterToken"));
    }
}
