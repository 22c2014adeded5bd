/*
 * Exercises class_discussion and answer_discussion against the test server: syncing topics and
 * answers, sending new ones, the row format and status colours, and refusing empty text. Both
 * screens ask only for items beyond what DBClassDis or DBanswer already hold, so the tests seed or
 * grow those caches and then check the number sent as rcno or ano. Row data is read straight from
 * ListView items as lists of strings, with the status letter R, A or P at index 4. A tapped row
 * starts answer_discussion only for an approved topic.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

/** Class discussion and its answers. */
public class DiscussionTest extends ScreenSteps {

    /**
     * Opens the topics screen through the menu and waits until exactly that many rows are listed,
     * so each test starts from a settled list.
     */
    class_discussion openDiscussion(int rows) {
        class_discussion dis = tapTo(show(nextpage.class), "Class Discussion", class_discussion.class);
        ListView list = dis.findViewById(R.id.msgview);
        await(() -> list.getCount() == rows);
        return dis;
    }

    /** Taps the topic row and returns what it starts (null when nothing). */
    static Intent tapRow(class_discussion dis, int position) {
        ListView list = dis.findViewById(R.id.msgview);
        // getView builds a fresh row view to pass as the clicked view, and the position doubles as
        // the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return nextStarted(dis);
    }

    @SuppressWarnings("unchecked")
    static List<String> row(ListView list, int position) {
        // Each topic or answer item is a List<String>; the cast is unchecked.
        return (List<String>) list.getItemAtPosition(position);
    }

