/*
 * Lists teachers, one row per TeacherItem, each with a round avatar, a name and a description.
 * getView reuses recycled rows through a Holder in the view tag and binds the text directly. It
 * loads the avatar by URL through the shared image loader from RequestManager, and falls back to a
 * default avatar when the load cannot start. notifyDataSetChanged(List) swaps in a new list and
 * redraws.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.entity.TeacherItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 教师列表适配器
 *
 */

@SuppressLint("InflateParams")
public class TeacherListAdapter extends BaseAdapter {

    private final String TAG = "TeacherListAdapter";
    private Context context;
    private List<TeacherItem> mItems;

    public TeacherListAdapter(Context context, List<TeacherItem> dataList) {
        LogUtil.d(TAG, "new " + TAG);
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
        // The row id is the teacher's id, not the position.
        return mItems.get(position).getTeacher_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_teacher, null);
            holder = new Holder();
            holder.netAvatar = (CircleImageView) convertView.findViewById(R.id.teacher_avata);
            holder.teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
            holder.teacherDesc = (TextView) convertView.findViewById(R.id.teacher_desc);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        TeacherItem item = mItems.get(position);
        holder.teacherName.setText(item.getName());
        holder.teacherDesc.setText(item.getDesc());
        try {
            // The default and error resources are set before setImageUrl, so the placeholder
            // appears during loading and remains after a failed request.
            holder.netAvatar.setDefaultImageResId(R.drawable.dft_avatar_teacher);
            holder.netAvatar.setErrorImageResId(R.drawable.dft_avatar_teacher);
            holder.netAvatar.setImageUrl(VolleyUtil.encodeImageUrl(item.getAvatar()), RequestManager.getImageLoader());
        } catch (Exception e) {
            LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
            holder.netAvatar.setImageResource(R.drawable.dft_avatar_teacher);
            e.printStackTrace();
        }
        return convertView;
    }

    // 刷新适配器
    public void notifyDataSetChanged(List<TeacherItem> dataList) {
        this.mItems = dataList;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        CircleImageView netAvatar;
        TextView teacherName;
        TextView teacherDesc;
    }

}
