/*
 * A ListView adapter for a feed whose first two positions show two header views supplied by the
 * caller, while every later position shows one SquareItem from the list, offset by two.
 * getItemViewType sorts positions into three types, so the framework only hands recycled item rows
 * back to the item branch of getView. That branch builds or reuses a Holder, fills the shared
 * header, counters and avatar, and then, based on the target type, shows one of three sub-layouts
 * (question, article, activity) and fills it. Avatar and nickname clicks open a profile screen,
 * and question thumbnail clicks open an image pager. notifyDataSetChanged(List) swaps the backing
 * list before asking the list to refresh.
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
import com.bridalia.app.v2.utils.CheckUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.MyTextUtils;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;
import com.bridalia.app.v3.TimeUtil;
import com.bridalia.app.v3.activities.ImagePagerActivity;
import com.bridalia.app.v3.entity.SquareItem;
import com.bridalia.app.v3.entity.TargetItem;
import com.bridalia.app.v3.utils.EmojiUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Silences the lint warning about inflating layouts without a parent, which both View.inflate
 * calls below do by passing null.
 */
@SuppressLint("InflateParams")
public class SquareListAdapter extends BaseAdapter {

	private static final String TAG = "SquareListAdapter";

	/**
	 * Reported to the framework as the number of view types, so it must cover every value
	 * getItemViewType returns (0, 1 and 2).
	 */
	private final int TYPE_COUNT = 3;

	private final int FIRST_TYPE = 0;
	private final int SECOND_TYPE = 1;
	private final int OTHERS_TYPE = 2;

	/**
	 * Recomputed at the start of each getView call and only read within that call.
	 */
	private int currentType;

	private Context mContext;
	private List<SquareItem> mItems;

	/**
	 * Owned by the caller and returned unchanged for positions 0 and 1; this adapter never
	 * inflates or binds them.
	 */
	private View squareHotView;
	private View squareOrderView;

	/**
	 * Used to size question thumbnails; it is assigned straight into layout params, so it is
	 * treated as pixels.
	 */
	private int imgLayoutWidth;

	public SquareListAdapter(Context context, List<SquareItem> mItems,
			int imgLayoutWidth, View squareHotView, View squareOrderView) {
		LogUtil.d(TAG, "new SquareListAdapter");
		this.mContext = context;
		this.mItems = mItems;
		this.imgLayoutWidth = imgLayoutWidth;
		this.squareHotView = squareHotView;
		this.squareOrderView = squareOrderView;
	}

	@Override
	public int getCount() {
		// Two header rows come before the items, so an empty list still yields a count of 2.
		return mItems.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		SquareItem squareItem = null;
		// Header positions return null, and an index outside the list is swallowed and also
		// returns null; for example, position 2 maps to mItems.get(0).
		if (position > 1) {
			try {
				squareItem = mItems.get(position - 2);
			} catch (Exception e) {
			}
		}
		return squareItem;
	}

