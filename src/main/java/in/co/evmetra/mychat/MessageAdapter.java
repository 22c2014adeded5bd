/*
 * Shows a flat list of strings as list rows, reading each pair of entries as a question followed
 * by its answer. getCount, getItem and getView all index the list as 2n and 2n+1, so row n shows
 * entries 2n and 2n+1. updateList only replaces the reference to the backing list.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
    private ArrayList<String> listData;
    private LayoutInflater layoutInflater;

    public MessageAdapter(Context context, ArrayList<String> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
       // Integer division drops an unpaired last entry: 5 strings give 2 rows, and the fifth
       // string is never shown.
       return listData.size()/2;
    }

    @Override
    public Object getItem(int position) {
        // A row's item is its question, at index 2n like getView reads it.
        return listData.get(position*2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows keep their ViewHolder in the view tag, so the inflate and findViewById
        // lookups run only once for each new view.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.right, null);
            holder = new ViewHolder();
            holder.ans = convertView.findViewById(R.id.ans);
            holder.qes = convertView.findViewById(R.id.ques);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.qes.setText(listData.get(position*2));
        // The visible branch has to reset visibility, because a recycled view may arrive hidden
        // from an earlier row. INVISIBLE keeps the answer's space in the layout, unlike GONE.
        if (!listData.get(position*2+1).isEmpty()) {
            holder.ans.setVisibility(View.VISIBLE);
            holder.ans.setText(listData.get(position * 2 + 1));
        }else
            holder.ans.setVisibility(View.INVISIBLE);
        return convertView;
    }

    public void updateList(ArrayList<String> listData){
        this.listData=listData;
    }

    static class ViewHolder {
        TextView qes;
        TextView ans;
    }
}
