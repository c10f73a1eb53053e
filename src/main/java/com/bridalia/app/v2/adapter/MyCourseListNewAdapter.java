/*
 * Backs the reworked course page. The first two rows are a fixed header and a tab bar, and every
 * row after them shows one course item. Positions are shifted by two throughout: getCount adds
 * two, getItem returns null for the fixed rows, and getView reads the item at position - 2. Three
 * view types keep the recycle pools apart, so a recycled view passed for a course row was built
 * with a course holder.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.entity.MyCourseItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.TimeUtil;

import java.util.List;

/**
 * 视图类,提供版面布局
 * Filename: MyCourseListNewAdapter.java
 * Description: 改版后的我的课程页面
 */
@SuppressLint("InflateParams")
public class MyCourseListNewAdapter extends BaseAdapter {

    private static final String TAG = "MyCourseListNewAdapter";

    private Context mContext;

    private List<MyCourseItem> mItems;
    private int currentType;

    //Item类型的总个数
    private final int TYPE_COUNT = 3;
    /**
     * Row kinds by position: 0 is the header, 1 is the tab bar, and any later position is a course
     * row.
     */
    private final int FIRST_TYPE = 0;
    private final int SECOND_TYPE = 1;
    private final int OTHERS_TYPE = 2;

    public MyCourseListNewAdapter(Context context, List<MyCourseItem> mItems) {
        LogUtil.d(TAG, "new MyCourseListNewAdapter");
        this.mContext = context;
        this.mItems = mItems;
    }

    @Override
    public int getCount() {
        // Example: three items give five rows, and position 4 maps to mItems.get(2).
        return mItems.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return position <= 1 ? null : mItems.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not course ids, so a row's id changes when items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        //头部，tab，正常行
        return position == 0 ? FIRST_TYPE : (position == 1 ? SECOND_TYPE : OTHERS_TYPE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        currentType = getItemViewType(position);
        if (currentType == FIRST_TYPE) {
            // Header and tab views are inflated afresh on every call and the passed view is
            // ignored; no item data is bound to them here.
            convertView = View.inflate(mContext, R.layout.layout_header, null);
        } else if (currentType == SECOND_TYPE) {
            convertView = View.inflate(mContext, R.layout.layout_tab, null);
        } else {
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.item_my_course_list_me, null);
                holder.netImg = (NetworkImageView) convertView.findViewById(R.id.join_course_avata);
                holder.courseName = (TextView) convertView.findViewById(R.id.join_course_name);
                holder.lastStudyTime = (TextView) convertView.findViewById(R.id.join_course_lasttime);
                holder.typeTitle = (TextView) convertView.findViewById(R.id.course_type_title);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            MyCourseItem item = mItems.get(position - 2);
            holder.courseName.setText(item.getName());


            // Only rows whose type equals MyCourseListAdapter.TYPE_CAREER show a last study time.
            if (item.getCourseType() == MyCourseListAdapter.TYPE_CAREER) {
                holder.lastStudyTime.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(item.getLast_study_time())) {
                    holder.lastStudyTime.setText("上次学习时间：无");
                } else {
                    holder.lastStudyTime.setText("上次学习时间："+ TimeUtil.time2befor(item.getLast_study_time()));
                }
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not a time
                // is shown.
                holder.lastStudyTime.setVisibility(View.INVISIBLE);
            }

            // Visibility is set in both branches because a recycled row may still carry the
            // previous item's state.
            if(TextUtils.isEmpty(item.getTypeTitle())) {
                holder.typeTitle.setVisibility(View.GONE);
            } else {
                holder.typeTitle.setVisibility(View.VISIBLE);
                holder.typeTitle.setText(item.getTypeTitle());
            }

            try {
                holder.netImg.setDefaultImageResId(R.drawable.dft_course);
                holder.netImg.setErrorImageResId(R.drawable.dft_course);
                holder.netImg.setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()), RequestManager.getImageLoader());
            } catch (Exception e) {
                LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
                e.printStackTrace();
            }
        }
        return convertView;
    }

    public void notifyDataSetChanged(List<MyCourseItem> mItems) {
        // Header and tab rows are always counted, so an empty list still yields two rows.
        this.mItems = mItems;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        TextView courseName;
        TextView lastStudyTime;
        TextView typeTitle;
        NetworkImageView netImg;
    }

}
