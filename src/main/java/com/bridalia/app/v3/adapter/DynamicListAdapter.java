/*
 * Binds a list of DynamicItem records into a ListView. The first two rows are a fixed header
 * layout and a fixed tab layout, and every row after them shows one item. getCount and getItem
 * shift positions by two so that list row N shows mItems[N-2]. getView fills a recycled
 * item_dynamic row through a Holder cached in the view's tag. Each bound row gets click listeners
 * that open a profile screen for a user id or a course screen for the item's target. Both
 * listeners read the adapter's mContext, currId and myId.
 */
package com.bridalia.app.v3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.CoursePlayingActivityVtm;
import com.bridalia.app.v2.activities.FriendProfileActivity;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.LessonItem;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.TimeUtil;
import com.bridalia.app.v3.entity.DynamicItem;
import com.bridalia.app.v3.entity.TargetItem;
import com.bridalia.app.v3.utils.EmojiUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Three row types share one ListView, and the recycler only reuses views within a type, so only
 * item rows are ever recycled.
 */
@SuppressLint("InflateParams")
public class DynamicListAdapter extends BaseAdapter{

	private static final String TAG = "DynamicListAdapter";

	private Context mContext;
	private List<DynamicItem> mItems;
	
	/**
	 * Both currId and myId are compared with a clicked user id in OnAvatarClickListener, and a
	 * match on either one suppresses the profile jump.
	 */
	private long currId;
	// 作用是为了保证，我与我点赞、评论，不跳转
	private long myId;
	
	/**
	 * getView overwrites this on every call, so it only holds the type of the row most recently
	 * bound.
	 */
	private int currentType;	// 当前位置的样式
	
	/**
	 * This must equal the number of distinct values getItemViewType returns (0, 1 and 2), or the
	 * ListView recycler can hand back a view of the wrong type.
	 */
	private final int TYPE_COUNT = 3;
	
	private final int FIRST_TYPE = 0;
	private final int SECOND_TYPE = 1;
	private final int OTHERS_TYPE = 2;
	
	
	/**
	 * myId is left at 0 here, so a clicked uid of 0 is also treated as the current user and does
	 * not open a profile.
	 */
	public DynamicListAdapter(Context mContext, List<DynamicItem> mItems, long currId) {
		LogUtil.d(TAG, "new DynamicListAdapter");
		
		this.mContext = mContext;
		this.mItems = mItems;
		this.currId = currId;
	}
	
	public DynamicListAdapter(Context mContext, List<DynamicItem> mItems, long currId, long myId) {
		LogUtil.d(TAG, "new DynamicListAdapter");
		
		this.mContext = mContext;
		this.mItems = mItems;
		this.currId = currId;
		this.myId = myId;
	}

