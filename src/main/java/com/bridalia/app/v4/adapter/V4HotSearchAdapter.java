/*
 * Feeds a list view with search entries and reuses row views through a Holder kept in each view's
 * tag. A row whose item is marked first also shows a section header. Type 0 gives the history
 * header with a clear button that calls onClear, and type 1 gives the hot-search header. Callers
 * replace the whole list through notifyDataSetChanged(List), which swaps the reference and then
 * redraws.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.entity.V4HisHotSearch;

import java.util.List;

public class V4HotSearchAdapter extends BaseAdapter {

    private final String TAG = "V4EmptyAdapter";
    private List<V4HisHotSearch> mItems;
    private Context context;

    public V4HotSearchAdapter(Context context, List<V4HisHotSearch> items) {
        LogUtil.d(TAG, "new V4EmptyAdapter");
        this.context = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows the slot and not the item when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflation and the findViewById lookups happen only for a new view; a recycled view
        // brings its Holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_v4_hot_search, null);
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.v4_tv_name);
            holder.title = (TextView) convertView.findViewById(R.id.v4_tv_title);
            holder.clear = (TextView) convertView.findViewById(R.id.clear);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A recycled view may come from a history header row with the clear button showing, so it
        // is hidden first and shown again only for a first item of type 0.
        holder.clear.setVisibility(View.GONE);
        V4HisHotSearch item = mItems.get(position);
        // A first item whose type is neither 0 nor 1 makes the title visible without setting its
        // text.
        if (item.isFirst()) {
            holder.title.setVisibility(View.VISIBLE);
            if (item.getType() == 0) { // 历史记录
                holder.title.setText("历史记录");
                holder.clear.setVisibility(View.VISIBLE);
                holder.clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onClear does nothing in this class, so the button only has an effect in
                        // a subclass that overrides it.
                        onClear();
                    }
                });
            } else if (item.getType() == 1) { // 热门搜索
                holder.title.setText("热门搜索");
            }
        } else {
            holder.title.setVisibility(View.GONE);
        }

        // String.valueOf shows a null name as the text "null" instead of throwing.
        holder.name.setText(String.valueOf(item.getName()));
        return convertView;
    }

    public void onClear() {
    }

    /**
     * The reference is replaced, not the contents, so getCount and getView read the new list once
     * the base class is told to redraw.
     */
    public void notifyDataSetChanged(List<V4HisHotSearch> items) {
        this.mItems = items;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        TextView name;
        TextView title;
        TextView clear;
    }
}
