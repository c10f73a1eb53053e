/*
 * Binds a list of AskItem topics to rows of item_circle_ask, reusing row views through a Holder
 * kept in the view's tag. Each row shows the author's avatar and role mark, counts, relative time,
 * and an optional latest reply, source, comma-separated scope tags and up to three thumbnails
 * loaded with Volley's NetworkImageView. Tapping the avatar opens another user's profile, and
 * tapping a thumbnail opens ImagePagerActivity on the full image list at that index with the
 * network flag set, which enables saving there. Because rows are recycled, every optional part is
 * either hidden or rebuilt on each getView call.
 */
package com.bridalia.app.v3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.FriendProfileActivity;
import com.bridalia.app.v2.utils.AccountUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.MyTextUtils;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.TimeUtil;
import com.bridalia.app.v3.activities.ImagePagerActivity;
import com.bridalia.app.v3.entity.AskItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 话题列表适配器
 */
@SuppressLint("InflateParams")
public class CircleAskListAdapter extends BaseAdapter{

	private final String TAG = "CircleAskListAdapter";
	
	private Context mContext;  //上下文对象
	private List<AskItem> mItems;  //话题列表
	private int imgLayoutWidth;   //话题图片容器的宽度
	
	/**
	 * imgLayoutWidth is the pixel width of the thumbnail container and drives the thumbnail size
	 * in getView.
	 */
	public CircleAskListAdapter(Context context, List<AskItem> mItems, int imgLayoutWidth){
		LogUtil.d(TAG, "new CircleAskListAdapter");
		this.mContext = context;
		this.mItems = mItems;
		this.imgLayoutWidth = imgLayoutWidth;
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
		// The list id is the topic's ask id rather than the row position.
		return mItems.get(position).getAsk_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//1.View复用检查
		final Holder holder;
		// A new row looks up its child views once and stores them in the tag; a recycled row
		// reuses that Holder, so every field below must be reset for the new item.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_circle_ask, null);
			holder = new Holder();
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.ask_item_avatar);
			holder.avatarMark = (ImageView) convertView.findViewById(R.id.avatar_mark);
			holder.userName = (TextView) convertView.findViewById(R.id.ask_item_nickname);
			holder.title = (TextView) convertView.findViewById(R.id.ask_item_title);
			holder.happenTime = (TextView) convertView.findViewById(R.id.ask_item_happen_time);
			holder.watchCount = (TextView) convertView.findViewById(R.id.ask_item_watch_count);
			holder.praiseCount = (TextView) convertView.findViewById(R.id.ask_item_praise_count);
			holder.replyCount = (TextView) convertView.findViewById(R.id.ask_item_reply_count);
			holder.content = (TextView) convertView.findViewById(R.id.ask_item_content);
			holder.scopeLayout =  (LinearLayout) convertView.findViewById(R.id.ask_item_scope_layout);
			holder.imgListLayout = (LinearLayout) convertView.findViewById(R.id.img_list_layout);
			holder.source = (TextView) convertView.findViewById(R.id.ask_item_source);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		//2.数据填充
		AskItem item = mItems.get(position);

		// Type 0 shows the teacher mark and type 1 the student mark; any other type hides the mark
		// with INVISIBLE, which keeps its space in the layout.
		if(item.getType() == 0){
			holder.avatarMark.setImageResource(R.drawable.mark_teacher);
			holder.avatarMark.setVisibility(View.VISIBLE);
		} else if (item.getType() == 1){
			holder.avatarMark.setImageResource(R.drawable.mark_student);
			holder.avatarMark.setVisibility(View.VISIBLE);
		} else {
			holder.avatarMark.setVisibility(View.INVISIBLE);
		}
		