	@Override
	public int getCount() {
		// The two extra rows are the header and the tab bar, so 3 items give a count of 5 and an
		// empty list still shows both fixed rows.
		return mItems.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Positions 0 and 1 have no backing item, so callers get null there; position 2 returns
		// mItems[0].
		if (position <= 1)
			return null;
		else {
			return mItems.get(position - 2);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header and position 1 the tab bar; every later position, for example
		// 7, is an item row.
		if(position == 0)
			return FIRST_TYPE;
		else if(position == 1) {
			return SECOND_TYPE;
		}
		return OTHERS_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 设置布局
		currentType = getItemViewType(position);
		// The header and tab rows are inflated anew on every call and ignore convertView, so their
		// state never carries over between calls.
		if (currentType == FIRST_TYPE) {
			return View.inflate(mContext, R.layout.layout_header, null);
		} else if(currentType == SECOND_TYPE) {
			return View.inflate(mContext, R.layout.layout_tab, null);
		}
		
		Holder holder = null;
		// Only item rows reach this point, so a non-null convertView is always an item_dynamic
		// view whose tag holds a Holder.
		if(convertView==null){
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.item_dynamic, null);
			
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.dyn_item_avatar);
			holder.avatarMark = (ImageView) convertView.findViewById(R.id.avatar_mark);
			holder.nickname = (TextView) convertView.findViewById(R.id.dyn_item_nickname);
			holder.happenTime = (TextView) convertView.findViewById(R.id.dyn_item_happen_time);
			holder.actionType = (TextView) convertView.findViewById(R.id.dyn_item_action_type);
			holder.content = (EmojiconTextView) convertView.findViewById(R.id.dyn_item_content);
			holder.watchCount = (TextView) convertView.findViewById(R.id.dyn_item_watch_count);
			holder.praiseCount = (TextView) convertView.findViewById(R.id.dyn_item_praise_count);
			holder.replyCount = (TextView) convertView.findViewById(R.id.dyn_item_reply_count);

			holder.targetLayout = (ViewGroup) convertView.findViewById(R.id.dyn_item_target_layout);
			holder.targetLayout = (ViewGroup) convertView.findViewById(R.id.dyn_item_target_layout);
			holder.targetImg = (NetworkImageView) convertView.findViewById(R.id.dyn_item_target_img);
			holder.coursePlayImg = (ImageView) convertView.findViewById(R.id.dyn_item_target_img_course);
			holder.targetName = (EmojiconTextView) convertView.findViewById(R.id.dyn_item_target_name);
			
			holder.gzName = (TextView) convertView.findViewById(R.id.dyn_item_gz_name);
			holder.friendName = (TextView) convertView.findViewById(R.id.dyn_item_friend_name);
			holder.friendWith = (TextView) convertView.findViewById(R.id.dyn_item_friend_with);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// Subtracting the two fixed rows maps list position to list index, so position 2 binds
		// mItems[0].
		DynamicItem item = mItems.get(position - 2);
		// Every branch sets the mark's visibility, because a recycled row may still show the mark
		// of its previous item. INVISIBLE keeps the mark's space in the layout.
		if (item.getType() == 0) {
			holder.avatarMark.setImageResource(R.drawable.mark_teacher);
			holder.avatarMark.setVisibility(View.VISIBLE);
		} else if (item.getType() == 1) {
			holder.avatarMark.setImageResource(R.drawable.mark_student);
			holder.avatarMark.setVisibility(View.VISIBLE);
		} else {
			holder.avatarMark.setVisibility(View.INVISIBLE);
		}
		// Any exception from reading or converting the nickname leaves an empty name instead of
		// stopping the bind.
		try {
			holder.nickname.setText(String.valueOf(item.getNickname()));
		} catch (Exception e) {
			holder.nickname.setText("");
		}
		holder.happenTime.setText(TimeUtil.time2befor(item.getHappen_time()));
		// gzName is filled and made clickable only when getIs_26 returns 1; otherwise its text is
		// cleared.
		if (item.getIs_26() == 1) {
			holder.gzName.setText(item.getGz_name());
			holder.gzName.setOnClickListener(new OnAvatarClickListener(item
					.getGz_id()));
		} else {
			holder.gzName.setText("");
		}
		// When getIs_27 returns 1, the friendWith label is shown and friendName shows getGz_name
		// with a listener for getGz_id. Otherwise both are hidden or cleared.
		if (item.getIs_27() == 1) {
			holder.friendWith.setVisibility(View.VISIBLE);
			holder.friendName.setText(item.getGz_name());
			holder.friendName.setOnClickListener(new OnAvatarClickListener(item
					.getGz_id()));
		} else {
			holder.friendName.setText("");
			holder.friendWith.setVisibility(View.GONE);
		}
		holder.actionType.setText(String.valueOf(item.getAction_type()));
		holder.watchCount.setText(String.valueOf(item.getWatch_count()));
		holder.praiseCount.setText(String.valueOf(item.getPraise_count()));
		holder.replyCount.setText(String.valueOf(item.getReply_count()));
		
		// 头像
		String avatarUrl = item.getAvatar();
		// An empty URL, or one ending in "/" such as a bare directory path, gets the default
		// avatar. Passing a null URL to the NetworkImageView drops whatever request the recycled
		// row still held.
		if (TextUtils.isEmpty(avatarUrl) || avatarUrl.endsWith("/")) {
			holder.avatar.setDefaultImageResId(R.drawable.dft_avatar_profile);
			holder.avatar.setImageUrl(null, RequestManager.getImageLoader());
			holder.avatar.setImageResource(R.drawable.dft_avatar_profile);
		} else {
			// Default and error images are set before setImageUrl, so both the loading state and a
			// failed load show the placeholder. An exception from encoding or loading falls back
			// to the same drawable.
			try {
				holder.avatar.setDefaultImageResId(R.drawable.dft_avatar_profile);
				holder.avatar.setErrorImageResId(R.drawable.dft_avatar_profile);
				holder.avatar.setImageUrl(VolleyUtil.encodeImageUrl(avatarUrl),
						RequestManager.getImageLoader());
			} catch (Exception e) {
				LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
				holder.avatar.setImageResource(R.drawable.dft_avatar_profile);
				e.printStackTrace();
			}
		}
		// Clicking the avatar opens the profile of the item's own user id, unless that id is
		// currId or myId.
		holder.avatar.setOnClickListener(new OnAvatarClickListener(item.getUser_id()));
		
		// 内容
		if (TextUtils.isEmpty(item.getContent())) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(EmojiUtils.replaceEmoji(mContext, item.getContent()));
		}
		
