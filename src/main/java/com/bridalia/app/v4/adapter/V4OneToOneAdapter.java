/*
 * Binds one-to-one conversation rows: avatar, name, a tag for user type "3", an unread dot when
 * is_new is "1", an optional source, a relative time, HTML content and an optional reply preview.
 * The service type decides the rest of the row. Type "1" hides the project block and opens
 * V4OneToOneActivity. Type "2" shows the project name and, for tasks, a score image, then opens
 * V4ProjectDetailActivity. Every visibility is set in both branches because MyBaseAdapter reuses
 * row views.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridalia.app.R;
import com.bridalia.app.v4.activities.V4OneToOneActivity;
import com.bridalia.app.v4.activities.V4ProjectDetailActivity;
import com.bridalia.app.v4.base.MyBaseAdapter;
import com.bridalia.app.v4.entity.V4OneToOne;
import com.bridalia.app.v4.utils.TimeUtils;
import com.bridalia.app.v4.utils.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class V4OneToOneAdapter extends MyBaseAdapter<V4OneToOne> {
    public V4OneToOneAdapter(Context context, List<V4OneToOne> data) {
        super(context, data);
    }

    @Override
    protected int getRes(int position) {
        return R.layout.item_one_to_one;
    }

    @Override
    protected void initItemView(final V4OneToOne bean, int position, View convertView, ViewGroup parent) {
        CircleImageView circleImageView = ViewHolder.getView(convertView, R.id.ci_avatar);
        TextView tv_name = ViewHolder.getView(convertView, R.id.tv_name);
        TextView tv_tag = ViewHolder.getView(convertView, R.id.tv_tag);
        TextView tv_time = ViewHolder.getView(convertView, R.id.tv_time);
        TextView tv_content = ViewHolder.getView(convertView, R.id.tv_content);
        TextView tv_from = ViewHolder.getView(convertView, R.id.tv_from);
        final TextView tv_red_dot = ViewHolder.getView(convertView, R.id.tv_red_dot);
        FrameLayout flProjectItem = ViewHolder.getView(convertView, R.id.fl_project_item);
        TextView tvProjectName = ViewHolder.getView(convertView, R.id.tv_project_name);
        ImageView ivScore = ViewHolder.getView(convertView, R.id.iv_score);

        LinearLayout llReplyItem = ViewHolder.getView(convertView, R.id.ll_reply_item);
        CircleImageView civReplyAvatar = ViewHolder.getView(convertView, R.id.civ_reply_avatar);
        TextView tvReplyName = ViewHolder.getView(convertView, R.id.tv_reply_name);
        TextView tvReplyTime = ViewHolder.getView(convertView, R.id.tv_reply_time);


        Glide.with(context).load(bean.getAvatar()).asBitmap().into(circleImageView);
        tv_name.setText(bean.getName());
        // The constant is on the left of equals, so a null user type simply hides the tag.
        if ("3".equals(bean.getUser_type())) {
            tv_tag.setVisibility(View.VISIBLE);
        } else {
            tv_tag.setVisibility(View.GONE);
        }

        // Only the exact string "1" shows the dot; null or any other value hides it.
        if ("1".equals(bean.getIs_new())) {
            tv_red_dot.setVisibility(View.VISIBLE);
        } else {
            tv_red_dot.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats null and "" alike, and both hide the source line.
        if (TextUtils.isEmpty(bean.getSource())) {
            tv_from.setVisibility(View.GONE);
        } else {
            tv_from.setVisibility(View.VISIBLE);
            tv_from.setText(bean.getSource());
        }

        //时间
        String time = TimeUtils.data2Timestamp(bean.getCreate_time(), "yyyy/MM/dd HH:mm:ss");
        // A negative gap means earlier days: for example, -2 gives "2天前" after the sign is
        // flipped, while a gap of 0 or more shows only the clock time as HH:mm.
        int timeGap = TimeUtils.getGapCount(time);//获取天数差（相对于系统时间）
        if (timeGap < 0) {
            tv_time.setText(timeGap * -1 + "天前");
        } else {
            tv_time.setText(TimeUtils.FormatTime(context, time, "HH:mm"));
        }

        // No image getter is passed here, so images in the content are not downloaded for this
        // row.
        tv_content.setText(Html.fromHtml(bean.getContent()));

        final V4OneToOne.ReplyItem replyItem = bean.getReply_item();
        // Without a reply item the whole reply block is hidden, so a recycled row never shows
        // another conversation's reply.
        if (replyItem != null) {
            llReplyItem.setVisibility(View.VISIBLE);
            Glide.with(context).load(bean.getReply_item().getAvatar()).asBitmap().into(civReplyAvatar);
            tvReplyName.setText(bean.getReply_item().getName());
            tvReplyTime.setText(bean.getReply_item().getTime());
        } else {
            llReplyItem.setVisibility(View.GONE);
        }

        // A service type other than "1" or "2" leaves both the project block's visibility and the
        // click listener as the recycled view had them.
        switch (bean.getService_type()) {
            case "1":   //导师
                //不显示项目
                flProjectItem.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the view is changed; the bean's is_new keeps its value, so the next
                        // bind shows the dot again if the data still says "1".
                        tv_red_dot.setVisibility(View.GONE);
                        context.startActivity(new Intent(context, V4OneToOneActivity.class).putExtra("coach_id", bean.getService_id()));
                    }
                });
                break;
            case "2":   //项目
                //显示项目Item
                flProjectItem.setVisibility(View.VISIBLE);
                final V4OneToOne.ProjectItem projectItem = bean.getProject_item();
                // The name and image are cleared first so a recycled row shows nothing stale when
                // there is no project item or it is not a task.
                tvProjectName.setText("");
                ivScore.setImageDrawable(null);
                if (projectItem != null) {
                    tvProjectName.setText(bean.getProject_item().getProject_name());
                    // Project items that are not tasks keep the cleared, empty score image.
                    if (projectItem.is_task()) {    //只有任务的显示分数图片
                        // Status 0 means pulling and 1 waiting for a score; 2 shows the grade S–D.
                        // Other statuses or letters leave the image empty.
                        switch (projectItem.getProject_status()) {
                            case 0:     //抓取中
                                ivScore.setImageResource(R.drawable.score_pulling);
                                break;
                            case 1:     //等待打分
                                ivScore.setImageResource(R.drawable.score_waiting);
                                break;
                            case 2:     //打分完成
                                // Letters match exactly and by case, so a lowercase "s" or any
                                // other grade leaves the image empty.
                                switch (bean.getProject_item().getScore()) {
                                    case "S":
                                        ivScore.setImageResource(R.drawable.score_s);
                                        break;
                                    case "A":
                                        ivScore.setImageResource(R.drawable.score_a);
                                        break;
                                    case "B":
                                        ivScore.setImageResource(R.drawable.score_b);
                                        break;
                                    case "C":
                                        ivScore.setImageResource(R.drawable.score_c);
                                        break;
                                    case "D":
                                        ivScore.setImageResource(R.drawable.score_d);
                                        break;
                                }
                                break;
                        }
                    }
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_red_dot.setVisibility(View.GONE);
                        // This path uses the uppercase key COACH_ID, while the mentor path uses
                        // lowercase coach_id; each key goes to a different activity and they are
                        // not interchangeable.
                        context.startActivity(new Intent(context, V4ProjectDetailActivity.class).putExtra("COACH_ID", bean.getService_id()));
                    }
                });
                break;
        }

    }

}
