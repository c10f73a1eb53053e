/*
 * Caches child views for each row view so repeated binds skip findViewById. The row's tag holds a
 * SparseArray that maps view ids to children.
 */
package com.bridalia.app.v4.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 适配器中按id缓存条目子View：第一次findViewById，之后从条目的tag中取
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(View convertView, int id) {
        // The row's tag must be unused or already this cache, otherwise the cast fails.
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
