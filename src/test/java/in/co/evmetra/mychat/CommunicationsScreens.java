package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/** Helpers of the communications jobs (7, 9, 10): their screens open from communications_main. */
public abstract class CommunicationsScreens extends AppTest {

    /** Opens communications_main, clicks its button of that text and gives the intent it started. */
    Intent fromCommunications(String button, Class<?> expected) {
        communications_main comm = open(communications_main.class);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches substrings and ignores case, so the next line keeps only
        // Buttons whose text is exactly equal.
        comm.findViewById(R.id.menu_right).findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !(v instanceof Button) || !button.contentEquals(((Button) v).getText()));
        // Exactly one match, so a renamed or duplicated button fails here.
        assertEquals(1, found.size());
        found.get(0).performClick();
        Intent started = nextStarted(comm);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Throws ClassCastException when the view with that id is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
