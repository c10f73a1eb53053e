/*
 * Binds saved collection entries to list rows. All rows share one layout whose sections are shown
 * or hidden by each entry's type: question, article, activity or course. getView reuses recycled
 * rows through a Holder stored as the view tag, then sets the type label and the optional check
 * mark. It then fills the section for that type, loads the picture through Volley's
 * NetworkImageView with a placeholder fallback, and rebuilds the tag labels from a comma-separated
 * scope string. The item list and the editing flag are the only state, and the two
 * notifyDataSetChanged overloads replace them and trigger a redraw.
 */
package com.bridalia.app.v3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.entity.CollectionItem;

import java.util.List;

/**
 * Silences the lint warning for inflating rows and labels with a null parent, as getView does.
 */
@SuppressLint("InflateParams")
public class MyCollectionListAdapter extends BaseAdapter {

    private static final String TAG = "MyActivityListAdapter";

    /**
     * These values are the type codes getView switches on, and they are also indexes into TYPES.
     */
    public static final int TYPE_ASK = 1;
    public static final int TYPE_ART = 2;
    public static final int TYPE_ACT = 3;
    public static final int TYPE_COURSE = 4;

    /**
     * Indexed directly by the item's type code, so index 0 is the label for an unknown type.
     */
    private static final String[] TYPES = {"未知", "问答", "文章", "活动", "课程"};
    /**
     * Kept by reference, not copied, so the caller's list is what the adapter reads on every call.
     */
    private List<CollectionItem> mItems;
    private Context context;
    /**
     * When true, every row shows a check mark that reflects the item's own checked flag.
     */
    private boolean isEditing;

