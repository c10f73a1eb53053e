/*
 * Lays out classes two per row, with a left cell and a right cell filled from consecutive
 * ClassItems. getCount halves the item count, rounding up, and getView maps row n to items 2n and
 * 2n+1, hiding the right cell when the list has an odd length. Each cell shows the class number,
 * the teacher and an enrolled/max count. A full class shows a lock and a gray border; otherwise
 * the item's checked flag chooses between a blue border with a check mark and the selector
 * background. Clicks go to the listener that each ClassItem supplies.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.entity.ClassItem;
import com.bridalia.app.v2.utils.LogUtil;

import java.util.List;

/**
 * 班级选择适配器，每行显示两个班级
 *
 */

@SuppressLint("InflateParams")
public class SelectClassListAdapter extends BaseAdapter {

    private final String TAG = "SelectClassListAdapter";
    private Context context;
    private List<ClassItem> mItems;

    public SelectClassListAdapter(Context context, List<ClassItem> dataList) {
        LogUtil.d(TAG, "new " + TAG);
        this.context = context;
        this.mItems = dataList;
    }

    @Override
    public int getCount() {
        // Counts rows, not items: (size + 1) / 2 rounds up, so 5 classes give 3 rows, 4 classes
        // give 2 rows and an empty list gives 0.
        return (mItems.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getClass_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_select_class_v3, null);
            holder = new Holder();
            holder.itemView1 = (ViewGroup) convertView.findViewById(R.id.item_select_class_1);
            holder.name1 = (TextView) convertView.findViewById(R.id.select_class_name_1);
            holder.teacher1 = (TextView) convertView.findViewById(R.id.select_class_teacher_1);
            holder.classCount1 = (TextView) convertView.findViewById(R.id.select_class_count_1);
            holder.checked1 = (ImageView) convertView.findViewById(R.id.select_class_checked_1);
            holder.lock1 = (ImageView) convertView.findViewById(R.id.select_class_lock_1);
            holder.itemView2 = (ViewGroup) convertView.findViewById(R.id.item_select_class_2);
            holder.name2 = (TextView) convertView.findViewById(R.id.select_class_name_2);
            holder.teacher2 = (TextView) convertView.findViewById(R.id.select_class_teacher_2);
            holder.classCount2 = (TextView) convertView.findViewById(R.id.select_class_count_2);
            holder.checked2 = (ImageView) convertView.findViewById(R.id.select_class_checked_2);
            holder.lock2 = (ImageView) convertView.findViewById(R.id.select_class_lock_2);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Row position covers items position*2 and position*2+1. With 5 items, row 2 reads item 4
        // and finds no item 5.
        ClassItem item1 = mItems.get(position * 2);
        ClassItem item2 = null;
        // The bounds check leaves item2 null on the last row of an odd-length list.
        if ((position * 2 + 1) < mItems.size()) {
            item2 = mItems.get(position * 2 + 1);
        }
        // The listener comes from the item itself, so the click behaviour is set by whoever built
        // the ClassItem list.
        holder.itemView1.setOnClickListener(item1.getClickListener());
        holder.name1.setText(item1.getClass_no() + "班");
        holder.teacher1.setText(item1.getTeacher());
        holder.classCount1.setText(item1.getStudent_count() + "/" + item1.getMax_student());
        // A class counts as full when enrolled reaches or exceeds the maximum, e.g. 30/30. A full
        // class shows the lock and never the check mark, even if it is marked checked.
        if (item1.getStudent_count() >= item1.getMax_student()) {
            holder.lock1.setVisibility(View.VISIBLE);
            holder.checked1.setVisibility(View.GONE);
            holder.itemView1.setBackgroundResource(R.drawable.border_v3_gray);
        } else {
            holder.lock1.setVisibility(View.GONE);
            if (item1.isChecked()) {
                holder.checked1.setVisibility(View.VISIBLE);
                holder.itemView1.setBackgroundResource(R.drawable.border_v3_blue);
            } else {
                holder.checked1.setVisibility(View.GONE);
                holder.itemView1.setBackgroundResource(R.drawable.bg_select_class_selector);
            }
        }
        // Padding is reset after setBackgroundResource because assigning a background drawable can
        // apply that drawable's own padding to the view.
        holder.itemView1.setPadding(0, 0, 0, 0);
        // Every property of the right cell is set again, including visibility, because a recycled
        // row may have had its right cell hidden as an odd last row.
        if (item2 != null) {
            holder.itemView2.setVisibility(View.VISIBLE);
            holder.itemView2.setOnClickListener(item2.getClickListener());
            holder.name2.setText(item2.getClass_no() + "班");
            holder.teacher2.setText(item2.getTeacher());
            holder.classCount2.setText(item2.getStudent_count() + "/" + item2.getMax_student());
            if (item2.getStudent_count() >= item2.getMax_student()) {
                holder.lock2.setVisibility(View.VISIBLE);
                holder.checked2.setVisibility(View.GONE);
                holder.itemView2.setBackgroundResource(R.drawable.border_v3_gray);
            } else {
                holder.lock2.setVisibility(View.GONE);
                if (item2.isChecked()) {
                    holder.checked2.setVisibility(View.VISIBLE);
                    holder.itemView2.setBackgroundResource(R.drawable.border_v3_blue);
                } else {
                    holder.checked2.setVisibility(View.GONE);
                    holder.itemView2.setBackgroundResource(R.drawable.bg_select_class_selector);
                }
            }
            holder.itemView2.setPadding(0, 0, 0, 0);
        } else {
            // INVISIBLE keeps the empty right cell's space in the row, whereas GONE would let the
            // layout reclaim it.
            holder.itemView2.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    // 刷新适配器
    public void notifyDataSetChanged(List<ClassItem> dataList) {
        // Swaps the list and redraws. The row count is recomputed from the new size through
        // getCount.
        this.mItems = dataList;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        ViewGroup itemView1;
        TextView name1;
        TextView teacher1;
        TextView classCount1;
        ImageView checked1;
        ImageView lock1;
        ViewGroup itemView2;
        TextView name2;
        TextView teacher2;
        TextView classCount2;
        ImageView checked2;
        ImageView lock2;
    }

}
