/*
 * Hub screen for communications. onCreate inflates the layout, builds the navigation menu over the
 * window's root view and turns on the up arrow. Each button handler then opens one screen (push
 * notifications, circulars or SMS) with an explicit intent.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public class communications_main extends BaseActivity {
    private Navigation_menu nmenu;
    /**
     * The navigation menu's handler sees every item first. Only if it declines does the home (up)
     * arrow close this screen, and all other items go to the superclass.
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

        setContentView(R.layout.communi_main);
        View decorView = getWindow().getDecorView();
        final View rootView = decorView.getRootView();
        nmenu = new Navigation_menu(communications_main.this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    public void snotifications(View view) {
        Intent intent = new Intent(communications_main.this, Push_Notc.class);
        startActivity(intent);
    }

    public void scirculars(View view) {
        Intent intent = new Intent(communications_main.this, circular.class);
        startActivity(intent);
    }

    public void ssms(View view) {
        Intent intent = new Intent(communications_main.this,show_sms.class);
        startActivity(intent);
    }
}
