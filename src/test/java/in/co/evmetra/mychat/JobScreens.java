package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Helpers of the job tests 11-21: screens started as the menu starts them, and what they show. */
abstract class JobScreens extends AppTest {
    private ActivityController<?> front;

    @After
    public void leaveTheFrontScreen() {
        if (front != null) front.pause();
    }

    /** Opens the main menu, presses one of its buttons (its android:onClick method) and starts what it asks for. */
    <T extends Activity> T fromMenu(Consumer<nextpage> button, Class<T> screen) {
        nextpage menu = open(nextpage.class);
        shadowOf(menu).clearNextStartedActivities(); // RegisterToken, started on top at first
        button.accept(menu);
        return start(nextStarted(menu), screen);
    }

    /** Starts the screen an intent names; the screen below is paused, as on a device. */
    <T extends Activity> T start(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (front != null) front.pause();
        front = Robolectric.buildActivity(screen, intent).setup();
        return screen.cast(front.get());
    }

    /** The rows of the list, each its text views' texts joined by "|", once it has n rows. */
    static List<String> rows(Activity screen, int listId, int n) {
        ListView list = screen.findViewById(listId);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        List<String> rows = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < n; i++) rows.add(texts(a.getView(i, null, list)).trim());
        return rows;
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().trim() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The message of the alert dialog the screen shows. */
    static String awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
