/*
 * List adapter that reads a flat list of strings as records of six consecutive entries, one row
 * per record. getCount and getView index into that list by position times six, getItem copies one
 * record out, and updateList swaps the backing list. The fifth entry of each record picks the row
 * background.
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

public class discAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Flat record list where row n owns entries 6n to 6n+5. The first four are shown as text and
     * the fifth is tested for status; all six are returned by getItem.
     */
    private ArrayList<String> listData;

    public discAdapter(Context context, ArrayList<String> results) {
        listData = results;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Integer division drops a trailing partial record: 14 entries give 2 rows, and the last 2
        // entries are ignored.
        return listData.size() / 6;
    }

    @Override
    public Object getItem(int position) {
        ArrayList<String> newitem = new ArrayList<String>();
        newitem.add(listData.get((position * 6)));
        newitem.add(listData.get((position * 6) + 1));
        newitem.add(listData.get((position * 6) + 2));
        newitem.add(listData.get((position * 6) + 3));
        newitem.add(listData.get((position * 6) + 4));
        newitem.add(listData.get((position * 6) + 5));
        return newitem;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and their views are cached in the tag. Recycled rows reuse the
        // holder, and every text and the background are rewritten below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.discu, null);

            holder = new ViewHolder();
            holder.qdate = convertView.findViewById(R.id.sdate);
            holder.addedby = convertView.findViewById(R.id.addedby);
            holder.topic = convertView.findViewById(R.id.topic);
            holder.anscount= convertView.findViewById(R.id.anscount);
            holder.my_layout = convertView.findViewById((R.id.my_layout));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.qdate.setText(listData.get((position * 6)));
        holder.addedby.setText(listData.get((position * 6) + 1));
        holder.topic.setText(listData.get((position * 6) + 2));
        holder.anscount.setText(listData.get((position * 6) + 3));

        // Status flag: "P" and "R" get their own backgrounds, and any other value falls to the
        // approved background.
        if(listData.get((position * 6) + 4).equals("P")){
            holder.my_layout.setBackgroundResource(R.drawable.pending);
        }
        else if(listData.get((position * 6) + 4).equals("R")){
            holder.my_layout.setBackgroundResource(R.drawable.rejected);
        }
        else{
            holder.my_layout.setBackgroundResource(R.drawable.approved);
        }

        return convertView;
    }

    public void updateList(ArrayList<String> results) {
        listData = results;
    }

    static class ViewHolder {
        TextView qdate;

        TextView addedby;
        TextView topic;
        TextView anscount;
        LinearLayout my_layout;
    }

}
