/*
 * Checks the main menu screen, nextpage, for a student signed in on branch SBT. Each test opens it
 * through openMenu, acts on it, then reads what it started with nextStarted. The first two tests
 * compare the screens the buttons and drawer items open against the BUTTONS and DRAWER lists, in
 * the order they appear. The Home and Exit test reaches those two buttons through footer, inside
 * the drawer's footer item. The last test gives the window fixed bar insets and a fixed size, then
 * checks where the content is laid out.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** nextpage, its buttons, its drawer (header, items, Home and Exit). */
public class NextpageTest extends JobsBase {

    /** The screens of the layout's buttons (android:onClick), in layout order. */
    static final List<Class<?>> BUTTONS = List.of(communications_main.class, photogallery.class,
            classmates.class, School_Calendar.class, sbuslocation.class, svehicle.class, ssubject.class,
            AcademicsMain.class, mycal.class, sachievement.class, scomplaint.class, schoolDetails.class,
            self_care_main.class, hwork.class, addStudent.class, class_discussion.class,
            connectmain.class, feesmain.class);
    /**
     * The screens of the drawer items, in menu order: the same plain intents as the buttons',
     * whose screens everyButtonOpensItsScreen starts.
     */
    static final List<Class<?>> DRAWER = List.of(profile.class, AcademicsMain.class, hwork.class,
            mycal.class, School_Calendar.class, communications_main.class, connectmain.class,
            feesmain.class, class_discussion.class, classmates.class, photogallery.class,
            sachievement.class, scomplaint.class, sbuslocation.class, svehicle.class,
            self_care_main.class, addStudent.class);

    /** nextpage as addStudent opens it for a signed-in student whose push token is registered. */
    nextpage openMenu() throws Exception {
        // The reg status is set so that nextpage has no RegisterToken screen to start on top of
        // itself. Otherwise the first intent nextStarted returned would be that screen rather than
        // the one a button asks for.
        signedIn("1001", "pass1001");
        new DBHelper(app).setregstatus("1001", "SBT");
        return open(nextpage.class);
    }

    /**
     * Starts the screen the way the host would, checks it is up, then closes it (as Back would),
     * so that its receiver does not take the next screen's replies.
     */
    @SuppressWarnings("unchecked")
    static void startScreen(Intent intent, Class<?> screen) {
        // setup runs create, start and resume, so the screen's onCreate sees the intent's extras
        // just as it would from the menu.
        ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) screen, intent).setup();
        // A screen that finishes or fails during creation would not have its decor view attached,
        // so this catches a button whose target cannot open.
        assertTrue(screen.getSimpleName(), c.get().getWindow().getDecorView().isAttachedToWindow());
        // Tearing the screen down ends its lifetime, so its receivers cannot handle replies meant
        // for the next screen the loop opens.
        c.pause().stop().destroy();
    }

    @Test
    public void everyButtonOpensItsScreen() throws Exception {
        // The menu's title ends with the signed-in student's name in brackets, here taken from the
        // stored row for 1001.
        nextpage menu = openMenu();
        assertTrue(menu.getTitle().toString().endsWith("(Aarav Sharma)"));

        // The image button is handled on its own because it opens profile, and profile is not in
        // BUTTONS.
        menu.findViewById(R.id.imageButton).performClick();
        startScreen(started(menu, profile.class), profile.class);
        // The buttons are taken as the image button's siblings, so the loop follows layout order
        // and picks up every button the layout holds.
        ViewGroup buttons = (ViewGroup) menu.findViewById(R.id.imageButton).getParent();
        List<Class<?>> opened = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            // The image button was already checked above. Counting it again would add profile to
            // the opened list and break the comparison with BUTTONS.
            if (b.getId() == R.id.imageButton) continue;
            b.performClick();
            // Each click queues exactly one intent, and nextStarted takes it off the queue, so one
            // click maps to one screen.
            Intent next = nextStarted(menu);
            // The class is loaded from the intent's component name. A name that matches no class
            // throws ClassNotFoundException and fails the test.
            Class<?> screen = Class.forName(next.getComponent().getClassName());
            opened.add(screen);
            startScreen(next, screen);
        }
        assertEquals(BUTTONS, opened);
    }

    @Test
    public void drawerShowsTheStudentAndOpensEachScreen() throws Exception {
        nextpage menu = openMenu();
        NavigationView nv = menu.findViewById(R.id.nv);
        View header = nv.getHeaderView(0);
        assertEquals("Aarav Sharma", ((TextView) header.findViewById(R.id.sname)).getText().toString());
        assertEquals("1001", ((TextView) header.findViewById(R.id.sregno)).getText().toString());
        assertEquals("V - A", ((TextView) header.findViewById(R.id.sclass)).getText().toString());

        Menu items = nv.getMenu();
        List<Class<?>> opened = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // The footer item carries the Home and Exit action view, not a screen of its own, so
            // it is left out and has no entry in DRAWER.
            if (items.getItem(i).getItemId() == R.id.nav_footers) continue;
            // performIdentifierAction runs the drawer's item handler just as a tap on that item
            // would.
            items.performIdentifierAction(items.getItem(i).getItemId(), 0);
            opened.add(Class.forName(nextStarted(menu).getComponent().getClassName()));
        }
        assertEquals(DRAWER, opened);
        // The drawer items finish the menu after starting their screen, unlike the plain buttons,
        // so the menu ends up finishing.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void homeReopensTheMenuAndExitCloses() throws Exception {
        nextpage menu = openMenu();
        // Home starts a new nextpage and finishes the current one.
        footer(menu, R.id.homebtn).performClick();
        startScreen(started(menu, nextpage.class), nextpage.class);
        assertTrue(menu.isFinishing());

        // A fresh menu is opened because the first one is already finishing.
        nextpage again = open(nextpage.class);
        footer(again, R.id.exitbtn).performClick();
        assertTrue(again.isFinishing());
    }

    /** A phone's bars at xhdpi (720x1280): status bar 48px, navigation bar 96px, given to the window. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void contentSitsBelowTheActionBarAndAboveTheNavigationBar() throws Exception {
        nextpage menu = openMenu();
        View decor = menu.getWindow().getDecorView();
        // The insets are dispatched before measuring, so the layout can pad for the bars. The 48px
        // status bar sits at the top and the 96px navigation bar at the bottom.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 48, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 96)).build());
        // A 720x1280 px window matches 360x640 dp at xhdpi, which has a density of 2.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);

        Rect bar = new Rect(), first = new Rect(), list = new Rect();
        decor.findViewById(androidx.appcompat.R.id.action_bar_container).getGlobalVisibleRect(bar);
        menu.findViewById(R.id.imageButton).getGlobalVisibleRect(first);
        ((ViewGroup) menu.findViewById(R.id.menu_right)).getChildAt(0).getGlobalVisibleRect(list);
        // The action bar container starts directly under the 48px status bar.
        assertEquals(48, bar.top);
        assertTrue(first + " under " + bar, first.top >= bar.bottom);
        // The first child of menu_right must end at or above 1280 - 96 = 1184, where the
        // navigation bar begins.
        assertTrue(list + " over the navigation bar", list.bottom <= 1280 - 96);
    }

    /**
     * Home and Exit live in the action view of the drawer's nav_footers item, not in the layout,
     * so they are looked up through the menu.
     */
    static View footer(nextpage menu, int button) {
        NavigationView nv = menu.findViewById(R.id.nv);
        return nv.getMenu().findItem(R.id.nav_footers).getActionView().findViewById(button);
    }
}
