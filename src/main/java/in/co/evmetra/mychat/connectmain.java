/*
 * Contact hub built like the other menu screens. onCreate sets the layout, the navigation menu and
 * the up arrow, and two button handlers open the write-to-us and parent-feedback screens.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public class connectmain extends BaseActivity {
    private Navigation_menu nmenu;
    /**
     * The navigation menu handles an item first. Otherwise the up arrow finishes this activity,
     * and anything else falls through to the superclass.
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

        setContentView(R.layout.connect_main);
        View decorView = getWindow().getDecorView();
        final View rootView = decorView.getRootView();
        nmenu = new Navigation_menu(connectmain.this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void writetous(View view) {
        Intent intent = new Intent(connectmain.this, write_to_us.class);
        startActivity(intent);
    }
    public void presponse(View view) {
        Intent intent = new Intent(connectmain.this, parent_feedback.class);
        startActivity(intent);
    }

    }
