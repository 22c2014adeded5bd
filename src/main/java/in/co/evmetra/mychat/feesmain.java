/*
 * Fee menu screen. onCreate sets the layout, the navigation menu and, when an action bar exists,
 * the up arrow. Each button handler opens feedetails with a server page name under "phpfile" and a
 * screen title under "title", which feedetails uses to build its first URL and its title.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public class feesmain extends BaseActivity {
    private Navigation_menu nmenu;
    /**
     * The navigation menu gets each item first; the up arrow then closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feesmain);
        View decorView = getWindow().getDecorView();
        final View rootView = decorView.getRootView();
        nmenu = new Navigation_menu(feesmain.this, rootView);

        // The action bar is checked for null, so a theme without one skips the up arrow instead of
        // failing.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    public void showschoolfeesummary(View view) {

        Intent intent = new Intent(feesmain.this, feedetails.class);
        intent.putExtra("phpfile", "app_getstudentfee.php");
        intent.putExtra("title", "School Fee");
        startActivity(intent);
    }

    public void showtransfeesummary(View view) {

        Intent intent = new Intent(feesmain.this, feedetails.class);
        intent.putExtra("phpfile", "app_getstudenttfee.php");
        intent.putExtra("title", "Transport Fee");
        startActivity(intent);
    }
    /**
     * Transport payment history reuses the "Transport Fee" title; only the page name differs from
     * the transport summary.
     */
    public void showtranshistory(View view) {

        Intent intent = new Intent(feesmain.this, feedetails.class);
        intent.putExtra("phpfile", "app_gettpayhistory.php");
        intent.putExtra("title", "Transport Fee");
        startActivity(intent);
    }
    public void showfeehistory(View view) {

        Intent intent = new Intent(feesmain.this, feedetails.class);
        intent.putExtra("phpfile", "app_getpayhistory.php");
        intent.putExtra("title", "Fee History");
        startActivity(intent);
    }
}
