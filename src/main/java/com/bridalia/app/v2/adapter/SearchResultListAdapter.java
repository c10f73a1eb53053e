/*
 * Shows search results as one list that mixes group title rows and clickable result rows, picking
 * one of two layouts per row from the item's type. Both row types keep their TextView in the view
 * tag. The list is held by reference to the caller's list.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.entity.SearchResultItem;

import java.util.List;

/**
 * 搜索结果列表适配器：TYPE_TITLE为分组标题行，其余为可点击的结果行
 */
@SuppressLint("InflateParams")
public class SearchResultListAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private Context context;
    private List<SearchResultItem> mItems;

    public SearchResultListAdapter(Context context, List<SearchResultItem> dataList) {
        this.context = context;
        this.mItems = dataList;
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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1, so ListView keeps a separate
        // recycle pool for each.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than TYPE_TITLE is drawn as a result row.
        return mItems.get(position).getType() == SearchResultItem.TYPE_TITLE ? VIEW_TYPE_TITLE : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // 标题行不响应点击
        return getItemViewType(position) == VIEW_TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isTitle = getItemViewType(position) == VIEW_TYPE_TITLE;
        TextView nameView;
        // Recycling is split by view type, so a reused convertView always has the layout this row
        // needs, and its tag is the matching TextView.
        if (convertView == null) {
            if (isTitle) {
                convertView = View.inflate(context, R.layout.item_search_result_title, null);
                nameView = (TextView) convertView.findViewById(R.id.tv_search_result_title);
            } else {
                convertView = View.inflate(context, R.layout.item_search_result, null);
                nameView = (TextView) convertView.findViewById(R.id.tv_search_result_name);
            }
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }
        // Title rows and result rows both take their text from getCouseName.
        nameView.setText(mItems.get(position).getCouseName());
        return convertView;
    }
}
