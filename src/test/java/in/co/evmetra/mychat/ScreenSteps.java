package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps shared by the discussion, write to us, feedback, fees and self care tests: tapping a
 * screen's buttons and opening what they start.
 */
abstract class ScreenSteps extends AppTest {
    /**
     * Every screen shown is kept here, so closeScreens can stop and destroy each one, not just the
     * front one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ActivityController<?> front;

    /** Shows the screen in front, pausing the one that was (it stops receiving replies, as on a device). */
    <T extends Activity> T show(Intent intent, Class<T> screen) {
        if (front != null) front.pause();
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(front = c);
        return c.get();
    }

    <T extends Activity> T show(Class<T> screen) {
        return show(new Intent(app, screen), screen);
    }

    @After
    public void closeScreens() {
        // Only the front screen is still resumed; the others were paused when the next one was
        // shown, and the lifecycle needs pause before stop.
        if (front != null) front.pause();
        for (ActivityController<?> c : screens) c.stop().destroy();
    }

    /** Taps the button showing that text, as the user does. */
    static void tap(Activity screen, String text) {
        View button = find(screen.getWindow().getDecorView(), text);
        assertNotNull("button " + text, button);
        // performClick returns true only when the view has a click listener, so a button with no
        // handler fails here.
        assertTrue(button.performClick());
    }

    static View find(View v, String text) {
        // The first Button in depth-first order whose text equals the given text exactly wins.
        // Text views and edit boxes that are not Buttons are never matched.
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the button on the parent screen and starts the screen it opens. */
    <T extends Activity> T tapTo(Activity parent, String text, Class<T> screen) {
        while (nextStarted(parent) != null) ; // screens the parent started itself (nextpage: RegisterToken)
        tap(parent, text);
        // Because the loop above drained the earlier starts, this is the intent the tap started.
        Intent intent = nextStarted(parent);
        // The tap must start exactly this screen class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return show(intent, screen);
    }

    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
