/*
 * Shows a flat list of strings as rows of two text views, one row for each consecutive pair. The
 * even-indexed string goes to the date view and the following odd-indexed one to the reporter
 * view. Each row view is inflated once and then reused through a ViewHolder kept in its tag.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

public class SMSListAdapter extends BaseAdapter {

    private ArrayList<String> listData;
 private LayoutInflater layoutInflater;
    String s_code,att_url;


    public SMSListAdapter(Context context, ArrayList<String> feedItemList) {
        this.listData = feedItemList;

         SharedPreferences  sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        s_code = sharedPreferences.getString(QuickstartPreferences.SCODE, "");

        att_url = QuickstartPreferences.attach_url_name;

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Integer division, so a list of 5 strings gives 2 rows and the fifth string is never
        // shown.
        return listData.size()/2;
    }

    @Override
    public Object getItem(int i) {
        // Indexes the flat list directly, without the pair mapping that getView uses.
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;



        // A recycled row already holds its ViewHolder, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.list_row_layout_new, null);
            holder = new ViewHolder();
            holder.reporterNameView = convertView.findViewById(R.id.reporter);
            holder.reportedDateView = convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }





        // For row 2, element 5 fills the reporter view and element 4 fills the date view.
        holder.reporterNameView.setText(listData.get((position*2)+1));
        holder.reportedDateView.setText(listData.get(position*2));



        return convertView;
    }

    static class ViewHolder {

        TextView reporterNameView;
        TextView reportedDateView;

    }

}
