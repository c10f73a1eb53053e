/*
 * Adapts ArticleItem entries into rows of item_my_article, caching each row's child views in a
 * Holder kept in the view tag so recycled rows skip lookups. getView writes the text fields and
 * rebuilds a strip of blue scope tags from a comma-separated string. It then loads a cover image
 * through Volley's shared ImageLoader, preferring img_url and falling back to img, with dft_career
 * as the default. The list reference is stored as given and is replaced by
 * notifyDataSetChanged(List), which then requests a redraw.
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

import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.entity.ArticleItem;

import java.util.List;

/**
 * 专栏列表适配器
 * 
 *
 */
@SuppressLint("InflateParams")
public class MyArticleListAdapter extends BaseAdapter{
	private final String TAG = "MyArticleListAdapter";
	private Context context;
	/**
	 * Kept by reference; every count, item and id lookup reads it, so it must be non-null while
	 * attached.
	 */
	private List<ArticleItem> mItems;
	
	
	public MyArticleListAdapter(Context context, List<ArticleItem> items) {
		super();
		LogUtil.d(TAG,"new MyArticleListAdapter");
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
		// The row id is the article id, not the position.
		return mItems.get(position).getArticle_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflate and look up children only when no recycled row is passed in; otherwise reuse the
		// Holder from the tag.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_my_article, null);
			holder = new Holder();
			holder.titleImage = (NetworkImageView) convertView.findViewById(R.id.article_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.article_item_title);
			holder.happenTime = (TextView) convertView.findViewById(R.id.article_item_happen_time);
			holder.watchCount = (TextView) convertView.findViewById(R.id.article_item_watch_count);
			holder.praiseCount = (TextView) convertView.findViewById(R.id.article_item_praise_count);
			holder.replyCount = (TextView) convertView.findViewById(R.id.article_item_reply_count);
			holder.content = (TextView) convertView.findViewById(R.id.article_item_content);
			holder.scopeLayout = (LinearLayout) convertView.findViewById(R.id.article_item_scope_layout);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		ArticleItem item = mItems.get(position);
		// String.valueOf keeps setText from ever receiving null; a null field shows as the text
		// null.
		holder.title.setText(String.valueOf(item.getTitle()));
		holder.happenTime.setText(String.valueOf(item.getHappen_time()));
		holder.watchCount.setText(String.valueOf(item.getWatch_count()));
		holder.praiseCount.setText(String.valueOf(item.getPraise_count()));
		holder.replyCount.setText(String.valueOf(item.getReply_count()));
		// Surrounding whitespace of the summary is trimmed before display.
		holder.content.setText(String.valueOf(item.getContent_desc()).trim());
		// Without scopes the strip is hidden; children left from a recycled row stay in it but are
		// not visible.
		if(TextUtils.isEmpty(item.getScope())){
			holder.scopeLayout.setVisibility(View.GONE);
		}else{
			holder.scopeLayout.setVisibility(View.VISIBLE);
			// For example "a,,b" splits into three pieces, and the empty middle one is skipped,
			// leaving tags a and b.
			String[] scopes = item.getScope().split(",");
			// Tags from the recycled row must be removed first, or they would pile up with the new
			// ones.
			holder.scopeLayout.removeAllViews();
			View v = null;
			TextView tv = null;
			for(String s:scopes){
				if(!TextUtils.isEmpty(s)){
					// A fresh tag view is inflated for every piece on every bind; none are reused.
					v = View.inflate(context, R.layout.item_scope_single_blue, null);
					tv = (TextView) v.findViewById(R.id.item_scope_name);
					tv.setText(s);
					holder.scopeLayout.addView(v);
				}
			}
		}
		
		// img_url wins, and img is used only when img_url is null or empty.
		String url = item.getImg_url();
		if(TextUtils.isEmpty(url)){
			url = item.getImg();
		}
		// An empty URL or one ending with a slash counts as no image.
		if(!TextUtils.isEmpty(url)&&!url.endsWith("/")){
			try {
				holder.titleImage.setDefaultImageResId(R.drawable.dft_career);
				holder.titleImage.setErrorImageResId(R.drawable.dft_career);
				holder.titleImage.setImageUrl(VolleyUtil.encodeImageUrl(url), RequestManager.getImageLoader());
			} catch (Exception e) {
				LogUtil.e("Volley","利用NetworkImageView加载图片失败");
				holder.titleImage.setImageResource(R.drawable.dft_career);
				e.printStackTrace();
			}
		}else{
			// A null URL drops any load still pending from the previous row before the static
			// default is set.
			holder.titleImage.setImageUrl(null, RequestManager.getImageLoader());
			holder.titleImage.setImageResource(R.drawable.dft_career);
		}
		return convertView;
	}
	
	

	/**
	 * Swaps the backing list reference, which must be non-null, and then redraws.
	 */
	public void notifyDataSetChanged(List<ArticleItem> items) {
		this.mItems = items;
		super.notifyDataSetChanged();
	}

	/**
	 * Child views cached per inflated row in its tag.
	 */
	private static class Holder {
		TextView happenTime;
		TextView watchCount;
		TextView praiseCount;
		TextView replyCount;
		TextView content;
		NetworkImageView titleImage;
		TextView title;
		LinearLayout scopeLayout;
	}
}