		// 目标对象
		TargetItem target = item.getTarget();
		// With no target, both the target block and the play icon are hidden so a recycled row
		// does not show the previous item's target.
		if(target == null){
			holder.targetLayout.setVisibility(View.GONE);
			holder.coursePlayImg.setVisibility(View.GONE);
		}else{
			holder.targetLayout.setVisibility(View.VISIBLE);
			
			holder.targetLayout.setOnClickListener(new OnTargetClickListener(target));
			
			// Without a target image, the play icon is shown only for target type 4, which is the
			// type that OnTargetClickListener opens as a course.
			if (TextUtils.isEmpty(target.getTarget_img())) {
				holder.targetImg.setVisibility(View.GONE);
				if (target.getTarget_type() == 4) {
					holder.coursePlayImg.setVisibility(View.VISIBLE);
				} else {
					holder.coursePlayImg.setVisibility(View.GONE);
				}
			} else {// 目标图片
				holder.coursePlayImg.setVisibility(View.GONE);
				holder.targetImg.setVisibility(View.VISIBLE);
				String targetImgUrl = target.getTarget_img();
				// A URL ending in "/" is treated like a missing file and shows the default
				// drawable without any network request.
				if (targetImgUrl.endsWith("/")) {
					holder.targetImg.setImageResource(R.drawable.dft_career);
				} else {
					try {
						holder.targetImg.setDefaultImageResId(R.drawable.dft_career);
						holder.targetImg.setErrorImageResId(R.drawable.dft_career);
						holder.targetImg.setImageUrl(
								VolleyUtil.encodeImageUrl(targetImgUrl),
								RequestManager.getImageLoader());
					} catch (Exception e) {
						LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
						holder.targetImg.setImageResource(R.drawable.dft_career);
						e.printStackTrace();
					}
				}
			}
			
			// The target name goes through EmojiUtils.replaceEmoji, the same as the item content.
			holder.targetName.setText(EmojiUtils.replaceEmoji(mContext, target.getTarget_name()));
		}
		
		return convertView;
	}

	/**
	 * Swaps in the new list reference and then asks the attached list to rebind. getCount and
	 * getView read mItems, so they see the new data from then on.
	 */
	public void notifyDataSetChanged(List<DynamicItem> mItems) {
		this.mItems = mItems;
		super.notifyDataSetChanged();
	}

	/**
	 * Caches the views found in one item_dynamic row, so recycled rows skip the findViewById
	 * lookups.
	 */
	private static class Holder{
		CircleImageView avatar;
		ImageView avatarMark;
		TextView nickname;
		TextView happenTime;
		TextView actionType;
		
		TextView gzName;	// 光子名
		TextView friendName; // 同行者
		TextView friendWith; // 同行
		
		EmojiconTextView content;
		TextView watchCount; // 查看数
		TextView praiseCount; // 点赞数量
		TextView replyCount; // 评论数

		ViewGroup targetLayout;		// 赞、评 的对象
		NetworkImageView targetImg;
		ImageView coursePlayImg;// 播放图标
		EmojiconTextView targetName;
	}
	
	/**
	 * Each bound row gets its own listener capturing that row's TargetItem, so a click always acts
	 * on the item that was shown.
	 */
	private class OnTargetClickListener implements View.OnClickListener {

		private TargetItem target;
		
		public OnTargetClickListener(TargetItem item) {
			this.target = item;
		}
		
		@Override
		public void onClick(View v) {
			if (target == null)
				return;
			
			int t_type = target.getTarget_type();
			long t_id = target.getTarget_id();
			try {
				// The array is indexed by target type. Slots 0 to 3 are null and only index 4
				// names an activity class.
				Class<?>[] cls = {
						null,	// 占位，省游标
						null,
						null,
						null,
						CoursePlayingActivityVtm.class };
				// This Intent is built before the type is checked. A t_type outside 0 to 4 throws
				// here, and the catch below swallows it, so the click does nothing.
				Intent intent = new Intent(mContext, cls[t_type]);
				
				// Type 4 builds a course with an empty name and a lesson whose video id comes from
				// getTarget_desc. The course travels to CoursePlayingActivityVtm as JSON under
				// COURSE_JSON.
				if (t_type == 4) {
					LessonItem lesson = new LessonItem();
					if (!TextUtils.isEmpty(target.getTarget_desc())) {
						// A non-numeric target_desc throws NumberFormatException, which the outer
						// catch swallows, so no screen opens.
						long video_id = Long.parseLong(target.getTarget_desc());
						lesson.setVideo_id(video_id);
					}

					ExcellentCourseItem camp = new ExcellentCourseItem();
					camp.setCourse_id(t_id);
					camp.setCourse_name("");
					camp.setTargetLesson(lesson);
					
					Intent courseIntent = new Intent(mContext,
							CoursePlayingActivityVtm.class);
					courseIntent.putExtra("COURSE_JSON",
							new Gson().toJson(camp));
					courseIntent.putExtra("KEY_COURSE_FROM_DYNAMIC", true);
					mContext.startActivity(courseIntent);
				} else if (t_type > 0 && t_type < 4) {
					intent.putExtra("TARGET_ID", String.valueOf(t_id));
					mContext.startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Opens FriendProfileActivity for the captured user id, passed as a long extra under
	 * TARGET_ID.
	 */
	private class OnAvatarClickListener implements View.OnClickListener {
		private long uid;

		public OnAvatarClickListener(long uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
			// A click on the current user's own avatar or name does nothing. Both currId and myId
			// count as the current user.
			if (currId == uid || myId ==uid) // 如果点得是本人
				return;

			Intent userInfoIntent = new Intent(mContext,
					FriendProfileActivity.class);
			userInfoIntent.putExtra("TARGET_ID", uid);
			mContext.startActivity(userInfoIntent);
		}

	}
	
}