	@Override
	public long getItemId(int position) {
		// The id is the raw position, so an id does not stay with the same item after the list
		// changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the first header, 1 the second, and every other position is an item row.
		int type = OTHERS_TYPE;
		if (position == 0)
			type = FIRST_TYPE;
		else if (position == 1)
			type = SECOND_TYPE;
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View mSquareView = null;

		currentType = getItemViewType(position);
		if (currentType == FIRST_TYPE) {
			// Header views are returned even when convertView is given; because they have their
			// own types, the framework does not pass them in as convertView for item rows.
			mSquareView = squareHotView;
		} else if (currentType == SECOND_TYPE) {
			mSquareView = squareOrderView;
		} else {
			// A recycled view in this branch is always an item_square row tagged with a Holder,
			// because only this branch inflates and tags views of this type.
			mSquareView = convertView;
			if (mSquareView == null) {
				holder = new Holder();
				mSquareView = View.inflate(mContext, R.layout.item_square, null);

				holder.avatar = (CircleImageView) mSquareView
						.findViewById(R.id.square_item_avatar);
				holder.avatarMark = (ImageView) mSquareView
						.findViewById(R.id.avatar_mark);
				holder.nickname = (TextView) mSquareView
						.findViewById(R.id.square_item_nickname);
				holder.happenTime = (TextView) mSquareView
						.findViewById(R.id.square_item_happen_time);
				holder.watchCount = (TextView) mSquareView
						.findViewById(R.id.square_item_watch_count);
				holder.praiseCount = (TextView) mSquareView
						.findViewById(R.id.square_item_praise_count);
				holder.replyCount = (TextView) mSquareView
						.findViewById(R.id.square_item_reply_count);

				holder.askParent = (ViewGroup) mSquareView
						.findViewById(R.id.square_item_parent_ask);
				holder.artParent = (ViewGroup) mSquareView
						.findViewById(R.id.square_item_parent_art);
				holder.actParent = (ViewGroup) mSquareView
						.findViewById(R.id.square_item_parent_act);

				holder.childType = (TextView) mSquareView
						.findViewById(R.id.square_child_type);
				holder.bottomCommon = mSquareView
						.findViewById(R.id.square_item_bottom_common);
				holder.bottomAct = mSquareView
						.findViewById(R.id.square_item_bottom_act);

				// 问答（ask）总共5个控件
				holder.imgListLayout = (LinearLayout) mSquareView
						.findViewById(R.id.square_ask_img_list_layout);
				holder.askScopeLayout = (LinearLayout) mSquareView
						.findViewById(R.id.square_ask_item_scope_layout);
				holder.lastReply = (EmojiconTextView) mSquareView
						.findViewById(R.id.square_ask_item_last_reply);
				holder.askSource = (TextView) mSquareView
						.findViewById(R.id.square_ask_item_source);
				holder.askTitle = (EmojiconTextView) mSquareView
						.findViewById(R.id.square_ask_item_title);

				// 文章（article）总共4个控件
				holder.artTitle = (TextView) mSquareView
						.findViewById(R.id.square_art_item_title);
				holder.artContent = (TextView) mSquareView
						.findViewById(R.id.square_art_item_content);
				holder.artScopeLayout = (LinearLayout) mSquareView
						.findViewById(R.id.square_art_item_scope_layout);
				holder.artImg = (NetworkImageView) mSquareView
						.findViewById(R.id.square_art_item_img);

				// 活动（activity）总共6个控件
				holder.actTitle = (TextView) mSquareView
						.findViewById(R.id.square_act_item_title);
				holder.actLocation = (TextView) mSquareView
						.findViewById(R.id.square_act_item_location);
				holder.actIsFree = (TextView) mSquareView
						.findViewById(R.id.square_act_item_is_free);
				holder.actSignCount = (TextView) mSquareView
						.findViewById(R.id.square_act_item_sign_count);
				holder.actImg = (NetworkImageView) mSquareView
						.findViewById(R.id.square_act_item_img);
				holder.signState = (TextView) mSquareView
						.findViewById(R.id.square_act_item_sign_state);

				// Caching the holder in the tag lets the reuse path skip every findViewById
				// lookup.
				mSquareView.setTag(holder);
			} else {
				holder = (Holder) mSquareView.getTag();
			}

			// ---------- 总的控件
			SquareItem item = null;
			try {
				// A missing item is swallowed; item stays null, and a recycled row then keeps the
				// contents of its previous bind.
				item = mItems.get(position - 2);
			} catch (Exception e) {
			}

			if (item != null) {
				// user_type 0 shows the teacher mark and 1 the student mark; any other value hides
				// the mark with INVISIBLE, which keeps its space in the layout.
				if (item.getUser_type() == 0) {
					holder.avatarMark.setImageResource(R.drawable.mark_teacher);
					holder.avatarMark.setVisibility(View.VISIBLE);
				} else if (item.getUser_type() == 1) {
					holder.avatarMark.setImageResource(R.drawable.mark_student);
					holder.avatarMark.setVisibility(View.VISIBLE);
				} else {
					holder.avatarMark.setVisibility(View.INVISIBLE);
				}

				if (TextUtils.isEmpty(item.getNickname())) {
					holder.nickname.setText("示例课堂");
				} else {
					holder.nickname.setText(item.getNickname() + "");
				}

				// A device string that CheckUtil.isAllNumber accepts becomes a fixed Android
				// label, and any other non-empty value is prefixed with five spaces; for example,
				// "iPhone" becomes "     iPhone". The result is appended after the relative time.
				String fromDevice = item.getFrom_device();
				if(!TextUtils.isEmpty(fromDevice)) {
					if(CheckUtil.isAllNumber(fromDevice)) {
						fromDevice = "     Android端";
					} else {
						fromDevice = "     " + fromDevice;
					}
				} else {
					fromDevice = "";
				}
				
				holder.happenTime.setText(TimeUtil.time2befor(item
						.getHappen_time()) + fromDevice);
				holder.watchCount.setText(item.getWatch_count() + "");
				holder.praiseCount.setText(item.getPraise_count() + "");
				holder.replyCount.setText(item.getReply_count() + "");

				String avatarUrl = item.getAvatar();
				// A URL ending in "/" is treated as having no image and falls back to the default
				// avatar. The default and error ids are set before setImageUrl, so the placeholder
				// shows while loading or after a failed load.
				if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.endsWith("/")) {
					try {
						holder.avatar
								.setDefaultImageResId(R.drawable.dft_avatar_profile);
						holder.avatar
								.setErrorImageResId(R.drawable.dft_avatar_profile);
						holder.avatar
								.setImageUrl(
										VolleyUtil.encodeImageUrl(avatarUrl),
										RequestManager.getImageLoader());
					} catch (Exception e) {
						LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
						holder.avatar
								.setImageResource(R.drawable.dft_avatar_profile);
						e.printStackTrace();
					}
				} else {
					holder.avatar
							.setImageResource(R.drawable.dft_avatar_profile);
				}

				// New listeners are created on every bind, so a recycled row always opens the
				// profile of the item it currently shows.
				holder.avatar.setOnClickListener(new OnAvatarClickListener(item
						.getUser_id()));
				holder.nickname.setOnClickListener(new OnAvatarClickListener(
						item.getUser_id()));

				TargetItem target = item.getTarget();
				// When target is null, the sub-layout visibility and childType text are left as
				// they were from the row's previous bind.
				if (target != null) {
					holder.childType.setText(target.getChild_type() + "");
					// Target type 1 is a question, 2 an article and 3 an activity; each case sets
					// all five section visibilities, so a recycled row never shows two sections at
					// once.
					switch (target.getTarget_type()) {
					case 1:
						holder.askParent.setVisibility(View.VISIBLE);
						holder.artParent.setVisibility(View.GONE);
						holder.actParent.setVisibility(View.GONE);
						holder.bottomCommon.setVisibility(View.VISIBLE);
						holder.bottomAct.setVisibility(View.GONE);

						holder.askTitle.setText(target.getTitle() + "");
						if (TextUtils.isEmpty(target.getLast_reply())) {
							holder.lastReply.setVisibility(View.GONE);
						} else {
							holder.lastReply.setVisibility(View.VISIBLE);

							// The prefix is added before emoji replacement and then highlighted in
							// grey; if highlighting throws, the plain text is shown without
							// colour.
							String str = "[最新回答]" + target.getLast_reply();
							str = EmojiUtils.replaceEmoji(mContext, str);

							try {
								SpannableString targetStr = MyTextUtils
										.highlight(str, "[最新回答]",
												Color.parseColor("#A3A3A3"));
								holder.lastReply.setText(targetStr);
							} catch (Exception e) {
								holder.lastReply.setText(str);
							}

						}

						if (!TextUtils.isEmpty(item.getSource())) {
							holder.askSource.setVisibility(View.VISIBLE);
							holder.askSource.setText("源自：" + item.getSource());
						} else {
							holder.askSource.setVisibility(View.GONE);
						}

						// 班级、学校、公司、同事，标签显示
						if (TextUtils.isEmpty(item.getScope())) {
							holder.askScopeLayout.setVisibility(View.GONE);
						} else {
							holder.askScopeLayout.setVisibility(View.VISIBLE);
							// Scope is a comma-separated list, and each non-empty segment becomes
							// one chip; for example, "a,,b" gives two chips. removeAllViews runs
							// first so that chips from the row's previous item do not pile up.
							String[] scopes = item.getScope().split(",");

							holder.askScopeLayout.removeAllViews();
							for (String scope : scopes) {
								if (!TextUtils.isEmpty(scope)) {
									View child = View
											.inflate(
													mContext,
													R.layout.item_scope_single_blue,
													null);
									TextView scopeName = (TextView) child
											.findViewById(R.id.item_scope_name);
									scopeName.setText(scope);
									holder.askScopeLayout.addView(child);
								}
							}
						}

						// 问题中的图片列表显示情况
						if (!TextUtils.isEmpty(target.getSmall_img_urls())) {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							int rightMargin = 30;
							// Three thumbnails share the width minus 64 pixels, each with a
							// 30-pixel right margin; for example, a width of 664 gives (664 - 64)
							// / 3 = 200-pixel squares.
							int itemWidth = (imgLayoutWidth - 60 - 4) / 3;
							lp.width = itemWidth;
							lp.height = itemWidth;
							lp.setMargins(0, 0, rightMargin, 0);
							String[] imgs = target.getSmall_img_urls().split(",");
							holder.imgListLayout.setVisibility(View.VISIBLE);
							holder.imgListLayout.removeAllViews();
							// At most three thumbnails are shown (i from 0 to 2). Each one passes
							// the full img_urls list and its own index, so small and full URL
							// lists are expected to line up by position.
							for (int i = 0; i < imgs.length && i <= 2; i++) {
								NetworkImageView img = new NetworkImageView(
										mContext);
								// All thumbnails share one LayoutParams object, which works
								// because every one has the same size and margins.
								img.setLayoutParams(lp);
								img.setOnClickListener(new OnAskImgClickListener(
										target.getImg_urls().split(","), i));
								holder.imgListLayout.addView(img);

								try {
									img.setDefaultImageResId(R.drawable.dft_career);
									img.setErrorImageResId(R.drawable.dft_career);
									img.setImageUrl(VolleyUtil
											.encodeImageUrl(imgs[i]),
											RequestManager.getImageLoader());
								} catch (Exception e) {
									holder.avatar
											.setImageResource(R.drawable.dft_career);
									e.printStackTrace();
								}
							}
						} else {
							holder.imgListLayout.setVisibility(View.GONE);
						}
						break;

					case 2:
						holder.askParent.setVisibility(View.GONE);
						holder.artParent.setVisibility(View.VISIBLE);
						holder.actParent.setVisibility(View.GONE);
						holder.bottomCommon.setVisibility(View.VISIBLE);
						holder.bottomAct.setVisibility(View.GONE);

						holder.artTitle.setText(target.getTitle() + "");
						// String.valueOf turns the description into text before trim strips
						// leading and trailing whitespace.
						holder.artContent.setText(String.valueOf(
								target.getContent_desc()).trim());

						if (TextUtils.isEmpty(item.getScope())) {
							holder.artScopeLayout.setVisibility(View.GONE);
						} else {
							holder.artScopeLayout.setVisibility(View.VISIBLE);
							String[] scopes = item.getScope().split(",");

							holder.artScopeLayout.removeAllViews();
							for (String scope : scopes) {
								if (!TextUtils.isEmpty(scope)) {
									View child = View
											.inflate(
													mContext,
													R.layout.item_scope_single_blue,
													null);
									TextView scopeName = (TextView) child
											.findViewById(R.id.item_scope_name);
									scopeName.setText(scope);
									holder.artScopeLayout.addView(child);
								}
							}
						}

						String url = target.getTarget_img();
						// Uses the same rule as the avatar: an empty URL or one ending in "/"
						// shows the default article image.
						if (!TextUtils.isEmpty(url) && !url.endsWith("/")) {
							try {
								holder.artImg
										.setDefaultImageResId(R.drawable.dft_career);
								holder.artImg
										.setErrorImageResId(R.drawable.dft_career);
								holder.artImg.setImageUrl(
										VolleyUtil.encodeImageUrl(url),
										RequestManager.getImageLoader());
							} catch (Exception e) {
								LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
								holder.artImg
										.setImageResource(R.drawable.dft_career);
								e.printStackTrace();
							}
						} else {
							holder.artImg
									.setImageResource(R.drawable.dft_career);
						}

						break;

					case 3:
						holder.askParent.setVisibility(View.GONE);
						holder.artParent.setVisibility(View.GONE);
						holder.actParent.setVisibility(View.VISIBLE);
						holder.bottomCommon.setVisibility(View.GONE);
						holder.bottomAct.setVisibility(View.VISIBLE);

						holder.actTitle.setText(target.getTitle() + "");
						// An empty location shows a fixed "address unknown" label instead.
						holder.actLocation
								.setText(TextUtils.isEmpty(target.getLocation()) ? "活动地址未知"
										: target.getLocation() + "");
						holder.actIsFree
								.setText(target.getIs_free() == 1 ? "免费" : "收费");
						holder.actSignCount.setText("已报名：" + target.getSign_count()
								+ "人");

						String tempState = target.getSign_state();
						// The state text chooses the badge background (in progress red, ended
						// yellow, not started blue), and any other value, including null, gets
						// grey. The raw state is still shown as the badge text.
						if ("进行中".equals(tempState))
							holder.signState
									.setBackgroundResource(R.drawable.bg_corner_red_4dp);
						else if ("已结束".equals(tempState)) {
							holder.signState
									.setBackgroundResource(R.drawable.bg_corner_yellow_4dp);
						} else if ("未开始".equals(tempState)) {
							holder.signState
									.setBackgroundResource(R.drawable.bg_corner_blue_4dp);
						} else {
							holder.signState
									.setBackgroundResource(R.drawable.bg_corner_gray_4dp);
						}
						holder.signState.setText(tempState + "");

						String imgUrl = target.getTarget_img();
						// Uses the same empty-or-trailing-slash rule as above, with the activity
						// placeholder image.
						if (!TextUtils.isEmpty(imgUrl)
								&& !imgUrl.endsWith("/")) {
							try {
								holder.actImg
										.setDefaultImageResId(R.drawable.dft_img_act);
								holder.actImg
										.setErrorImageResId(R.drawable.dft_img_act);
								holder.actImg.setImageUrl(
										VolleyUtil.encodeImageUrl(imgUrl),
										RequestManager.getImageLoader());
							} catch (Exception e) {
								LogUtil.e("Volley", "利用NetworkImageView加载图片失败");
								holder.actImg
										.setImageResource(R.drawable.dft_img_act);
								e.printStackTrace();
							}
						} else {
							holder.actImg
									.setImageResource(R.drawable.dft_img_act);
						}
						break;

					default:
						// An unknown target type hides all three sub-layouts but keeps the common
						// bottom bar, so only the shared header and counters remain.
						holder.askParent.setVisibility(View.GONE);
						holder.artParent.setVisibility(View.GONE);
						holder.actParent.setVisibility(View.GONE);
						holder.bottomCommon.setVisibility(View.VISIBLE);
						holder.bottomAct.setVisibility(View.GONE);
						break;
					}
				}
			}
		}
		return mSquareView;
	}

	/**
	 * The list reference is replaced before the refresh so that getCount and getView read the new
	 * list; the caller's list is used directly, not copied.
	 */
	public void notifyDataSetChanged(List<SquareItem> mItems) {
		this.mItems = mItems;
		super.notifyDataSetChanged();
	}

	/**
	 * Opens the friend profile for the captured user id, passing it as TARGET_ID; clicks do
	 * nothing when AccountUtil.isMyself reports the id as the current user.
	 */
	private class OnAvatarClickListener implements View.OnClickListener {

		private long uid;

		public OnAvatarClickListener(long uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
			if (!AccountUtil.isMyself(uid)) {
				Intent intent = new Intent(mContext, FriendProfileActivity.class);
				intent.putExtra("TARGET_ID", uid);
				mContext.startActivity(intent);
			}
		}

	}

	/**
	 * Starts the image pager with the full URL array, the tapped index as the start position and a
	 * flag marking the images as network URLs, using the IMAGE_DISPLAY action.
	 */
	private class OnAskImgClickListener implements View.OnClickListener {

		private String[] imgs;
		private int index;

		public OnAskImgClickListener(String[] imgs, int index) {
			this.imgs = imgs;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("com.bridalia.app.v3.IMAGES", imgs);
			intent.putExtra("com.bridalia.app.v3.IMAGE_POSITION", index);
			intent.putExtra("com.bridalia.app.v3.IMAGE_NETWORK", true);
			intent.setAction("IMAGE_DISPLAY");
			mContext.startActivity(intent);
		}

	}

	/**
	 * One Holder is created per inflated item row and stored in its tag; it holds every widget for
	 * all three sub-layouts, because a recycled row may switch between target types.
	 */
	private static class Holder {

		// 广场列表中所有Item共有的部分
		private CircleImageView avatar;
		private ImageView avatarMark;
		private TextView nickname;
		private TextView happenTime;

		private TextView watchCount;
		private TextView praiseCount;
		private TextView replyCount;

		// 问题、文章、活动父部局
		private ViewGroup askParent;
		private ViewGroup artParent;
		private ViewGroup actParent;

		// 学龄段、底部信息显示
		private TextView childType;
		private View bottomCommon;
		private View bottomAct;

		// 问答（ask）总共5个控件
		private EmojiconTextView askTitle;
		private EmojiconTextView lastReply;
		private TextView askSource;
		private LinearLayout askScopeLayout;
		private LinearLayout imgListLayout;

		// 文章（article）总共4个控件
		private TextView artTitle;
		private TextView artContent;
		private LinearLayout artScopeLayout;
		private NetworkImageView artImg;

		// 活动（activity）总共6个控件
		private TextView actTitle;
		private TextView actLocation;
		private TextView actIsFree;
		private TextView actSignCount;
		private NetworkImageView actImg;
		private TextView signState;
	}

}
