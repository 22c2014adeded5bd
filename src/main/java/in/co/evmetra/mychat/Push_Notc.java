/*
 * Lists saved notices for the current school. When the screen is opened with push fields in its
 * intent extras, it first handles them as the messaging service does: "R" removes a user, anything
 * else is saved as a notice, and "V" also plays audio. The list comes from Noti_save.getAllnotice
 * for SCODE and is shown through CustomListAdapter, scrolled to the last row. An empty list shows
 * a dialog whose OK button closes the screen.
 */
package in.co.evmetra.mychat;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Push_Notc extends BaseActivity {
    private Navigation_menu nmenu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer toggle gets first claim, so the toolbar icon opens the drawer; the up button
        // is checked only after it.
        if (nmenu.t.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push__noti);
        View decorView = getWindow().getDecorView();
        View rootView = decorView.getRootView();

        nmenu=new Navigation_menu(this,rootView);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle lastbundle = getIntent().getExtras();
        // A recreated screen (savedInstanceState set) has handled its extras already.
        if(lastbundle!=null && savedInstanceState==null){
            // Comparing as "R".equals(...) tolerates a missing mtype, which then falls to the save
            // branch.
            if("R".equals(lastbundle.getString("mtype"))){
                DBHelper dbh = new DBHelper(this);
                dbh.removeuser(lastbundle.getString("message"),
                        lastbundle.getString("scode"));
            } else {
                Noti_save nsv = new Noti_save(this);
                // Saved in the same "message\nFor class section" form that the messaging service
                // uses.
                nsv.insertnotice(lastbundle.getString("message") + "\nFor " + lastbundle.getString("sclass") + " " + lastbundle.getString("ssection"),
                        lastbundle.getString("title"),
                        lastbundle.getString("subtitle"),
                        lastbundle.getString("tickerText"),
                        lastbundle.getString("scode"));
                if ("V".equals(lastbundle.getString("mtype"))) {
                    // The audio URL is the "webpath" base with the "subtitle" value appended.
                    final String url = lastbundle.getString("webpath") + lastbundle.getString("subtitle");
                    Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        public void run()
                        {
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                mediaPlayer.setDataSource(url);
                                mediaPlayer.prepare();
                                mediaPlayer.setVolume(1f, 1f);
                                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                mediaPlayer.start();
                            } catch (Exception e) {
                                mediaPlayer.release();
                            }
                            timer.cancel();
                        }
                    };
                    // Voice notices start playing after half a second on a Timer thread, which ends
                    // after it; errors are ignored. The player is released when done or failed.
                    timer.schedule(timerTask, 500);
                }
            }
        }
        // The notice list is loaded after any insert above, so a notice just saved from the extras
        // is part of it.
        ArrayList results=getListData();
        ListView lv = findViewById(R.id.custom_list);
        CustomListAdapter adapter = new CustomListAdapter(this,results);
        lv.setAdapter(adapter);
        // Scrolling to the last index shows the end of the list when the screen opens.
        lv.setSelection(adapter.getCount()-1);
        // With no notices, the OK button both dismisses the dialog and finishes the activity, so
        // the user returns to the previous screen.
        if(adapter.getCount()==0) {
            new AlertDialog.Builder(this)
                    .setMessage("Currently No Data is Available.\nPlease Visit Again !")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create().show();
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                lv.getItemAtPosition(position);
            }
        });
    }
    private ArrayList getListData() {
        ArrayList results = new ArrayList();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // SCODE is the school code in preferences; sendNotification writes it when a notification
        // is posted.
        String scode = prefs.getString("SCODE", "");
        Noti_save ypt = new Noti_save(this);
        // The empty list created above is replaced by whatever Noti_save returns.
        results = ypt.getAllnotice(scode);
        return results;
    }
}
