/*
 * Serves as the home screen, with public methods that each open one feature screen. onCreate sets
 * up the navigation menu and the title from the stored school name. It wires the image button to
 * the profile screen. If DBHelper reports a registration status of 0 for the stored user and
 * school code, it starts RegisterToken on top. The one-line methods that take a View match the
 * signature Android requires for handlers named in a layout's onClick attribute. Each of them
 * starts its activity on top of this one.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

public class nextpage extends BaseActivity {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private ActionBarDrawerToggle t;
    private DrawerLayout dl;
    private Navigation_menu nmenu;

    private Context context_m;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu events go first to nmenu.t; only when it does not consume them does the home arrow
        // finish this screen.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item); //in case there are other buttons that you didn't override
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nextpage);

        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);

        String uname = "";
        String sname = "";
        String scode = "";
        final SharedPreferences mpref;
        mpref = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string is the default for each key, so a missing value becomes part of the
        // title and the registration query as "".
        uname=mpref.getString("UNAME", "");
        sname=mpref.getString("SNAME", "");
        scode=mpref.getString("SCODE", "");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageButton imgb= findViewById(R.id.imageButton);
        imgb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSecondActivity();
            }
        });

        // Appends the school name in parentheses to the screen's own title.
        setTitle(getTitle() + " (" + sname + ")");

        DBHelper mydb = new DBHelper(this);

        // A status of 0 for this user and school sends the user to RegisterToken; this screen
        // stays underneath and is shown again when that one finishes.
        if (mydb.getregstatus(uname,scode)==0){
            startActivity(new Intent(nextpage.this, RegisterToken.class));
        }


 }

    /**
     * Used by the image button's click listener to open the profile screen.
     */
    private void goToSecondActivity() {
        Intent intent = new Intent(this, profile.class);
        startActivity(intent);

    }

    /**
     * Opens the communications screen.
     */
    public void myFunction(View view) {
        startActivity(new Intent(nextpage.this, communications_main.class));
    }

    public void showgal(View view) {
        startActivity(new Intent(nextpage.this, photogallery.class));
    }

    public void mymates(View view) {
        startActivity(new Intent(nextpage.this, classmates.class));
    }

    public void sCal(View view) {
        startActivity(new Intent(nextpage.this, School_Calendar.class));
    }

    public void busloca(View view) {
        startActivity(new Intent(nextpage.this, sbuslocation.class));
    }

    public void svehicle(View view) {
        startActivity(new Intent(nextpage.this, svehicle.class));
    }

    public void ssubject(View view) {
        startActivity(new Intent(nextpage.this, ssubject.class));
    }

    public void academicmain(View view) {
        startActivity(new Intent(nextpage.this, AcademicsMain.class));
    }

    /**
     * Opens the attendance calendar, mycal.
     */
    public void attend(View view) {
        startActivity(new Intent(nextpage.this, mycal.class));
    }

    public void achieve(View view) {
        startActivity(new Intent(nextpage.this, sachievement.class));
    }

    public void scomplain(View view) {
        startActivity(new Intent(nextpage.this, scomplaint.class));
    }

    public void schoold(View view) {
        startActivity(new Intent(nextpage.this, schoolDetails.class));
    }

    /**
     * Opens self_care_main, even though the method is named circular.
     */
    public void circular(View view) {
        startActivity(new Intent(nextpage.this, self_care_main.class));
    }

    /**
     * Opens the homework list, hwork.
     */
    public void homework(View view) {
        startActivity(new Intent(nextpage.this, hwork.class));
    }

    public void addstudent(View view) {
        startActivity(new Intent(nextpage.this, addStudent.class));
    }

    /**
     * Opens class_discussion, even though the method is named showstudent.
     */
    public void showstudent(View view) {
        startActivity(new Intent(nextpage.this, class_discussion.class));
    }

    public void writeus(View view){
        startActivity(new Intent(nextpage.this, connectmain.class));
    }

    /**
     * Opens the fees screen.
     */
    public void showfee(View view){
        startActivity(new Intent(nextpage.this, feesmain.class));
    }


}