    public MyCollectionListAdapter(Context context, List<CollectionItem> items, boolean isEditing) {
        LogUtil.d(TAG, "new MyActivityListAdapter");
        this.context = context;
        this.mItems = items;
        this.isEditing = isEditing;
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
        // The row id is the entry's collection id rather than its position, so an id names the
        // saved entry.
        return mItems.get(position).getCollection_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated and its views looked up only once, and the Holder is kept as its tag.
        // Rebinding a recycled row reads the Holder back instead of searching the view tree again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_collection, null);
            holder = new Holder();
            holder.actCourseImg = (NetworkImageView) convertView.findViewById(R.id.item_collection_img_course_act);
            holder.artImg = (NetworkImageView) convertView.findViewById(R.id.item_collection_img_art);
            holder.type = (TextView) convertView.findViewById(R.id.item_collection_type);
            holder.actCourseName = (TextView) convertView.findViewById(R.id.item_collection_act_name);
            holder.actLocation = (TextView) convertView.findViewById(R.id.item_collection_location);
            holder.actFreeTag = (TextView) convertView.findViewById(R.id.item_collection_free_tag);
            holder.actSignCount = (TextView) convertView.findViewById(R.id.item_collection_sign_count);
            holder.artAskContent = (TextView) convertView.findViewById(R.id.item_collection_art_ask_content);
            holder.artTitle = (TextView) convertView.findViewById(R.id.item_collection_art_title);
            holder.watchCount = (TextView) convertView.findViewById(R.id.article_item_watch_count);
            holder.replyCount = (TextView) convertView.findViewById(R.id.article_item_reply_count);
            holder.praiseCount = (TextView) convertView.findViewById(R.id.article_item_praise_count);
            holder.happenTime = (TextView) convertView.findViewById(R.id.article_item_happen_time);
            holder.actLayout = convertView.findViewById(R.id.act_layout);
            holder.artLayout = convertView.findViewById(R.id.art_layout);
            holder.scopeLayout = (ViewGroup) convertView.findViewById(R.id.item_collection_scope_layout);
            holder.splitBolck = convertView.findViewById(R.id.item_collection_split_block);
            holder.splitLine = convertView.findViewById(R.id.item_collection_split_line);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_collection_check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        CollectionItem item = mItems.get(position);

        // getType() is used as an array index with no bounds check, so it must lie between 0 and
        // 4.
        holder.type.setText(TYPES[item.getType()]);

        // These are set on every bind so a recycled row always starts with the same separator and
        // type-label state.
        holder.splitLine.setVisibility(View.GONE);
        holder.splitBolck.setVisibility(View.VISIBLE);
        holder.type.setVisibility(View.VISIBLE);

        // The check image follows item.isCheck(). To toggle a mark, change the item and notify the
        // adapter.
        holder.checkIcon.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        if (isEditing) {
            if (item.isCheck()) {
                holder.checkIcon.setImageResource(R.drawable.ic_v3_checked);
            } else {
                holder.checkIcon.setImageResource(R.drawable.ic_checkbox_normal);
            }
        }

        //--图片加载与显示
        switch (item.getType()) {
            // Questions reuse the article section with the title hidden. The question's title goes
            // into the content text, and no picture is shown.
            case TYPE_ASK:
                holder.artImg.setVisibility(View.GONE);
                holder.actCourseImg.setVisibility(View.GONE);
                holder.actLayout.setVisibility(View.GONE);
                holder.artLayout.setVisibility(View.VISIBLE);
                holder.artTitle.setVisibility(View.GONE);

                holder.artAskContent.setText(item.getTitle());
                holder.watchCount.setText(item.getWatch_count());
                holder.praiseCount.setText(item.getPraise_count());
                holder.replyCount.setText(item.getReply_count());
                holder.happenTime.setText(item.getHappen_time());
                break;
            // Each branch sets the visibility of every section it touches, because the recycled
            // row may last have shown another type.
            case TYPE_ART:
                holder.artImg.setVisibility(View.VISIBLE);
                holder.actCourseImg.setVisibility(View.GONE);
                holder.actLayout.setVisibility(View.GONE);
                holder.artLayout.setVisibility(View.VISIBLE);
                holder.artTitle.setVisibility(View.VISIBLE);

                holder.artTitle.setText(item.getTitle());
                holder.artAskContent.setText(item.getArticle_content());
                holder.watchCount.setText(item.getWatch_count());
                holder.praiseCount.setText(item.getPraise_count());
                holder.replyCount.setText(item.getReply_count());
                holder.happenTime.setText(item.getHappen_time());

                // A URL is loaded only if it is non-empty and does not end in a slash. For
                // example, "pics/a.jpg" is loaded, while "pics/" takes the placeholder branch.
                if (!TextUtils.isEmpty(item.getImg_url()) && !item.getImg_url().endsWith("/")) {
                    try {
                        holder.artImg.setDefaultImageResId(R.drawable.dft_career);
                        holder.artImg.setErrorImageResId(R.drawable.dft_career);
                        holder.artImg.setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()), RequestManager.getImageLoader());
                    } catch (Exception e) {
                        // Any exception while encoding the URL or starting the load falls back to
                        // the article placeholder instead of breaking the row.
                        LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
                        holder.artImg.setImageResource(R.drawable.dft_career);
                        e.printStackTrace();
                    }
                } else {
                    // The placeholder is set explicitly and the pending request cancelled, so a
                    // recycled view does not keep the last row's picture.
                    holder.artImg.setDefaultImageResId(R.drawable.dft_career);
                    holder.artImg.setImageUrl(null, RequestManager.getImageLoader());
                    holder.artImg.setImageResource(R.drawable.dft_career);
                }
                break;
            // Activities show the name, location, price tag and sign-up count. The three detail
            // fields are made visible again because a course row may have hidden them.
            case TYPE_ACT:
                holder.artImg.setVisibility(View.GONE);
                holder.actCourseImg.setVisibility(View.VISIBLE);
                holder.actLayout.setVisibility(View.VISIBLE);
                holder.artLayout.setVisibility(View.GONE);
                holder.artTitle.setVisibility(View.GONE);

                holder.actLocation.setVisibility(View.VISIBLE);
                holder.actFreeTag.setVisibility(View.VISIBLE);
                holder.actSignCount.setVisibility(View.VISIBLE);

                holder.actCourseName.setText(item.getTitle());
                // A null or empty location shows a fixed fallback text instead of a blank line.
                holder.actLocation.setText(TextUtils.isEmpty(item.getLocation()) ? "活动地址未知" : item.getLocation());
                // Only the exact string "1" gives the free label; null or any other value gives
                // the paid label.
                holder.actFreeTag.setText("1".equals(item.getIs_free()) ? "免费" : "收费");
                // Builds the sign-up line around the count, for example a count of 12 is placed
                // between the prefix and the unit text.
                holder.actSignCount.setText("已报名：" + item.getSign_count() + "人");

