/*
 * Binds a list of FriendItem users to rows showing an avatar, a type mark, a nickname, an optional
 * title and a checked flag. Each row's child views are looked up once and kept in a Holder stored
 * as the row's tag, so recycled rows skip findViewById. Row ids are user ids.
 * notifyDataSetChanged(List) replaces the backing list reference and then triggers a redraw.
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
import com.bridalia.app.v3.entity.FriendItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

@SuppressLint("InflateParams")
public class FriendsListAdapter extends BaseAdapter {
    private final String TAG = "FriendsListAdapter";

    private Context context;
    private List<FriendItem> mItems;

    public FriendsListAdapter(Context context, List<FriendItem> items) {
        LogUtil.d(TAG, "new FriendsListAdapter");

        this.context = context;
        this.mItems = items;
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
        // Rows are identified by the user's id rather than by their position in the list.
        return mItems.get(position).getUser_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // A new row is inflated only when ListView has no recycled view to offer. Otherwise the
        // Holder saved in the tag is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_friend, null);

            holder = new Holder();
            holder.avatar = (CircleImageView) convertView
                    .findViewById(R.id.friend_avatar);
            holder.avatarMark = (ImageView) convertView
                    .findViewById(R.id.avatar_mark);
            holder.name = (TextView) convertView.findViewById(R.id.friend_name);
            holder.desc = (TextView) convertView.findViewById(R.id.friend_desc);
            holder.checkFlag = (ImageView) convertView
                    .findViewById(R.id.friend_checked);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        FriendItem item = mItems.get(position);

        // Type 0 shows mark_teacher_big, type 1 shows mark_student_big, and any other value hides
        // the mark. INVISIBLE still keeps the mark's space in the layout.
        if (item.getType() == 0) {
            holder.avatarMark.setImageResource(R.drawable.mark_teacher_big);
            holder.avatarMark.setVisibility(View.VISIBLE);
        } else if (item.getType() == 1) {
            holder.avatarMark.setImageResource(R.drawable.mark_student_big);
            holder.avatarMark.setVisibility(View.VISIBLE);
        } else {
            holder.avatarMark.setVisibility(View.INVISIBLE);
        }

        holder.name.setText(item.getNickname());

        // Each branch sets visibility explicitly because a recycled row may still hold the
        // previous item's state. GONE removes the description's space when the title is empty.
        if (TextUtils.isEmpty(item.getTitle())) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(item.getTitle());
        }

        // Checked rows show the flag. Unchecked rows hide it but keep its space.
        if (item.isChecked()) {
            holder.checkFlag.setVisibility(View.VISIBLE);
        } else {
            holder.checkFlag.setVisibility(View.INVISIBLE);
        }

        // An avatar value ending in "/" has no file part and is handled like an empty one. The
        // default profile image is shown with no network request.
        if (TextUtils.isEmpty(item.getAvatar()) || item.getAvatar().endsWith("/")) {
            holder.avatar.setImageResource(R.drawable.dft_avatar_profile);
        } else {
            try {
                holder.avatar.setDefaultImageResId(R.drawable.dft_avatar_profile);
                holder.avatar.setErrorImageResId(R.drawable.dft_avatar_profile);
                // 利用NetworkImageView加载图片
                holder.avatar.setImageUrl(
                        VolleyUtil.encodeImageUrl(item.getAvatar()),
                        RequestManager.getImageLoader());

            } catch (Exception e) {
                // Any exception thrown while encoding the URL or starting the load falls back to
                // the default avatar.
                LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
                holder.avatar.setImageResource(R.drawable.dft_avatar_profile);

                e.printStackTrace();
            }
        }

        return convertView;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up on
     * the next redraw.
     */
    public void notifyDataSetChanged(List<FriendItem> items) {
        this.mItems = items;
        super.notifyDataSetChanged();
    }

    private static class Holder {
        CircleImageView avatar;
        ImageView avatarMark;
        TextView name;
        TextView desc;
        ImageView checkFlag;
    }
}
