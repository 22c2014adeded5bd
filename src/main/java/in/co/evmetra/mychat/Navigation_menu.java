/*
 * Builds the side navigation drawer of a host activity. It fills the drawer header with the
 * current student's details and wires home and exit buttons from a footer menu item. It also maps
 * each menu entry to a screen. Student details come from DBHelper.getAllCotactsnew, using UNAME
 * and SCODE from preferences, and are read from the returned list by position. Each navigation
 * choice closes the drawer, starts the target activity and finishes the host, so moving between
 * sections does not grow the back stack. The host layout must contain the views nv and menu_right.
 * The host forwards options item selections to the public toggle t.
 */
package in.co.evmetra.mychat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Navigation_menu{


    /**
     * The drawer that every navigation action closes before it switches screens.
     */
    private DrawerLayout dl;
    public NavigationView nv;
    /**
     * Public so host activities can pass options item selections to it in onOptionsItemSelected.
     */
    public ActionBarDrawerToggle t;
    Button lbut,hbut;
    private Context cx;
    public Navigation_menu(Activity actvt, View vw){
        // The activity itself is kept as a final local so the anonymous listeners can capture it.
        // startActivity, finish and finishAffinity all go through this activity.
        final Context context = actvt;
        cx=actvt.getApplicationContext();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(actvt);
        String regno= prefs.getString("UNAME", "");
        String sname_n= prefs.getString("SNAME", "");
        String schoolcode= prefs.getString("SCODE", "");
        DBHelper tb = new DBHelper(actvt);
        // The row is read by index: index 0 goes to sregno, index 1 to sname, indexes 5 and 6 are
        // joined with " - " into sclass, and index 11 is a photo path. Each read is guarded by a
        // size check, so a null or short list leaves the layout's default texts.
        final ArrayList userdet=tb.getAllCotactsnew(regno,schoolcode);
        nv=actvt.findViewById(R.id.nv);

        View hview=nv.getHeaderView(0);

        TextView txtUser1 = hview.findViewById(R.id.sname);
        if(userdet !=null && userdet.size()>1)
            txtUser1.setText(userdet.get(1).toString());

        TextView txtRoll1 = hview.findViewById(R.id.sregno);
        if(userdet !=null && userdet.size()>0)
            txtRoll1.setText(userdet.get(0).toString());

        TextView txtTitle1 = hview.findViewById(R.id.sclass);
        if(userdet !=null && userdet.size()>6)
            txtTitle1.setText(userdet.get(5).toString()+ " - " +userdet.get(6).toString());

        if(userdet !=null && userdet.size()>11) {
            // An empty photo path skips loading and keeps the layout's default image.
            if(!userdet.get(11).toString().equals("")) {
                ImageView imageView=hview.findViewById(R.id.sphoto);
                Picasso.with(actvt)
                        .load("https://"+schoolcode+ "."
                                + QuickstartPreferences.url_name+userdet.get(11).toString())
                        .placeholder(R.drawable.pbar)
                        .into(imageView);
            }
        }



        dl=actvt.findViewById(R.id.menu_right);
        // The footer buttons live in the action view of the nav_footers menu item, not directly in
        // the layout, so they are looked up there.
        MenuItem item = nv.getMenu().findItem(R.id.nav_footers);
        View footerd = MenuItemCompat.getActionView(item);
        hbut=footerd.findViewById(R.id.homebtn);
        hbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(context, nextpage.class);
                dl.closeDrawers();
                context.startActivity(myIntent);
                ((Activity) context).finish();
            }
        });
        // Exit uses finishAffinity, which closes this activity and the activities below it in the
        // task that share its affinity.
        lbut=footerd.findViewById(R.id.exitbtn);
        lbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finishAffinity();
            }
        });


        // The toggle is created and registered as the drawer listener in one expression. syncState
        // then matches the toolbar icon to the drawer's current open or closed state.
        dl.addDrawerListener(t=new ActionBarDrawerToggle(actvt,dl,R.string.Open,R.string.Close));
        t.syncState();
        nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Every listed entry follows the same three steps: close the drawer, start its
                // screen, finish the host.
                switch(item.getItemId())
                {  case R.id.academic: {
                    Intent myIntent1 = new Intent(context, AcademicsMain.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    // break leads to the return true below, so the tapped item is reported as
                    // handled.
                    break;
                }
                    case R.id.acal: {
                    Intent myIntent1 = new Intent(context, School_Calendar.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.achieve: {
                    Intent myIntent1 = new Intent(context, sachievement.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.attn: {
                    Intent myIntent1 = new Intent(context, mycal.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.buslo: {
                    Intent myIntent1 = new Intent(context, sbuslocation.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.cdesc: {
                    Intent myIntent1 = new Intent(context, class_discussion.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.classmate: {
                    Intent myIntent1 = new Intent(context, classmates.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.communication: {
                    Intent myIntent1 = new Intent(context, communications_main.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.comps: {
                    Intent myIntent1 = new Intent(context, scomplaint.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.connect: {
                    Intent myIntent1 = new Intent(context, connectmain.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.feedetail: {
                    Intent myIntent1 = new Intent(context, feesmain.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.homework: {
                    Intent myIntent1 = new Intent(context, hwork.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.pgal: {
                    Intent myIntent1 = new Intent(context, photogallery.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.profile: {
                    Intent myIntent1 = new Intent(context, profile.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.selfservice: {
                    Intent myIntent1 = new Intent(context, self_care_main.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    case R.id.transd: {
                    Intent myIntent1 = new Intent(context, svehicle.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                    // uchange opens addStudent and, like the other entries, finishes the host.
                    case R.id.uchange: {
                    Intent myIntent1 = new Intent(context, addStudent.class);
                    dl.closeDrawers();
                    context.startActivity(myIntent1);
                    ((Activity) context).finish();
                    break;
                }
                               // Unknown ids also return true, so the listener reports every
                               // selection as handled.
                               default:
                    return true;
                }
                return true;
            }
        });


    }
}
