/*
 * Academics hub screen: it shows the academics layout, builds a Navigation_menu over the window's
 * decor view and turns on the action bar's up arrow. Options-menu clicks go first to nmenu.t, and
 * the up arrow then closes the screen. Each remaining public method opens one academics screen.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public class AcademicsMain extends BaseActivity {
    private Navigation_menu nmenu;

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // nmenu is set in onCreate, which runs before any menu click, so it is non-null here. If
        // nmenu.t consumes the item, nothing else runs.
        if (nmenu.t.onOptionsItemSelected(menu)) {
            return true;
        }
        if (menu.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.academics);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new  Navigation_menu(this, rootView);
        // With the up arrow shown, its clicks arrive as android.R.id.home and finish this
        // activity, returning to whichever screen started it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Each handler takes a View so it matches the android:onClick signature. The clicked view is
     * ignored, and each handler starts its screen with a plain explicit Intent that carries no
     * extras.
     */
    public void showtimetable(View v) {
        Intent i = new Intent(this, MyTimeTable.class);
        startActivity(i);
    }
    public void zoom(View v) {
        Intent i = new Intent(this, zoom_class.class);
        startActivity(i);
    }
    public void live_class(View v) {
        Intent i = new Intent(this, live_class.class);
        startActivity(i);
    }
    public void online_exam(View v) {
        Intent i = new Intent(this, online_exams.class);
        startActivity(i);
    }
    public void shownextctest(View v) {
        Intent i = new Intent(this, NextTest.class);
        startActivity(i);
    }
    public void showtestresult(View v) {
        Intent i = new Intent(this, TestResults.class);
        startActivity(i);
    }
    public void showrank(View v) {
        Intent i = new Intent(this, ClassSubjectRank.class);
        startActivity(i);
    }
    public void showwall(View v) {
        Intent i = new Intent(this, WallofFame.class);
        startActivity(i);
    }
    public void showresult(View v) {
        Intent i = new Intent(this, ExamsResult.class);
        startActivity(i);
    }
}