		final long userId = item.getUser_id();
		holder.userName.setText(String.valueOf(item.getNickname()));
		holder.title.setText(String.valueOf(item.getTitle()));
		holder.happenTime.setText(TimeUtil.time2befor(item.getHappen_time()));
		holder.watchCount.setText(String.valueOf(item.getWatch_count()));
		holder.praiseCount.setText(String.valueOf(item.getPraise_count()));
		holder.replyCount.setText(String.valueOf(item.getReply_count()));
		
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping your own avatar does nothing; any other user id opens that user's
				// profile.
				if(!AccountUtil.isMyself(userId)){
					Intent intent = new Intent(mContext, FriendProfileActivity.class);
					intent.putExtra("TARGET_ID", userId);
					mContext.startActivity(intent);
				}
			}
		});
		
		if(TextUtils.isEmpty(item.getLast_reply())){  //无回复
			holder.content.setVisibility(View.GONE);
		} else {  // 有回复
			holder.content.setVisibility(View.VISIBLE);
			String src = "[最新回答]" + item.getLast_reply();   //源字符串
			// If highlighting the prefix throws, the row still shows the reply as plain text.
			try{
				SpannableString target = MyTextUtils.highlight(src, "[最新回答]", Color.parseColor("#A3A3A3"));
				holder.content.setText(target);
			} catch(Exception e){
				holder.content.setText(src);
			}
		}
		
		if(!TextUtils.isEmpty(item.getSource())){
			holder.source.setVisibility(View.VISIBLE);
			holder.source.setText("源自：" + item.getSource());
		}else{
			holder.source.setVisibility(View.GONE);
		}
		
		if(TextUtils.isEmpty(item.getScope())){  //无范围
			holder.scopeLayout.setVisibility(View.GONE);
		} else {  //有范围
			holder.scopeLayout.setVisibility(View.VISIBLE);
			String[] scopes = item.getScope().split(",");
			// Recycled rows still hold the previous item's tags, so they are cleared before adding
			// new ones.
			holder.scopeLayout.removeAllViews();  //必须移除旧视图
			for(String s : scopes){
				// Empty pieces between commas are skipped, so "a,,b" yields two tags.
				if(TextUtils.isEmpty(s)){  //如果范围名称非法
					continue;
				}
				//创建单个范围项View，并向容器中添加
				View v = View.inflate(mContext, R.layout.item_scope_single_blue, null);
				TextView tv = (TextView) v.findViewById(R.id.item_scope_name);
				tv.setText(s);
				holder.scopeLayout.addView(v);
			}
		}
		
		if(!TextUtils.isEmpty(item.getSmall_img_urls())){
			//设置图片参数
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = 20;
			// Three columns sized from the container width, using integer division: a width of 700
			// gives (700 - 40 - 4) / 3 = 218 px square, each with a 20 px right margin.
			int size = (imgLayoutWidth - margin * 2 - 4) / 3;  //默认为3列
			lp.width = size;
			lp.height = size;
			lp.setMargins(0, 0, margin, 0);
			String[] imgs = item.getSmall_img_urls().split(",");
			holder.imgListLayout.setVisibility(View.VISIBLE);
			holder.imgListLayout.removeAllViews();
			// At most three thumbnails are added, indexes 0 to 2, whatever the number of URLs.
			for(int i=0;i<imgs.length;i++){  //默认只显示3张图片 修改该处即可
				if(i > 2){
					break;
				}
				NetworkImageView img = new NetworkImageView(mContext);
				img.setLayoutParams(lp);
				// The click opens the full-size list from getImg_urls at index i, so the full-size
				// URL at i is shown for the thumbnail at i.
				img.setOnClickListener(new OnAskImgClickListener(item.getImg_urls().split(","), i));
				holder.imgListLayout.addView(img);
				try {
					img.setDefaultImageResId(R.drawable.dft_career);
					img.setErrorImageResId(R.drawable.dft_career);
					img.setImageUrl(VolleyUtil.encodeImageUrl(imgs[i]), RequestManager.getImageLoader());
				} catch (Exception e) {
					holder.avatar.setImageResource(R.drawable.dft_career);
					e.printStackTrace();
				}
			}
		}else{
			holder.imgListLayout.setVisibility(View.GONE);
		}
		
		//加载话题发布者头像图片
		String avatarUrl = item.getAvatar();
		// An empty URL or one ending in "/" counts as no avatar; setting a null URL drops any
		// image request left from a recycled row before the default drawable is shown.
		if(TextUtils.isEmpty(avatarUrl) || avatarUrl.endsWith("/")){  //无头像的情况
			holder.avatar.setDefaultImageResId(R.drawable.dft_avatar_profile);
			holder.avatar.setImageUrl(null, RequestManager.getImageLoader());
			holder.avatar.setImageResource(R.drawable.dft_avatar_profile);
		}else{
			try{
				holder.avatar.setDefaultImageResId(R.drawable.dft_avatar_profile);
				holder.avatar.setErrorImageResId(R.drawable.dft_avatar_profile);
				holder.avatar.setImageUrl(VolleyUtil.encodeImageUrl(avatarUrl), RequestManager.getImageLoader());
			} catch(Exception e){
				LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
				holder.avatar.setImageResource(R.drawable.dft_avatar_profile);
				e.printStackTrace();
			}
		}
		
		return convertView;
	}
	
	/**
	 * 刷新数据
	 * @param mItems  新话题列表
	 */
	public void notifyDataSetChanged(List<AskItem> mItems){
		// Replaces the list reference and then redraws; the new list is used as given.
		this.mItems = mItems;
		super.notifyDataSetChanged();
	}
	
	/**
	 * 话题图片点击监听接口
	 */
	private class OnAskImgClickListener implements View.OnClickListener{

		private String[] imgs;
		private int index;
		
		/**
		 * Holds the full image list and the tapped index for the pager it opens.
		 */
		public OnAskImgClickListener(String[] imgs, int index){
			this.imgs = imgs;
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, ImagePagerActivity.class);  
		    intent.putExtra("com.bridalia.app.v3.IMAGES",         imgs);
		    intent.putExtra("com.bridalia.app.v3.IMAGE_POSITION", index);
		    // The network flag makes ImagePagerActivity show its save button and record loaded
		    // bitmaps.
		    intent.putExtra("com.bridalia.app.v3.IMAGE_NETWORK", true);
		    intent.setAction("IMAGE_DISPLAY");
		    mContext.startActivity(intent); 
		}
		
	}
	
	/**
	 * Cached child views of one row, created once per inflated row and reused through the view
	 * tag.
	 */
	private static class Holder{
		CircleImageView avatar;  //头像
		ImageView avatarMark;  //标志
		TextView userName;   //用户名
		TextView title;  //标题
		TextView happenTime;  //发生时间
		TextView watchCount;  //浏览次数
		TextView praiseCount;  //点赞次数
		TextView replyCount;  //回复次数
		
		TextView source;    //话题来源
		TextView content;  //回答信息
		LinearLayout scopeLayout;  //范围容器
		LinearLayout imgListLayout;  //图片列表容器
	}
	
}
