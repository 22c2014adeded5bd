/*
 * Feeds a ListView from a flat list of strings, turning each group of entries into one discussion
 * row with a date, an author line and text. Row backgrounds are chosen from the row's position and
 * its author line, matching the labels that answer_discussion writes. Views are recycled through a
 * ViewHolder kept in each row's tag.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ansAdapter extends BaseAdapter {

    // each row uses three consecutive entries: date, author, text
    private ArrayList<String> listData;

    private LayoutInflater layoutInflater;

    public ansAdapter(Context context, ArrayList<String> listData) {
         this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Integer division drops any trailing one or two entries; for example 7 strings give 2
        // rows.
        return ((listData.size())/3);
    }

    @Override
    public Object getItem(int position) {
        // Returns a new list holding the row's three strings, not a view of listData.
        ArrayList<String> f = new ArrayList<>();
        f.add(listData.get(3*position));
        f.add(listData.get(3*position+1));
        f.add(listData.get(3*position+2));

        return f;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row view is inflated only when there is none to recycle; otherwise the holder
        // stored in its tag gives the child views without searching again.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.discu_and, null);
            holder = new ViewHolder();
            holder.qdate = convertView.findViewById(R.id.sdate);
            holder.addedby = convertView.findViewById(R.id.addedby);
            holder.topic = convertView.findViewById(R.id.topic);
            holder.my_layout = convertView.findViewById(R.id.my_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.qdate.setText(listData.get(3*position));
        holder.addedby.setText(listData.get(3*position+1));
        holder.topic.setText(listData.get(3*position+2));
            // Later calls override earlier ones: an author containing " (Admin) " wins, then
            // "Answer by Me", then position, where row 0 differs from every row after it.
            if (position > 0) {
                holder.my_layout.setBackgroundResource(R.drawable.approved);
            } else {
                holder.my_layout.setBackgroundResource(R.drawable.rejected);
            }
            if (listData.get(3*position+1).equals("Answer by Me")) {
                holder.my_layout.setBackgroundResource(R.drawable.pending);
            }
        // indexOf must be above 0, so " (Admin) " counts only when it comes after other text, as
        // in "Answer by : name (Admin) ".
        if(listData.get(3*position+1).indexOf(" (Admin) ")>0)
        {
            holder.my_layout.setBackgroundResource(R.drawable.adminand);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView qdate;
        TextView addedby;
        TextView topic;
        LinearLayout my_layout;

    }
    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void updateList(ArrayList<String> l)
    {
         listData=l;
    }
}
