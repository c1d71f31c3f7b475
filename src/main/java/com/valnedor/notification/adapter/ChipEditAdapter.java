/*
 * Feeds an autocomplete dropdown that always offers exactly one suggestion: the typed text,
 * quoted, behind a fixed prefix. The filter builds that one-item list, and publishResults swaps it
 * into suggestStrs and refreshes. getCount, getItem and getView ignore the position and always use
 * index 0. As a result, the list passed to the constructor must hold at least one element, or a
 * bind before the first filtering throws IndexOutOfBoundsException.
 */
package com.valnedor.notification.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valnedor.notification.R;

import java.util.ArrayList;

public class ChipEditAdapter extends BaseAdapter  implements Filterable {
    ArrayList<String> suggestStrs;
    Context context;
    private final static String TAG = "ChipEditAdapter";

    public ChipEditAdapter(ArrayList<String> suggestStr, Context context) {
        this.suggestStrs = suggestStr;
        this.context = context;

    }

    @Override
    public int getCount() {
        // Always one row, even before any filtering has run.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // The position is ignored; the single suggestion is returned for every index.
        return suggestStrs.get(0);
    }

    @Override
    public long getItemId(int position) {
        // A constant id, consistent with the single row.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_dropdown_item, parent, false);
            viewHolder.text_view_chip_editor_autocomplete_item = convertView.findViewById(R.id.text_view_chip_editor_autocomplete_item);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

            // Runs for both new and recycled rows, despite the indentation.
            viewHolder.text_view_chip_editor_autocomplete_item.setText(suggestStrs.get(0));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<String> arrayList = new ArrayList<>();
                // Typing abc yields the prefix followed by "abc" in quotes. A null constraint is
                // concatenated as the text null.
                arrayList.add("添加\"" + constraint + "\"");
                filterResults.values = arrayList;
                filterResults.count = 1;
                // Logs at error level on every filter pass.
                Log.e(TAG, "performFiltering: " + arrayList.toString());
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering, so replacing the list and
                // notifying happen there. The cast matches the ArrayList that performFiltering
                // always stores.
                suggestStrs = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class ViewHolder {
        TextView text_view_chip_editor_autocomplete_item;
    }
}
