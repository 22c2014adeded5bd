package in.co.evmetra.mychat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter over a flat list where every three consecutive strings form one row, shown as three
 * lines in order; a trailing partial row is not shown.
 */
public class calAdapter extends BaseAdapter {

    /**
     * The caller's list is held, not copied. Its length must stay a multiple of three for every
     * row to show.
     */
    private ArrayList<String> listData;
    private LayoutInflater layoutInflater;

    public calAdapter(Context context, ArrayList<String> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Three list entries per row, e.g. 7 entries give 2 rows.
        return listData.size() / 3;
    }

    @Override
    public Object getItem(int position) {
        // The first entry of row position.
        return listData.get(position * 3);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cal_row, null);
            holder = new ViewHolder();
            holder.firstView = convertView.findViewById(R.id.cal_first);
            holder.secondView = convertView.findViewById(R.id.cal_second);
            holder.thirdView = convertView.findViewById(R.id.cal_third);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses its holder and skips the lookups.
            holder = (ViewHolder) convertView.getTag();
        }

        // Row n reads entries 3n to 3n + 2. For example, row 2 shows entries 6, 7 and 8.
        holder.firstView.setText(listData.get(position * 3));
        holder.secondView.setText(listData.get(position * 3 + 1));
        holder.thirdView.setText(listData.get(position * 3 + 2));

        return convertView;
    }

    static class ViewHolder {
        TextView firstView;
        TextView secondView;
        TextView thirdView;
    }
}
