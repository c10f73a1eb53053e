/*
 * Shows a list of questions in which every row carries the same nickname and avatar given to the
 * constructor, while per-item fields come from AskItem. getView reuses rows through a Holder kept
 * in the view tag and renders the title through EmojiUtils into an EmojiconTextView. It also shows
 * an optional source line, rebuilds the comma-separated scope tags and loads the avatar through
 * Volley's shared ImageLoader. notifyDataSetChanged(List) swaps the list reference and asks the
 * view to redraw.
 */
package com.bridalia.app.v3.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.entity.AskItem;
import com.bridalia.app.v3.utils.EmojiUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 我的问答列表适配器
 * 
 *
 */
@SuppressLint("InflateParams")
public class MyAskListAdapter extends BaseAdapter{
	private final String TAG = "MyAskListAdapter";
	private Context context;
	private List<AskItem> mItems;
	/**
	 * Shared by all rows and set only in the constructor, so a different name or avatar needs a
	 * new adapter.
	 */
	private String nickName;
	private String avatarUrl;
	
	public MyAskListAdapter(Context context, List<AskItem> items, String nickName, String avatarUrl) {
		super();
		LogUtil.d(TAG,"new MyAskListAdapter");
		this.context = context;
		this.mItems = items;
		this.nickName = nickName;
		this.avatarUrl = avatarUrl;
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
		// The row id is the ask id, not the position.
		return mItems.get(position).getAsk_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflate and look up children only for a new row; recycled rows reuse the Holder from the
		// tag.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_my_ask, null);
			holder = new Holder();
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.ask_item_avatar);
			holder.userName = (TextView) convertView.findViewById(R.id.ask_item_user);
			holder.title = (EmojiconTextView) convertView.findViewById(R.id.ask_item_title);
			holder.happenTime = (TextView) convertView.findViewById(R.id.ask_item_happen_time);
			holder.watchCount = (TextView) convertView.findViewById(R.id.ask_item_watch_count);
			holder.praiseCount = (TextView) convertView.findViewById(R.id.ask_item_praise_count);
			holder.replyCount = (TextView) convertView.findViewById(R.id.ask_item_reply_count);
			holder.content = (TextView) convertView.findViewById(R.id.ask_item_content);
			holder.scopeLayout = (LinearLayout) convertView.findViewById(R.id.ask_item_scope_layout);
			holder.source = (TextView) convertView.findViewById(R.id.ask_item_source);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		AskItem item = mItems.get(position);
		holder.userName.setText(nickName);
		// The title prefers content_desc and uses title only when content_desc is empty, so with
		// content_desc set, the content line below shows the same text.
		String title = item.getContent_desc();
		if(TextUtils.isEmpty(title)){
			title = item.getTitle();
		}
		holder.title.setText(EmojiUtils.replaceEmoji(context,title));
		holder.happenTime.setText(item.getHappen_time());
		// Appending an empty string makes each count a String, so setText gets text rather than a
		// number it could read as a resource id.
		holder.watchCount.setText(item.getWatch_count()+"");
		holder.praiseCount.setText(item.getPraise_count()+"");
		holder.replyCount.setText(item.getReply_count()+"");
		holder.content.setText(item.getContent_desc());
		// The source line is shown only for a non-empty source and hidden otherwise, so a recycled
		// row never keeps an old one.
		if(!TextUtils.isEmpty(item.getSource())){
			holder.source.setVisibility(View.VISIBLE);
			holder.source.setText("源自："+item.getSource());
		}else{
			holder.source.setVisibility(View.GONE);
		}
		// A null scope becomes an empty array, and an empty string splits into a single empty
		// piece that the loop skips, so both cases leave no tags.
		String[] scopes = item.getScope() == null ? new String[0] : item.getScope().split(",");
		// Unlike the tag strip in the article adapter, this strip is cleared on every bind and is
		// never hidden.
		holder.scopeLayout.removeAllViews();
		View v = null;
		TextView tv = null;
		for(String s:scopes){
			if(!TextUtils.isEmpty(s)){
				v = View.inflate(context, R.layout.item_scope_single_blue, null);
				tv = (TextView) v.findViewById(R.id.item_scope_name);
				tv.setText(s);
				holder.scopeLayout.addView(v);
			}
		}
		
		// The avatar URL is the same for every row, so each bind requests the same image through
		// the ImageLoader.
		if(!TextUtils.isEmpty(avatarUrl)&&!avatarUrl.endsWith("/")){
			try {
				holder.avatar.setDefaultImageResId(R.drawable.dft_avatar_profile);
				holder.avatar.setErrorImageResId(R.drawable.dft_avatar_profile);
				holder.avatar.setImageUrl(VolleyUtil.encodeImageUrl(avatarUrl), RequestManager.getImageLoader());
			} catch (Exception e) {
				LogUtil.e("Volley","利用NetworkImageView加载图片失败");
				holder.avatar.setImageResource(R.drawable.dft_avatar_profile);
				e.printStackTrace();
			}
		}else{
			// Without a usable URL, only the local default avatar is set.
			holder.avatar.setImageResource(R.drawable.dft_avatar_profile);
		}
		return convertView;
	}
	
	/**
	 * Replaces the list reference, which must be non-null, and then triggers a redraw.
	 */
	public void notifyDataSetChanged(List<AskItem> items) {
		this.mItems = items;
		super.notifyDataSetChanged();
	}

	/**
	 * Child views cached once per inflated row and stored in its tag.
	 */
	private static class Holder {
		CircleImageView avatar;
		TextView userName;
		EmojiconTextView title;
		TextView happenTime;
		TextView source;
		TextView watchCount;
		TextView praiseCount;
		TextView replyCount;
		TextView content;
		LinearLayout scopeLayout;
	}
}
