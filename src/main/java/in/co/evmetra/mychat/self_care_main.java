package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

/**
 * Self-care menu: documents opens the document kinds (up_docu_main), contact the contact-details
 * update with who "cd". Both handlers are wired by name from the layout's onClick attributes.
 */
public class self_care_main extends BaseActivity {
    private Navigation_menu nmenu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the item first.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_care);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(self_care_main.this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The layout's onClick finds this by name. It must stay public with a single View parameter; a
     * rename breaks the click only at run time.
     */
    public void documents(View v) {
        Intent i = new Intent(this, up_docu_main.class);
        startActivity(i);
    }

    public void contact(View v) {
        Intent i = new Intent(this, upload_contact_details.class);
        // Tells upload_contact_details which update to show.
        i.putExtra("who", "cd");
        startActivity(i);
    }
}
