/*
 * List adapter that treats a flat string list as records of three entries: a title, a subtitle and
 * an image path. getView binds each record to a cached row. It loads the image with Picasso from
 * the host built from the stored SCODE and QuickstartPreferences.url_name, or uses a fixed
 * drawable when the path is empty.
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

public class galAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<String> listData;
    String s_code;
    private Context context;

    public galAdapter(Context context, ArrayList<String> results) {
        listData = results;
        layoutInflater = LayoutInflater.from(context);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        s_code = settings.getString("SCODE", "");
        this.context = context;

    }

    @Override
    public int getCount() {
        // Integer division: 7 entries give 2 rows, and the last entry is ignored.
        return listData.size() / 3;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the flat list directly rather than by record: position 1 returns entry 1, the
        // first record's subtitle.
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Text colours are set once at inflation, and recycled rows keep them.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_layout1, null);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.label);
            holder.text.setTextColor(Color.BLACK);
            holder.text1 = convertView.findViewById(R.id.label1);
            holder.text1.setTextColor(Color.DKGRAY);
            holder.image = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(listData.get((position * 3)));
        holder.text1.setText(listData.get((position * 3) + 1));

        // A non-empty path is appended to the host to form the image URL. The placeholder shows
        // while Picasso loads the image into the row's ImageView.
        if(!listData.get((position * 3) + 2).isEmpty()){
            Picasso.with(context).load("https://"+ s_code +"."+QuickstartPreferences.url_name +listData.get((position * 3) + 2)).placeholder(R.drawable.pbar).into(holder.image);
        }
       else{
            // A recycled row may still be loading its old image, which would land over this one.
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.sm);
        }

        return convertView;
    }

    static class ViewHolder {
        protected TextView text;
        protected TextView text1;
        protected ImageView image;
    }
}
