/*
 * Menu screen whose ten handlers each open upload_documents on top of it. Each passes a "who"
 * extra equal to the handler's own name, and the receiving activity decides what that string
 * means. Apart from those handlers, the screen only sets up the navigation menu and Up button.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public class up_docu_main extends BaseActivity {


    private Navigation_menu nmenu;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A true result from nmenu.t ends handling, so Home is reached only for items it declines.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documents_main);

        View rootView = getWindow().getDecorView().getRootView();
        nmenu=new Navigation_menu(up_docu_main.this,rootView);

        // Turns on the Up arrow that the Home case in onOptionsItemSelected answers with finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }
    /**
     * The public void (View) signature lets a layout's android:onClick name this method; e.g. this
     * handler starts upload_documents with who set to "mi", and this screen stays beneath it.
     */
    public void mi(View v){
        Intent i=new Intent(this,upload_documents.class);
        i.putExtra("who", "mi");
        startActivity(i);
    }
    public void fi(View v){
        Intent i=new Intent(this,upload_documents.class);
        i.putExtra("who", "fi");
        startActivity(i);
    }
    public void ma(View v){
        Intent i=new Intent(this,upload_documents.class);
        i.putExtra("who", "ma");
        startActivity(i);
    }
    public void fa(View v){
        Intent i=new Intent(this,upload_documents.class);
        i.putExtra("who", "fa");
        startActivity(i);
    }
    public void sa(View v){
        Intent i=new Intent(this,upload_documents.class);
        i.putExtra("who", "sa");
        startActivity(i);
    }
    public void ic(View v){
        Intent i=new Intent(this,upload_documents.class);
        i.putExtra("who", "ic");
        startActivity(i);
    }
    public void dc(View v){
        Intent i=new Intent(this,upload_documents.class);
        i.putExtra("who", "dc");
        startActivity(i);
    }
    public void cc(View v){
        Intent i=new Intent(this,upload_documents.class);
        i.putExtra("who", "cc");
        startActivity(i);
    }
    public void bc(View v){
        Intent i=new Intent(this,upload_documents.class);
        i.putExtra("who", "bc");
        startActivity(i);
    }
    /**
     * All handlers follow one pattern, so adding a handler means a new method and a "who" value
     * unique among them.
     */
    public void tc(View v){
        Intent i=new Intent(this,upload_documents.class);
        i.putExtra("who", "tc");
        startActivity(i);
    }

}