                //--图片加载与显示
                if (!TextUtils.isEmpty(item.getImg_url()) && !item.getImg_url().endsWith("/")) {
                    try {
                        holder.actCourseImg.setDefaultImageResId(R.drawable.dft_course);
                        holder.actCourseImg.setErrorImageResId(R.drawable.dft_course);
                        holder.actCourseImg.setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()), RequestManager.getImageLoader());
                    } catch (Exception e) {
                        // Same fallback as the article branch, using the course placeholder.
                        LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
                        holder.actCourseImg.setImageResource(R.drawable.dft_course);
                        e.printStackTrace();
                    }
                } else {
                    // Clearing the URL here, as in the article branch, stops an earlier row's
                    // request from filling this picture.
                    holder.actCourseImg.setDefaultImageResId(R.drawable.dft_course);
                    holder.actCourseImg.setImageUrl(null, RequestManager.getImageLoader());
                    holder.actCourseImg.setImageResource(R.drawable.dft_course);
                }
                break;
            // Courses use the activity section but show only the name and picture. Location, price
            // tag and sign-up count are hidden.
            case TYPE_COURSE:
                holder.artImg.setVisibility(View.GONE);
                holder.actCourseImg.setVisibility(View.VISIBLE);
                holder.actLayout.setVisibility(View.VISIBLE);
                holder.artLayout.setVisibility(View.GONE);
                holder.artTitle.setVisibility(View.GONE);

                holder.actLocation.setVisibility(View.GONE);
                holder.actFreeTag.setVisibility(View.GONE);
                holder.actSignCount.setVisibility(View.GONE);

                holder.actCourseName.setText(item.getTitle());

                //--图片加载与显示
                if (!TextUtils.isEmpty(item.getImg_url()) && !item.getImg_url().endsWith("/")) {
                    try {
                        holder.actCourseImg.setDefaultImageResId(R.drawable.dft_course);
                        holder.actCourseImg.setErrorImageResId(R.drawable.dft_course);
                        holder.actCourseImg.setImageUrl(VolleyUtil.encodeImageUrl(item.getImg_url()), RequestManager.getImageLoader());
                    } catch (Exception e) {
                        // A failed load start leaves the course placeholder showing.
                        LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
                        holder.actCourseImg.setImageResource(R.drawable.dft_course);
                        e.printStackTrace();
                    }
                } else {
                    holder.actCourseImg.setDefaultImageResId(R.drawable.dft_course);
                    holder.actCourseImg.setImageUrl(null, RequestManager.getImageLoader());
                    holder.actCourseImg.setImageResource(R.drawable.dft_course);
                }
                break;
            // An unknown type hides both sections and both pictures, so only the type label,
            // separators and tags stay visible.
            default:
                holder.artImg.setVisibility(View.GONE);
                holder.actCourseImg.setVisibility(View.GONE);
                holder.actLayout.setVisibility(View.GONE);
                holder.artLayout.setVisibility(View.GONE);
                break;
        }

        //--标签显示
        holder.scopeLayout.removeAllViews();
        // The scope container was cleared just above because a recycled row still holds the
        // previous entry's labels. Without that, labels would pile up on each rebind.
        String scopes = item.getScope();
        // Empty pieces are skipped, so ",Java,,Android" gives two labels, "Java" and "Android".
        // A null scope gives no labels.
        String scopeItems[] = scopes == null ? new String[0] : scopes.split(",");
        for (String scope : scopeItems) {
            if (!TextUtils.isEmpty(scope)) {
                // A fresh label view is inflated for each non-empty scope on every bind; label
                // views are not reused.
                View scopeBlue = View.inflate(context, R.layout.item_scope_single_blue, null);
                TextView label = (TextView) scopeBlue.findViewById(R.id.item_scope_name);
                label.setText(scope);

                holder.scopeLayout.addView(scopeBlue);
            }
        }
        return convertView;
    }

    /**
     * Replaces the list by reference and redraws, leaving the editing mode as it was.
     */
    public void notifyDataSetChanged(List<CollectionItem> items) {
        mItems = items;
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the list and the editing mode together, so entering or leaving edit mode shows or
     * hides check marks on every visible row in one redraw.
     */
    public void notifyDataSetChanged(List<CollectionItem> items, boolean isEditing) {
        mItems = items;
        this.isEditing = isEditing;
        super.notifyDataSetChanged();
    }

    /**
     * Holds the looked-up child views of one row, so rebinding a recycled row skips findViewById.
     */
    private static class Holder {
        NetworkImageView actCourseImg; //活动、课程图片
        NetworkImageView artImg; //文章的图片
        TextView type; //类型，0-未知，1-问答，2-文章，3-活动，4-课程
        ImageView checkIcon; //选中标志
        TextView actCourseName; //活动或课程的名称
        TextView actLocation; //活动地址
        TextView actFreeTag; //是否为免费活动
        TextView actSignCount; //活动报名总数
        TextView artAskContent; //问答或文章的内容
        TextView artTitle; //文章才有的标题（包含）
        TextView watchCount; //浏览次数
        TextView replyCount; //回复次数
        TextView happenTime; //发生的时间，距离现在多长的时间
        TextView praiseCount; //点赞数
        View actLayout; //活动的容器view
        View artLayout; //文章的容器view
        ViewGroup scopeLayout; //标签的容器view

        View splitBolck; //分割色块
        View splitLine; //分割线
    }
}
