/*
 * Lists a gallery's pictures as images stacked one below another. The paths come from the intent's
 * "list" extra, and each picture is loaded from the school's host, which is built from the saved
 * school code. The ArrayAdapter supplies the path for each row, while its overridden getView
 * creates the image views itself, and Picasso fetches each picture into them.
 */
package in.co.evmetra.mychat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the pictures of one gallery, one under another in the matelist view; photogallery passes
 * their paths on the school's site in the "list" extra.
 */
public class showGallery extends BaseActivity {
    private Navigation_menu nmenu;
    String s_code;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        setContentView(R.layout.contacts_list);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        s_code = prefs.getString("SCODE", "");
        ArrayList<String> pictures = getIntent().getStringArrayListExtra("list");

        ListView list = findViewById(R.id.matelist);
        // Resource id 0 is never inflated, because the getView below builds every row view itself.
        list.setAdapter(new ArrayAdapter<String>(this, 0, pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled ImageView is reused as it is; Picasso drops that view's earlier
                // request when a new load targets it.
                ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                // Lets the view's bounds follow the picture's aspect ratio; the padding is 8
                // pixels above and below.
                image.setAdjustViewBounds(true);
                image.setPadding(0, 8, 0, 8);
                // Same host as the gallery thumbnails in galAdapter; the placeholder shows while
                // loading.
                Picasso.with(getContext())
                        .load("https://" + s_code + "." + QuickstartPreferences.url_name + getItem(position))
                        .placeholder(R.drawable.pbar)
                        .into(image);
                return image;
            }
        });
    }
}
