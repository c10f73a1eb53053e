/*
 * Lists message entries. Each row shows the sender's avatar, a role mark, a nickname, a time
 * formatted by TimeUtil.time2befor, and a description built from the action head, target name and
 * action tail, with the target name highlighted. Avatars load through the shared Volley
 * ImageLoader, and a pending load on a recycled row is cancelled before a new one starts. Tapping
 * an avatar opens FriendProfileActivity for that user. The context must be an Activity, since
 * inflation uses its layout inflater.
 */
package com.bridalia.app.v2.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.FriendProfileActivity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.MyTextUtils;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.TimeUtil;
import com.bridalia.app.v3.entity.MessageItem;
import com.bridalia.app.v3.entity.TargetItem;

import java.util.List;

/**
 * 视图类,提供版面布局
 * @Filename: MyMessageListAdapter.java
 * @Description: 消息消息设置列表
 */

@SuppressLint("InflateParams")
public class MyMessageListAdapter extends BaseAdapter {

	private final String TAG = "TeacherCourseListAdapter";

	private Context context;
	
	private List<MessageItem> mItems;

	public MyMessageListAdapter(Context context,RequestQueue mQueue, List<MessageItem> mItems) {
		LogUtil.d(TAG,"new MyMessageListAdapter");
		this.context = context;
		this.mItems = mItems;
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
		return mItems.get(position).getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_my_message, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.message_avatar);
			holder.avatarMark = (ImageView) convertView.findViewById(R.id.avatar_mark);
			holder.userName = (TextView) convertView.findViewById(R.id.message_username);
			holder.date = (TextView) convertView.findViewById(R.id.message_date);
			holder.desc = (TextView) convertView.findViewById(R.id.message_desc);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MessageItem item = mItems.get(position);
		// Type 0 shows the teacher mark and type 1 the student mark; any other value hides the
		// mark but keeps its space.
		if(item.getType() == 0) {
			holder.avatarMark.setImageResource(R.drawable.mark_teacher);
			holder.avatarMark.setVisibility(View.VISIBLE);
		} else if (item.getType() == 1) {
			holder.avatarMark.setImageResource(R.drawable.mark_student);
			holder.avatarMark.setVisibility(View.VISIBLE);
		} else {
			holder.avatarMark.setVisibility(View.INVISIBLE);
		}
		holder.userName.setText(String.valueOf(item.getNickname()));
		holder.date.setText(TimeUtil.time2befor(item.getHappen_time()));
		StringBuffer sb = new StringBuffer();
		String targetName = "";
		// Decides whether the target name gets curly quotes, which happens only when a head comes
		// before it.
		boolean isHeadEmpty = true;
		if(!TextUtils.isEmpty(item.getAction_head())) {
			sb.append(item.getAction_head());
			isHeadEmpty = false;
		}
		TargetItem target = item.getTarget();
		if(target != null) {
			targetName = target.getTarget_name();
			
			// Example: head "liked", target "Lesson 1" and tail " today" give liked“Lesson 1”
			// today; with no head the result is Lesson 1 today. With no target, nothing is added
			// between head and tail.
			if(isHeadEmpty) {
				sb.append(targetName);
			} else {
				sb.append("“"+targetName+"”");
			}
		}
		if(!TextUtils.isEmpty(item.getAction_tail())) {
			sb.append(item.getAction_tail());
		}
		// The highlight colour string is parsed again on every bind.
		holder.desc.setText(MyTextUtils.highlight(sb.toString(), targetName, Color.parseColor("#5ECFBA")));
		try{
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.avatar, R.drawable.dft_avatar_msg, R.drawable.dft_avatar_msg);
			// Cancelling the request a recycled row still holds keeps the previous sender's avatar
			// from landing on this row after the new one.
			if (holder.avatarRequest != null) {
				holder.avatarRequest.cancelRequest();
				holder.avatarRequest = null;
			}
			holder.avatarRequest = RequestManager.getImageLoader().get(VolleyUtil.encodeImageUrl(item.getAvatar()), listener);
		}catch(Exception e){
			LogUtil.e("Volley","利用Volley加载图片失败");
			e.printStackTrace();
		}
		
		// Copied into a final local so the listener captures this row's user; a new listener
		// replaces the old one on every bind, so a reused row opens the profile it now shows.
		final long userId = item.getUser_id();
		holder.avatar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A tap does nothing for ids of zero or below, or for the signed-in user's own id.
				if(userId > 0 && !AccountUtil.isMyself(userId)) {
					Intent intent = new Intent(MyMessageListAdapter.this.context, FriendProfileActivity.class);
					intent.putExtra("TARGET_ID", userId);
					MyMessageListAdapter.this.context.startActivity(intent);
				}
			}});
		
		return convertView;
	}

	public void notifyDataSetChanged(List<MessageItem> list) {
		// Replaces the list reference before asking the list to redraw.
		mItems = list;
		super.notifyDataSetChanged();
	}

	private static class Holder {
		
		ImageView avatar;
		
		ImageLoader.ImageContainer avatarRequest;
		
		ImageView avatarMark;

		TextView userName;
		
		TextView date;
		
		TextView desc;
	}

}
