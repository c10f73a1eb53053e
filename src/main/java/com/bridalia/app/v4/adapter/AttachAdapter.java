/*
 * Lists attachment URLs and shows only each one's file name. A tap hands the full URL to the
 * system as ACTION_VIEW and shows a toast when no app can handle it. A null list counts as empty.
 */
package com.bridalia.app.v4.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalia.app.R;

import java.util.List;

/**
 * 项目资料(附件)列表:每行显示附件文件名,点击交给系统打开附件地址
 */
public class AttachAdapter extends BaseAdapter {

    private Context context;
    private List<String> mItems;

    public AttachAdapter(Context context, List<String> items) {
        this.context = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_v4_project_attach, null);
        }
        // The view is looked up on every call because no holder is kept; the click listener is
        // replaced so a recycled row opens its new URL.
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_attach_name);
        final String url = mItems.get(position);
        tvName.setText(getFileName(url));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "没有可以打开附件的应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    /**
     * 取地址最后一段作为文件名,例如 http://host/a/b/demo.zip -> demo.zip
     */
    private String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        // The query string is cut off first, so a URL ending in demo.zip?x=1 still yields
        // demo.zip.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        // An empty last segment, as for a URL ending in a slash, falls back to the whole URL so
        // the row is never blank; a null URL gives an empty name.
        return name.length() > 0 ? name : url;
    }
}
