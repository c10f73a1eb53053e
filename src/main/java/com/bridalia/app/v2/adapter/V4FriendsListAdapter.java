/*
 * Lists friends as rows with a round avatar and a nickname, one row per V4User. getView recycles
 * rows through a Holder in the view tag and hides the avatar mark on every bind. It loads the
 * avatar by URL only when the string passes a basic check, and otherwise shows the default profile
 * image. notifyDataSetChanged(List) swaps in a new list and redraws.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v4.entity.V4User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

@SuppressLint("InflateParams")
public class V4FriendsListAdapter extends BaseAdapter {

    private final String TAG = "FriendsListAdapter";
    private Context context;
    private List<V4User> mItems;

    public V4FriendsListAdapter(Context context, List<V4User> dataList) {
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
        // The row id is the user's id, not the position.
        return mItems.get(position).getUser_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.v4_item_friend, null);
            holder = new Holder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.friend_avatar);
            holder.avatarMark = (ImageView) convertView.findViewById(R.id.avatar_mark);
            holder.name = (TextView) convertView.findViewById(R.id.friend_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        V4User item = mItems.get(position);
        // The mark is hidden on every bind, and nothing in this adapter ever shows it.
        holder.avatarMark.setVisibility(View.INVISIBLE);
        holder.name.setText(item.getNick_name());
        // Skips loading when the avatar string is null, empty or ends with "/", which points at a
        // directory rather than a file. Such rows go straight to the default image.
        if (!TextUtils.isEmpty(item.getAvatar()) && !item.getAvatar().endsWith("/")) {
            try {
                holder.avatar.setDefaultImageResId(R.drawable.dft_avatar_profile);
                holder.avatar.setErrorImageResId(R.drawable.dft_avatar_profile);
                holder.avatar.setImageUrl(VolleyUtil.encodeImageUrl(item.getAvatar()), RequestManager.getImageLoader());
            } catch (Exception e) {
                // If encoding the URL or starting the load throws, the row shows the default
                // profile image instead of whatever the recycled view last displayed.
                LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
                holder.avatar.setImageResource(R.drawable.dft_avatar_profile);
                e.printStackTrace();
            }
        } else {
            // The default is set explicitly here because a recycled row would otherwise keep the
            // previous friend's avatar.
            holder.avatar.setImageResource(R.drawable.dft_avatar_profile);
        }
        return convertView;
    }

    // 刷新适配器
    public void notifyDataSetChanged(List<V4User> dataList) {
        this.mItems = dataList;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        CircleImageView avatar;
        ImageView avatarMark;
        TextView name;
    }

}