    /** The colour the row's status background shows. */
    static int colour(ListView list, int position) {
        // Renders a new row and reads its my_layout background as a bitmap, which needs the native
        // graphics mode that the test using it declares.
        BitmapDrawable status = (BitmapDrawable) list.getAdapter().getView(position, null, list).findViewById(R.id.my_layout).getBackground();
        // The top-left pixel is taken as the status colour.
        return status.getBitmap().getPixel(0, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void topicsSyncedSentAndApprovedOneOpensItsAnswers() throws Exception {
        signedIn("1001", "pass1001");
        new DBClassDis(app).insertnotice("Can we skip homework on Fridays?", "1001", 3, "SBT"); // sent before, pending
        // There are three rows: the seeded topic, whose status the sync turns to R, and two topics
        // from the server.
        class_discussion dis = openDiscussion(3);
        ListView list = dis.findViewById(R.id.msgview);

        assertEquals("3", last("get_discu.php").get("rcno")); // the lowest own pending topic
        assertEquals(List.of("Can we skip homework on Fridays?", "R"), List.of(row(list, 0).get(2), row(list, 0).get(4)));
        // A full row holds the date, author line, topic text, answer count, status and topic
        // number.
        assertEquals(List.of("01-12-2026", "Started by : Diya Patel of V - A",
                "Can we have extra Maths classes before the exams?", "Answers : 0", "A", "1"), row(list, 1));
        // The student's own topic is labelled Started by Me instead of with a name.
        assertEquals(List.of("Started by Me", "A", "2"), List.of(row(list, 2).get(1), row(list, 2).get(4), row(list, 2).get(5)));

        ((EditText) dis.findViewById(R.id.msg)).setText("Can the library open on Saturdays?");
        tap(dis, "Send");
        awaitToast("Discussion Topic Sent Successfully !");
        assertEquals("Can the library open on Saturdays?", last("put_discu.php").get("msg"));
        // The sent topic is appended at once, with an empty answer field and status P.
        assertEquals(List.of("Started by Me", "Can the library open on Saturdays?", "", "P"), row(list, 3).subList(1, 5));
        // the server numbers topics after the data's highest (4), one a topic posted in this run
        assertEquals(4 + server.received("put_discu.php").size(), new DBClassDis(app).mincnoR("1001", "SBT"));

        assertEquals(3, Set.of(colour(list, 0), colour(list, 2), colour(list, 3)).size()); // rejected, approved, pending apart
        assertNull(tapRow(dis, 0)); // rejected
        assertNull(tapRow(dis, 3)); // pending
        Intent answers = tapRow(dis, 2);
        assertEquals(answer_discussion.class.getName(), answers.getComponent().getClassName());
        // Tapping the approved topic leaves its number, 2, in the APNO preference.
        assertEquals("2", prefs().getString("APNO", ""));
    }

    answer_discussion openAnswers(class_discussion dis, int position, int rows) {
        // Waits until the topic row and all of its answers are listed.
        answer_discussion ans = show(tapRow(dis, position), answer_discussion.class);
        ListView list = ans.findViewById(R.id.msgview12);
        await(() -> list.getCount() == rows);
        return ans;
    }

    @Test
    public void answersAfterTheHighestStoredListedAndOwnAnswerSent() throws Exception {
        signedIn("1001", "pass1001");
        class_discussion dis = openDiscussion(2);
        answer_discussion ans = openAnswers(dis, 0, 3); // Diya's topic, apno 1: the topic and its 2 answers
        ListView list = ans.findViewById(R.id.msgview12);
        // Nothing of this topic is cached yet, so ano 0 asks for every answer.
        assertEquals("0", last("get_disc_answer.php").get("ano"));
        assertEquals(List.of("01-12-2026", "Started by : Diya Patel of V - A", "Can we have extra Maths classes before the exams?"), row(list, 0));
        // The expected author line of another person's answer keeps its trailing space.
        assertEquals(List.of("02-12-2026", "Answer by : Principal (Admin) ", "Yes, on Saturdays from 9 to 11 am."), row(list, 1));
        assertEquals(List.of("03-12-2026", "Answer by Me", "Thank you, that helps a lot."), row(list, 2));

        ((EditText) ans.findViewById(R.id.msg)).setText("Which room, please?");
        tap(ans, "Send");
        awaitToast("Discussion Topic Sent Successfully !");
        // The answer is posted with the student's number and the topic's apno, 1.
        assertEquals(List.of("1001", "Which room, please?", "1"), List.of(last("put_answer.php").get("regno"),
                last("put_answer.php").get("msg"), last("put_answer.php").get("apno")));
        assertEquals(List.of("Answer by Me", "Which room, please?"), row(list, 3).subList(1, 3));
        // maxano returns the highest stored answer number for this student, topic 1 and branch
        // SBT, now counting the answer just sent.
        int stored = new DBanswer(app).maxano("1001", 1, "SBT");

        openAnswers(dis, 0, 4); // the next visit asks only for answers after the one just stored
        assertEquals(String.valueOf(stored), last("get_disc_answer.php").get("ano"));
    }

    @Test
    public void aTopicAndAnAnswerSentBeforeTheSyncedOnesAreReadKeepThemAll() throws Exception {
        signedIn("1001", "pass1001");
        // Holding requests keeps the topics' fetch unanswered, so the send goes out before it is
        // read.
        holdRequests();
        class_discussion dis = tapTo(show(nextpage.class), "Class Discussion", class_discussion.class);
        ((EditText) dis.findViewById(R.id.msg)).setText("Is there a quiz club?");
        tap(dis, "Send"); // before the topics' sync is read, as with the answers below
        releaseRequests();
        awaitToast("Discussion Topic Sent Successfully !");
        await(() -> ((ListView) dis.findViewById(R.id.msgview)).getCount() == 3); // 2 synced, 1 sent

        ListView topics = dis.findViewById(R.id.msgview);
        // Diya's topic has number 1 at index 5; its position depends on whether the sent topic was
        // read before the synced ones.
        int diya = row(topics, 0).get(5).equals("1") ? 0 : 1; // the sent topic is listed first when read first
        holdRequests();
        answer_discussion ans = show(tapRow(dis, diya), answer_discussion.class);
        ((EditText) ans.findViewById(R.id.msg)).setText("Is it in the hall?");
        tap(ans, "Send"); // the fetch's dialog cancelled, its reply not read yet
        // Drops the toast left by the topic send, so the wait below sees only the answer's.
        ShadowToast.reset();
        releaseRequests();

        awaitToast("Discussion Topic Sent Successfully !");
        ListView list = ans.findViewById(R.id.msgview12);
        // The wait checks only for at least four rows and does not pin the exact count.
        await(() -> list.getCount() >= 4); // the topic, the fetched answers and the one sent
        assertEquals("Answer by : Principal (Admin) ", row(list, 1).get(1));
        // The answer sent is the last row, whatever order the replies were read in.
        assertEquals(List.of("Answer by Me", "Is it in the hall?"), row(list, list.getCount() - 1).subList(1, 3));
    }

    @Test
    public void emptyTopicAndEmptyAnswerAreRefused() throws Exception {
        signedIn("1002", "pass1002");
        class_discussion dis = openDiscussion(2);
        // Counts the requests before the taps, so the final asserts show that neither empty send
        // reached the server.
        int topics = server.received("put_discu.php").size(), answers = server.received("put_answer.php").size();
        tap(dis, "Send");
        awaitToast("Empty Message is not Allowed");

        answer_discussion ans = openAnswers(dis, 1, 2); // apno 2
        tap(ans, "Send");
        awaitToast("Empty Answer is not Allowed");
        assertEquals(topics, server.received("put_discu.php").size());
        assertEquals(answers, server.received("put_answer.php").size());
    }
}
