package in.co.evmetra.mychat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Adapter over a flat list where every four consecutive strings form one row: heading, time,
 * attached file and message. A row with a file shows a link to it on the school's host; a
 * trailing partial row is not shown.
 */
public class CustomListAdapter extends BaseAdapter {

    private ArrayList<String> listData;
    private LayoutInflater layoutInflater;
    String s_code, att_url;

    public CustomListAdapter(Context context, ArrayList<String> listData) {
        this.listData = listData;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        s_code = sharedPreferences.getString(QuickstartPreferences.SCODE, "");

        att_url = QuickstartPreferences.attach_url_name;

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Four list entries per row, e.g. 9 entries give 2 rows.
        return listData.size() / 4;
    }

    @Override
    public Object getItem(int position) {
        // The heading of row position.
        return listData.get(position * 4);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.notice_row, null);
            holder = new ViewHolder();
            holder.headingView = convertView.findViewById(R.id.notice_heading);
            holder.timeView = convertView.findViewById(R.id.notice_time);
            holder.fileView = convertView.findViewById(R.id.notice_file);
            holder.messageView = convertView.findViewById(R.id.notice_message);
            // The holder saves the lookups when a row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.headingView.setText(listData.get(position * 4));
        holder.timeView.setText(listData.get(position * 4 + 1));
        // The link is shown only for a row with a file, e.g. "report.pdf" on school SBT gives
        // "https://SBT." + attach_url_name + "report.pdf".
        String file = listData.get(position * 4 + 2);
        // Null or empty hides the link. Visibility is set both ways because a recycled row may
        // have shown a link before.
        if (!TextUtils.isEmpty(file)) {
            holder.fileView.setVisibility(View.VISIBLE);
            holder.fileView.setText("https://" + s_code + "." + att_url + file);
        } else {
            holder.fileView.setVisibility(View.GONE);
        }
        holder.messageView.setText(listData.get(position * 4 + 3));

        return convertView;
    }

    static class ViewHolder {
        TextView headingView;
        TextView timeView;
        TextView fileView;
        TextView messageView;
    }
}
