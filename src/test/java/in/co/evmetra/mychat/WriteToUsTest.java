/*
 * Tests the write to us screen, reached from nextpage through connectmain. A sent message is
 * posted with a running number and stored locally in DBMessage with an empty answer. The answer
 * fetched on a later visit is then stored beside its question. Two tests use holdRequests and
 * releaseRequests to order events: one sends while answers are still loading, and one has the
 * send's reply arrive while the screen is paused.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Write to us. */
public class WriteToUsTest extends ScreenSteps {

    /**
     * Two taps from a fresh nextpage; tapTo checks which screen each tap opens.
     */
    write_to_us openWriteToUs() {
        connectmain connect = tapTo(show(nextpage.class), "Connect", connectmain.class);
        return tapTo(connect, "Write to Us", write_to_us.class);
    }

    @Test
    public void messageSentStoredAndAnsweredOnTheNextVisit() throws Exception {
        signedIn("1001", "pass1001");
        write_to_us screen = openWriteToUs();
        ((EditText) screen.findViewById(R.id.msg)).setText("Can my child change the bus stop?");
        tap(screen, "Send");
        awaitToast("Message Sent Successfully !");
        // The first message of this student is sent with number 1 in the cno field.
        assertEquals(List.of("1001", "1", "Can my child change the bus stop?"), List.of(last("put_message.php").get("regno"),
                last("put_message.php").get("cno"), last("put_message.php").get("msg")));
        assertEquals(1, new DBMessage(app).maxcno("1001", "SBT"));
        // getAllnotice returns questions and answers in turn, so an unanswered message reads back
        // with an empty answer after it.
        assertEquals(List.of("Can my child change the bus stop?", ""), new DBMessage(app).getAllnotice("1001", "SBT"));

        // The count is taken before reopening, so the wait below needs a new get_answer request
        // and not an old one.
        int asked = server.received("get_answer.php").size();
        write_to_us again = openWriteToUs();
        ListView list = again.findViewById(R.id.msgview);
        // Waits for both the request and a stored answer, so the list is not read before the reply
        // has been handled.
        await(() -> server.received("get_answer.php").size() > asked && !new DBMessage(app).getAllnotice("1001", "SBT").get(1).isEmpty());
        // Answers are asked for from message number 1.
        assertEquals("1", last("get_answer.php").get("cno"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Can my child change the bus stop?", ((TextView) row.findViewById(R.id.ques)).getText().toString());
        assertEquals("Yes, please fill in the form at the office.", ((TextView) row.findViewById(R.id.ans)).getText().toString());
        assertEquals(1, list.getCount());
    }

    @Test
    public void aMessageSentWhileAnswersLoadIsStoredWithTheAnswers() throws Exception {
        signedIn("1001", "pass1001");
        // A message stored before the visit, numbered 1, so the opening screen asks for its
        // answer.
        new DBMessage(app).insertnotice("Can my child change the bus stop?", "1001", 1, "SBT"); // sent before
        connectmain connect = tapTo(show(nextpage.class), "Connect", connectmain.class);
        // From here replies are held, so the screen's answer request is still pending when the new
        // message is sent.
        holdRequests();
        write_to_us screen = tapTo(connect, "Write to Us", write_to_us.class);
        ((EditText) screen.findViewById(R.id.msg)).setText("Is there a winter camp this year?");
        tap(screen, "Send"); // before the answers' reply is read
        releaseRequests();

        awaitToast("Message Sent Successfully !");
        await(() -> !new DBMessage(app).getAllnotice("1001", "SBT").get(1).isEmpty());
        // Both messages are stored in order, the old one with its answer and the new one with an
        // empty answer, so neither write lost the other.
        assertEquals(List.of("Can my child change the bus stop?", "Yes, please fill in the form at the office.",
                "Is there a winter camp this year?", ""), new DBMessage(app).getAllnotice("1001", "SBT"));
    }

    @Test
    public void aMessageAnsweredWhileAwayIsStoredOnReturn() throws Exception {
        signedIn("1002", "pass1002");
        int sent = server.received("put_message.php").size();
        // Built directly rather than through show, so its pause and resume are driven by hand and
        // closeScreens does not touch it.
        ActivityController<write_to_us> screen = Robolectric.buildActivity(write_to_us.class).setup();
        ((EditText) screen.get().findViewById(R.id.msg)).setText("May Diya leave early on Friday?");
        holdRequests();
        tap(screen.get(), "Send");
        // The screen is paused before the held reply is released, so the reply arrives while the
        // screen is not in front; sent is the count taken before the tap.
        screen.pause();
        releaseRequests();
        awaitAnswered("put_message.php", sent); // the user is away meanwhile

        screen.resume();
        // After resuming, the message is stored once, still with an empty answer.
        assertEquals(List.of("May Diya leave early on Friday?", ""), new DBMessage(app).getAllnotice("1002", "SBT"));
        // Paused again, because this controller is not in the list that closeScreens stops and
        // destroys.
        screen.pause();
    }

    @Test
    public void emptyMessageIsRefused() throws Exception {
        signedIn("1002", "pass1002");
        write_to_us screen = openWriteToUs();
        // Counted after the screen opens, so only the Send tap could raise it.
        int sent = server.received("put_message.php").size();
        tap(screen, "Send");
        awaitToast("Empty Message is not Allowed");
        assertEquals(sent, server.received("put_message.php").size());
    }
}
