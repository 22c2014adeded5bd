/*
 * A calendar menu screen whose three button handlers open the holidays, stime and impdays screens;
 * the up arrow closes it.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public class School_Calendar extends BaseActivity {
    private Navigation_menu nmenu;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The item is offered to nmenu.t first, and a true result ends handling here.
        if (nmenu.t.onOptionsItemSelected(item)) {

            return true;



        }
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_calender);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Each handler takes a View, the signature Android requires for methods named in a layout's
     * onClick attribute.
     */
    public void Holidays(View v)
    {
        startActivity(new Intent(this,holidays.class));
    }
    public void stime(View v)
    {
        startActivity(new Intent(this,stime.class));
    }
    public void Impdays(View v)
    {
        startActivity(new Intent(this,impdays.class));
    }
}
