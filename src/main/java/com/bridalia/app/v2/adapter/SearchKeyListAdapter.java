/*
 * Fills a list with plain search keyword strings, one TextView per row, reusing recycled rows.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalia.app.R;

import java.util.List;

/**
 * 搜索关键字（历史/热门）列表适配器
 */
@SuppressLint("InflateParams")
public class SearchKeyListAdapter extends BaseAdapter {

    private Context context;
    private List<String> mKeys;

    public SearchKeyListAdapter(Context context, List<String> keys) {
        this.context = context;
        this.mKeys = keys;
    }

    @Override
    public int getCount() {
        return mKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return mKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Keys have no id of their own, so the row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView keyView;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_search_key, null);
            keyView = (TextView) convertView.findViewById(R.id.tv_search_key);
            // The tag holds the TextView itself, which saves a findViewById on every reuse.
            convertView.setTag(keyView);
        } else {
            keyView = (TextView) convertView.getTag();
        }
        // Shows the string at this position unchanged.
        keyView.setText(mKeys.get(position));
        return convertView;
    }
}
