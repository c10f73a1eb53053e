/*
 * Abstract list adapter that shows two lists back to back: positions below list.size() map to
 * list, the rest to list2 shifted by list.size(). Subclasses pick a layout per position with
 * getRes and bind it in initItemView; if binding throws, getView returns a freshly inflated,
 * half-transparent row and shows a toast. With 3 items in list and 2 in list2, getCount returns 5
 * and position 4 reads list2.get(1).
 */
package com.bridalia.app.v4.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalia.app.v4.utils.Util;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    //数据集合
    protected List<T> list;
    /**
     * Second segment shown after list; the two-argument constructor starts it empty.
     */
    protected List<T> list2;

    public MyBaseAdapter(Context context,List<T> list){
        this.context=context;
        this.list = list;
        list2 = new ArrayList<T>();
    }
    /**
     * @param context
     */
    public MyBaseAdapter(Context context, List<T> list, List<T> list2) {
        this.context=context;
        this.list = list;
        this.list2=list2;
    }

    @Override
    public int getCount() {
        // A null in either list makes the adapter report zero rows.
        return list!=null&&list2!=null?list.size()+list2.size():0;
    }

    @Override
    public T getItem(int position) {
        T t = null;
        // list.size() is read before the null check, so list must be non-null whenever this runs.
        if(position<list.size()){
            if(list!=null){
                t = list.get(position);
            }
        }else{
            if(list2!=null){
                t = list2.get(position-list.size());
            }
        }
        return t;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    protected abstract void initItemView(T item, int position, View contentView, ViewGroup parent);
    protected abstract int getRes(int position);

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        if(contentView==null){
            // Inflates only when there is no recycled view, without attaching it to parent.
            contentView = LayoutInflater.from(context).inflate(getRes(position), null);
        }
        T item = null;
        if(position<list.size()){
            item =list.get(position);
        }else{
            item =list2.get(position-list.size());
        }
        try{
            initItemView(item,position,contentView,parent);
            // Alpha is reset because a recycled view may be one that was dimmed after a failed
            // bind.
            contentView.setAlpha(1f);
        }catch (Exception e){
            e.printStackTrace();
            contentView = LayoutInflater.from(context).inflate(getRes(position), null);
            contentView.setAlpha(0.5f);
            Util.toastMessage(context,"数据异常");
        }
        return contentView;
    }

    public void setText(TextView tv,CharSequence text){
        if(TextUtils.isEmpty(text)){
            tv.setText("");
        }else{
            tv.setText(text);
        }
    }

    public void replaceData(List<T> dataSource){
        // Swaps only the first list reference; list2 stays as it was.
        list=dataSource;
        notifyDataSetChanged();
    }

    public void addData(List<T> dataSource){
        // Appends to the first list in place, so it must be non-null and mutable.
        list.addAll(dataSource);
        notifyDataSetChanged();
    }
}
