/*
 * Turns a flat list of strings into list rows, three strings per row: a title, a second line and
 * an image path. A non-empty path is loaded with Picasso from the school's host, built from SCODE
 * in preferences; an empty one shows a fixed drawable.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class classMateAdapter extends BaseAdapter {
    private ArrayList<String> listData;
    private LayoutInflater layoutInflater;
    private Context context;
    String s_code;

    public classMateAdapter(Context aContext, ArrayList<String> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
        this.context = aContext;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        s_code = preferences.getString("SCODE", "");
    }
    @Override
    public int getCount() {
        // Integer division: seven strings give two rows, and the trailing string is never shown.
        return listData.size() / 3;
    }
    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    static class ViewHolder {
        protected TextView text;
        protected TextView text1;
        protected ImageView image;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Text colours are set only when a row is inflated; recycled rows keep them and are found
        // again through the ViewHolder tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_layout, null);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.label);
            holder.text.setTextColor(Color.BLACK);
            holder.text1 = convertView.findViewById(R.id.label1);
            holder.text1.setTextColor(Color.DKGRAY);
            holder.image = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        }        
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row n reads entries 3n, 3n+1 and 3n+2, so row 2 uses entries 6, 7 and 8.
        holder.text.setText(listData.get(position*3));
        holder.text1.setText(listData.get((position*3)+1));
        if (!listData.get((position*3)+2).isEmpty()) {
            // The path is appended to the school's host, and R.drawable.pbar shows while the image
            // loads.
            Picasso.with(context).load("https://"+s_code+"." + QuickstartPreferences.url_name + listData.get((position*3)+2)).placeholder(R.drawable.pbar).into(holder.image);
        }
        else {
            // Setting the fallback here also replaces any picture left on a recycled row.
            holder.image.setImageResource(R.drawable.sm);
        }
        return convertView;
    }
}
