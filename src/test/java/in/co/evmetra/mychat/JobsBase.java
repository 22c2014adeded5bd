package in.co.evmetra.mychat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the sign-in, student, menu, token and profile tests: starting screens, typing a login
 * and reading list rows.
 */
public abstract class JobsBase extends AppTest {

    /** The screen the activity started next, checked to be of that class. */
    static Intent started(Activity from, Class<?> screen) {
        Intent next = nextStarted(from);
        org.junit.Assert.assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Types the login on MainActivity or addStudent (same ids) for branch 1 (SBT) and presses its button. */
    static <T extends Activity> T login(T screen, String regno, String pass) {
        return login(screen, 1, regno, pass);
    }

    /** Picks the branch at that spinner position, types the login and presses the button. */
    static <T extends Activity> T login(T screen, int branch, String regno, String pass) {
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(branch);
        shadowOf(Looper.getMainLooper()).idle(); // the spinner reports its choice
        ((EditText) screen.findViewById(R.id.uname)).setText(regno);
        ((EditText) screen.findViewById(R.id.password)).setText(pass);
        screen.findViewById(R.id.button).performClick();
        return screen;
    }

    static List<Object> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getItem(i));
        return rows;
    }

    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
