/*
 * Runs the search screen: text typed into a SearchView is trimmed, capped at 30 characters and
 * mapped by SearchKeyWordExchange, then held for 1.5 seconds before a search runs. Searches run
 * one at a time on a single-thread executor. Each SearchThread builds its own rows and section
 * markers and posts them back through mHandler, so the shared result list, its section markers and
 * every view change only on the main thread. Search history is a JSON array in the "config"
 * preferences under "search_histhost"; it is read by getHistory and written by saveHistory and
 * clearHistory. A one-off thread fills the hot-search list when the screen is created.
 */
package com.bridalia.app.v2.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.adapter.SearchKeyListAdapter;
import com.bridalia.app.v2.adapter.SearchResultListAdapter;
import com.bridalia.app.v2.base.BaseActivity;
import com.bridalia.app.v2.entity.CareerCourseItem;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v2.entity.SearchResultItem;
import com.bridalia.app.v2.entity.response.ResponseHotSearchEntity;
import com.bridalia.app.v2.entity.response.ResponseSearchEntity;
import com.bridalia.app.v2.http.CustomerHttpClient;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.NetworkUtil;
import com.bridalia.app.v2.utils.ScreenUtils;
import com.bridalia.app.v2.utils.SearchKeyWordExchange;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity for keyword search; the anonymous Handler below holds a reference to it, which is why
 * the lint warning is suppressed.
 */
@SuppressLint("HandlerLeak")
public class SearchActivityV2 extends BaseActivity implements View.OnClickListener {

	private ListView lvHistory;
	private ListView lvHot;
	/**
	 * Rows of the history list: the stored keywords followed by CLEAR_HISTORY_TXT as the last row,
	 * or HISTORY_NULL alone when nothing is stored.
	 */
	private List<String> hisList;
	/**
	 * Only appended to, on the main thread, when WHAT_NOTIFY_HOT_LISTVIEW arrives from
	 * getHotListThread.
	 */
	private List<String> hotList;
	private SearchKeyListAdapter hisAdapter;
	private SearchKeyListAdapter hotAdapter;
	private ListView lvResult;
	/**
	 * The list the result adapter reads; its contents are replaced only by SearchThread.publish on
	 * the main thread. Rows of type 0 are section headers.
	 */
	private List<SearchResultItem> resultList;
	private SearchResultListAdapter resultAdapter;

	/**
	 * Row index of each section header in resultList, or -1 when that section is absent, with the
	 * matching header titles; copied in by publish and read by the scroll listener.
	 */
	private int tp1, tp2, tp3, tp4;
	private String tt1, tt2, tt3, tt4;
	private boolean isFirst = false;
	private ViewGroup mResultLayout;
	private TextView resultTitle;
	/**
	 * Comes from the intent extra "order" and is sent to the server as the "order" parameter. 0
	 * lists career, course, ask and article sections in that order; any other value lists ask,
	 * article, career, course.
	 */
	private int mOrder = 0; // 默认搜索模块
	/**
	 * Its content description doubles as a flag: "1", set by WHAT_SHOUT_RESULT, makes
	 * closeShoutLayout copy the heard keyword into the query.
	 */
	private ImageView btnShoutClose;
	private TextView shoutKeyword;
	private View shoutLayout;
	private TextView mTip;
	/**
	 * Latest trimmed and mapped query, null until the first text change. Search threads compare
	 * their own keyword against it to drop stale work.
	 */
	private String mCurrentKeyWord;

	private SearchView mSearchView;

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there; worker
	 * threads change the UI only by sending these codes.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case WHAT_NOTIFY_LISTVIEW:
				resultAdapter.notifyDataSetChanged();
				// The keyword may have been cleared since the search ran, so the results only
				// become visible while a keyword is still present.
				if (mCurrentKeyWord.length() != 0) {
					mResultLayout.setVisibility(View.VISIBLE);
				}
				break;

			case WHAT_NOTIFY_HOT_LISTVIEW:
				// msg.obj is the list of names built by getHotListThread; it is empty when that
				// fetch failed.
				hotList.addAll((List<String>) msg.obj);
				hotAdapter.notifyDataSetChanged();
				break;

			case WHAT_SHOW_RESULT_LAYOUT:
				mResultLayout.setVisibility(View.VISIBLE);
				break;

			case WHAT_SAVE_HISTORY:
				saveHistory();
				break;

			case WHAT_HIDE_RESULT_LAYOUT:
				mResultLayout.setVisibility(View.GONE);
				break;

			case WHAT_SHOUT_RESULT:
				// Setting the flag before closing makes closeShoutLayout pass isSpeaker = true, so
				// the heard text fills the query.
				btnShoutClose.setContentDescription("1");
				closeShoutLayout();

				break;

			case WHAT_DISPLAY_TIP: // 显示提示信息
				mTip.setText(msg.getData().getString("msg"));
				mTip.setVisibility(View.VISIBLE);
				break;

			case WHAT_HIDE_TIP: // 隐藏提示信息
				mTip.setVisibility(View.GONE);
				mTip.setText("");
				break;

			// Arrives SUBMIT_SEARCH_DELAY ms after the last qualifying text change, because each
			// change removes the pending message first. On the single-thread pool, searches queue
			// and run in submit order.
			case WHAT_SUBMIT_SEARCH_DELAY: // 执行搜索
				LogUtil.d("BaseActivity", "执行搜索...[" + mCurrentKeyWord + "]");
				mResultLayout.setVisibility(View.GONE);
				resultAdapter.notifyDataSetChanged();
				pool.submit(new SearchThread(mCurrentKeyWord));

				break;

			default:
				break;
			}
		}

	};
	private ExecutorService pool;

	public static final String CLEAR_HISTORY_TXT = "清空历史记录";
	public static final String HISTORY_NULL = "无";
	/**
	 * Cap on the number of stored keywords read back. For example, 25 stored entries give 20 rows
	 * plus the clear row.
	 */
	public static final int HISTORY_MAX_COUNT = 20;
	/**
	 * Typing pause in milliseconds before a search runs.
	 */
	public static final long SUBMIT_SEARCH_DELAY = 1500;

	/**
	 * Message codes for mHandler; each must be distinct for the switch to route correctly.
	 */
	public static final int WHAT_NOTIFY_LISTVIEW = 5;
	public static final int WHAT_NOTIFY_HOT_LISTVIEW = 6;
	public static final int WHAT_SHOW_RESULT_LAYOUT = 1;
	public static final int WHAT_HIDE_RESULT_LAYOUT = 2;
	public static final int WHAT_SHOUT_RESULT = 17;
	public static final int WHAT_SAVE_HISTORY = 7;
	public static final int WHAT_DISPLAY_TIP = 8;
	public static final int WHAT_HIDE_TIP = 9;
	public static final int WHAT_SUBMIT_SEARCH_DELAY = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d("BaseActivity", getDeviceInfo(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_v2);
		// initList uses the list views that initComponent looks up, so it has to run after this
		// call.
		super.init();
		initList();
		new getHotListThread().start();
		// Handler messages are handled on the main looper only after onCreate returns, so a search
		// queued during setup still finds the pool created here.
		pool = Executors.newSingleThreadExecutor();
		mOrder = getIntent().getIntExtra("order", 0);

		initSystemBar();
	}

	private void initSystemBar() {
		// From API 19, the status bar is made translucent and the title bar is padded by its
		// height. For a 96 px status bar, that is 96 px of top padding and 24 px at the bottom.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			ScreenUtils.setTranslucentStatus(true, this);
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.search_title_layout);
			int top = ScreenUtils.getStatusHeight(this);
			mainLayout.setPadding(0, top, 0, top / 4);
		}
	}

	/**
	 * 初始化ListView
	 */
	private void initList() {
		hisList = new ArrayList<String>();
		// 历史記錄列表
		hisAdapter = new SearchKeyListAdapter(this, hisList);
		lvHistory.setAdapter(hisAdapter);
		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = String.valueOf(hisAdapter.getItem(position));
				// Only the last row can be the clear action, and it clears only when its text
				// matches. A lone HISTORY_NULL row is also last, so tapping it does nothing.
				if (position + 1 == hisList.size()) {
					if (CLEAR_HISTORY_TXT.equals(name)) {
						clearHistory();
					}
				} else {
					// Fills the box without submitting; the resulting text change starts the
					// delayed search.
					mSearchView.setQuery(name, false); // 更新输入框
				}
			}

		});

		hotList = new ArrayList<String>();
		// 热门搜索列表
		hotAdapter = new SearchKeyListAdapter(this, hotList);
		lvHot.setAdapter(hotAdapter);
		lvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSearchView.setQuery(String.valueOf(hotAdapter.getItem(position)), false);
			}

		});

		// 搜索结果列表
		resultList = new ArrayList<SearchResultItem>();
		resultAdapter = new SearchResultListAdapter(this, resultList);
		lvResult.setAdapter(resultAdapter);
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Routes by row type: 1 opens career details, 2 plays a course, 3 opens an ask and
				// 4 opens an article. Types 1 and 2 pass a Gson-serialized item; types 3 and 4
				// pass the id as text.
				SearchResultItem item = (SearchResultItem) resultAdapter.getItem(position);
				// 0 为分组标题
				if (item.getType() == 0)
					return;
				if (item.getType() == 1) {
					CareerCourseItem career = new CareerCourseItem();
					career.setName(item.getCouseName());
					career.setCareer_id(item.getId());
					Intent intent = new Intent(SearchActivityV2.this, CareerDetailActivity.class);
					intent.putExtra("CAREER_JSON", gson.toJson(career));
					startActivity(intent);
				} else if (item.getType() == 2) {
					ExcellentCourseItem course = new ExcellentCourseItem();
					course.setCourse_id(item.getId());
					course.setCourse_name(item.getCouseName());
					Intent i = new Intent(SearchActivityV2.this, CoursePlayingActivityVtm.class);
					i.putExtra("COURSE_JSON", gson.toJson(course));
					startActivity(i);
				} else if (item.getType() == 3) {
					Intent intent = new Intent(SearchActivityV2.this, AskDetailActivity.class);
					intent.putExtra("TARGET_ID", String.valueOf(item.getId()));
					startActivity(intent);
				} else if (item.getType() == 4) {
					Intent intent = new Intent(SearchActivityV2.this, ArtDetailActivity.class);
					intent.putExtra("TARGET_ID", String.valueOf(item.getId()));
					startActivity(intent);
				}

			}

		});
		lvResult.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mResultLayout.getVisibility() == View.VISIBLE) {
					// The sticky title is the last section whose header is at or above the first
					// visible row. An empty section keeps its mark at -1 and is skipped. With tp1 =
					// 0 and tp2 = 4, rows 0 to 3 show tt1.
					if (tp4 != -1 && firstVisibleItem >= tp4) {
						resultTitle.setText(tt4);
					} else if (tp3 != -1 && firstVisibleItem >= tp3) {
						resultTitle.setText(tt3);
					} else if (tp2 != -1 && firstVisibleItem >= tp2) {
						resultTitle.setText(tt2);
					} else if (tp1 != -1 && firstVisibleItem >= tp1) {
						resultTitle.setText(tt1);
					}
					// With no section present in the current results, the sticky title is hidden.
					if (tp1 == -1 && tp2 == -1 && tp3 == -1 && tp4 == -1) {
						resultTitle.setVisibility(View.GONE);
					} else {
						resultTitle.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * 初始化搜索历史列表
	 */
	private void getHistory() {
		LogUtil.d("BaseActivity", "getHistory() callde");
		// Rebuilds hisList from storage; it runs on resume and whenever the query becomes blank.
		SharedPreferences pref = this.getSharedPreferences("config", MODE_PRIVATE);
		String histHost = pref.getString("search_histhost", "");
		if (!TextUtils.isEmpty(histHost)) {

			try {
				JSONArray jsonArray = new JSONArray(histHost);
				int length = HISTORY_MAX_COUNT;
				// 歷史記錄不超過20條
				if (jsonArray.length() <= HISTORY_MAX_COUNT) {
					length = jsonArray.length();
				}
				// When the JSON fails to parse, the rows read before the failure stay, and the
				// clear row is still appended after them.
				hisList.clear();
				String value = "";
				for (int i = 0; i < length; i++) {
					value = jsonArray.getString(i);
					hisList.add(value);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			hisList.add(CLEAR_HISTORY_TXT);

		} else {
			// Empty storage adds the placeholder only to an empty list, so a list that already has
			// rows is left as it is.
			if (hisList.size() == 0) {
				hisList.add(HISTORY_NULL);
			}
		}
		hisAdapter.notifyDataSetChanged();
	}

	private void clearHistory() {
		if (hisList.size() > 0) {
			SharedPreferences pref = this.getSharedPreferences("config", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// An empty string is what getHistory treats as no history.
			editor.putString("search_histhost", "");
			editor.commit();
			hisList.clear();
			hisList.add(HISTORY_NULL);
			hisAdapter.notifyDataSetChanged();
			showToast("搜索历史已清空");
		} else {
			showToast("无搜索历史");
		}
	}

	/**
	 * 将SearchView的输入框背景设为透明
	 */
	@SuppressWarnings("rawtypes")
	private void modifyStyle() {
		try {
			// Reaches the private mSearchPlate field by reflection to clear the input background.
			// Any failure, such as the field not existing on this platform version, is only
			// printed, and the default style stays.
			Class argClass = mSearchView.getClass();
			// mSearchHintIcon
			Field ownField = argClass.getDeclaredField("mSearchHintIcon");
			ownField.setAccessible(true);

			ownField = argClass.getDeclaredField("mSearchPlate");
			ownField.setAccessible(true);
			View mView = (View) ownField.get(mSearchView);
			mView.setBackgroundResource(R.color.transparent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 吼一吼界面显示时，返回键只关闭该界面
		if (keyCode == KeyEvent.KEYCODE_BACK && shoutLayout.getVisibility() == View.VISIBLE) {
			displayShoutLayout(View.GONE, false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initTitlebar() {

	}

	@Override
	public void initComponent() {
		findViewById(R.id.btn_search_shout).setOnClickListener(this);
		findViewById(R.id.tv_search_return).setOnClickListener(this);
		lvHistory = (ListView) findViewById(R.id.lv_search_history);
		lvHot = (ListView) findViewById(R.id.lv_search_hot);
		lvResult = (ListView) findViewById(R.id.lv_search_result);
		resultTitle = (TextView) findViewById(R.id.search_result_title);
		btnShoutClose = (ImageView) findViewById(R.id.btn_shout_close);
		btnShoutClose.setOnClickListener(this);
		shoutKeyword = (TextView) findViewById(R.id.tv_search_shout_keyword);
		shoutLayout = findViewById(R.id.layout_shout);
		mTip = (TextView) findViewById(R.id.search_tip);

		// 自定义SearchView
		mSearchView = (SearchView) findViewById(R.id.search_view);
		mSearchView.setVisibility(View.VISIBLE);
	    mSearchView.setIconifiedByDefault(true);
	   
	    try {
	    	  // Looks up the platform's internal text field by resource name. If it is absent, tv
	    	  // is null and the exception is swallowed, leaving the default colours.
	    	  int tvId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		      TextView tv = (TextView) mSearchView.findViewById(tvId);  // 获得SearchView的文本框
	          tv.setTextColor(Color.WHITE);
	          // Hint text in semi-transparent white.
	          tv.setHintTextColor(Color.parseColor("#99FFFFFF"));
	    } catch (Exception e) {
	    	
	    }
	    
		// Together with onActionViewExpanded below, this keeps the search box open rather than
		// collapsed to an icon.
		mSearchView.setIconified(false);
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				mResultLayout.setVisibility(View.GONE);
				// Returning true overrides SearchView's default close handling; only the results
				// panel is hidden.
				return true;
			}

		});

		// 输入框背景透明
		modifyStyle();

		// 强制SearchView为展开状态
		mSearchView.onActionViewExpanded();

		mSearchView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				LogUtil.d("BaseActivity", "setOnKeyListener.onKey() called");
				// Returning false lets the SearchView handle every key normally.
				return false;
			}

		});

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				LogUtil.d("BaseActivity", "onQueryTextSubmit:" + query);
				// Returning false leaves submission to SearchView's default handling; searches
				// start only from text changes.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				LogUtil.d("BaseActivity", "[" + newText.length() + "]" + newText);
				// Truncates to 30 characters. setQuery re-enters this listener with the short
				// text, and the outer call then compares the same text against the mCurrentKeyWord
				// that the nested call set.
				if (newText.length() > 30) {
					newText = newText.substring(0, 30);
					mSearchView.setQuery(newText, false);
				}
				if (mCurrentKeyWord != null && mCurrentKeyWord.equals(newText)) {
					LogUtil.w("BaseActivity", "newText:[" + newText + "],mCurrentKeyWord:[" + mCurrentKeyWord + "]");
				} else {
					mCurrentKeyWord = newText.trim();
					// Blank input hides results, reloads the history list and clears any tip,
					// without a search.
					if (newText.trim().length() == 0) {
						mResultLayout.setVisibility(View.GONE);
						getHistory();
						mHandler.sendEmptyMessage(WHAT_HIDE_TIP);
					} else {
						// 对应关键字
						mCurrentKeyWord = SearchKeyWordExchange.exchangeByKey(mCurrentKeyWord);
						// The mapped keyword needs at least 3 characters. "ab" only shows the
						// minimum-length tip, while "abc" restarts the delayed search when a
						// network is connected.
						if (mCurrentKeyWord.length() > 2) {
							if (NetworkUtil.isConnected(SearchActivityV2.this)) {
								mHandler.removeMessages(WHAT_SUBMIT_SEARCH_DELAY);
								mHandler.sendEmptyMessageDelayed(WHAT_SUBMIT_SEARCH_DELAY, SUBMIT_SEARCH_DELAY);
							} else {
								Message msg = mHandler.obtainMessage();
								msg.what = WHAT_DISPLAY_TIP;
								msg.getData().putString("msg", getString(R.string.txt_network_error));
								mHandler.sendMessage(msg);
							}
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = WHAT_DISPLAY_TIP;
							msg.getData().putString("msg", getString(R.string.hint_search_min));
							mHandler.sendMessage(msg);
						}
					}
				}
				return true;
			}
		});

		// Looked up last; the listeners above read it only once they fire.
		mResultLayout = (ViewGroup) findViewById(R.id.layout_search_result);

	}

	/**
	 * 显示吼一吼的Layout
	 */
	private void displayShoutLayout(int visibility, boolean isSpeaker) {
		// Opening hides the keyboard first, then after 100 ms shows the panel with a slide-in. The
		// SearchView is set INVISIBLE, so it keeps its space.
		if (visibility == View.VISIBLE) {
			hideSoftInputFromWindow(mSearchView);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					shoutLayout.setVisibility(View.VISIBLE);
					mSearchView.setVisibility(View.INVISIBLE);
					shoutLayout.startAnimation(AnimationUtils.loadAnimation(SearchActivityV2.this, R.anim.push_left_in));
				}

			}, 100);
			startShout();
		} else {
			shoutLayout.setVisibility(View.GONE);
			mSearchView.setVisibility(View.VISIBLE);
			shoutLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));

			// Closing while the panel still shows the listening or analysing prompt means nothing
			// was heard, so it only reports cancellation.
			String listen = getString(R.string.search_shout_listen);
			String analyse = getString(R.string.search_shout_analyse);
			String shoutTxt = String.valueOf(shoutKeyword.getText());
			if (shoutTxt == null || listen.equals(shoutTxt) || analyse.equals(shoutTxt)) {
				showToast("已取消");
			} else {
				if (isSpeaker) {
					// Only a close coming from a result (isSpeaker) copies the heard text into the
					// query.
					mSearchView.setQuery(pickKeyword(shoutTxt), false);
				}
			}
		}
	}

	/**
	 * Returns the first configured keyword contained in src, or src unchanged if none matches.
	 * With keywords {"course","wedding"} and src "wedding course", the result is "course": array
	 * order wins, not position in src.
	 */
	private String pickKeyword(String src) {
		String[] keywords = getResources().getStringArray(R.array.shout_keyword);
		String key = src;
		for (String k : keywords) {
			if (src.indexOf(k) > -1) {
				key = k;
				break;
			}
		}
		return key;
	}

	/**
	 * 吼一吼
	 */
	private void startShout() {

	}

	int ret = 0;

	

	private void closeShoutLayout() {
		// "1" is set only by WHAT_SHOUT_RESULT, marking that a heard result should be applied.
		if ("1".equals(btnShoutClose.getContentDescription())) {
			displayShoutLayout(View.GONE, true);
		} else {
			displayShoutLayout(View.GONE, false);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads history on every resume, so keywords saved during the last search appear.
		getHistory();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 保存搜索历史
	 */
	private void saveHistory() {
		LogUtil.d("BaseActivity", "saveHistory() called");
		SharedPreferences pref = this.getSharedPreferences("config", MODE_PRIVATE);
		LinkedList<String> oldHistoryList = new LinkedList<String>();
		String histHost = pref.getString("search_histhost", "");
		try {

			JSONArray jsonArray = null;

			if (!TextUtils.isEmpty(histHost)) {
				jsonArray = new JSONArray(histHost);
				int length = HISTORY_MAX_COUNT;
				// 歷史記錄不超過20條
				if (jsonArray.length() <= HISTORY_MAX_COUNT) {
					length = jsonArray.length();
				}
				String value = "";
				for (int i = 0; i < length; i++) {
					value = jsonArray.getString(i);
					oldHistoryList.add(value);
				}
			} else {
				jsonArray = new JSONArray();
			}

			// A new keyword goes to the front. One already stored keeps its place and is not moved
			// up. For example, ["b","c"] plus "a" becomes ["a","b","c"].
			if (!oldHistoryList.contains(mCurrentKeyWord)) {
				oldHistoryList.addFirst(mCurrentKeyWord);
			}
			for (int i = 0; i < oldHistoryList.size(); i++) {
				// Writes by index into the array just parsed, so positions 0 to size-1 are
				// overwritten in the new order.
				jsonArray.put(i, oldHistoryList.get(i));
			}

			histHost = jsonArray.toString();
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("search_histhost", histHost);
			JSONArray array = new JSONArray(histHost);
			// commit writes synchronously on the main thread before returning.
			editor.commit();
			LogUtil.d("BaseActivity", "history:" + histHost);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 搜索线程
	 */
	private class SearchThread extends Thread {

		private String mKeyWord;
		/**
		 * This search's own rows and section markers, built on the worker thread. publish hands
		 * them to the activity's list on the main thread.
		 */
		private List<SearchResultItem> resultList = new ArrayList<SearchResultItem>();
		private int tp1, tp2, tp3, tp4;
		private String tt1, tt2, tt3, tt4;

		public SearchThread(String keyword) {
			LogUtil.d("BaseActivity", "检索关键字：" + keyword);
			this.mKeyWord = keyword;
		}

		@Override
		public void run() {
			boolean hasResult = false;
			Map<String, String> params = new HashMap<String, String>();
			params.put("keyword", mKeyWord);
			params.put("client", "android");
			params.put("order", mOrder+"");

			// Markers and titles start unset, so a section this search does not fill stays absent.
			resultList.clear();
			tp1 = tp2 = tp3 = tp4 = -1;
			tt1 = tt2 = tt3 = tt4 = "";

			try {
				LogUtil.d("BaseActivity", "mkey:" + mKeyWord + " mCurrentKeyWord:  " + mCurrentKeyWord);
				// Keywords shorter than 3 characters end the thread without any message, leaving
				// the tip and results as they were.
				if (mCurrentKeyWord.length() >= 3 && mKeyWord.length() >= 3) {
					// History is requested before the staleness check, so even a superseded search
					// triggers a save.
					mHandler.sendEmptyMessage(WHAT_SAVE_HISTORY);
					// 关键字不相同时不加载。否则容易因为手速快加载出错误的数据
					if (mKeyWord.equals(mCurrentKeyWord)) {
						Message msg = mHandler.obtainMessage();
						msg.what = WHAT_DISPLAY_TIP;
						msg.getData().putString("msg", getString(R.string.hint_searching));
						mHandler.sendMessage(msg);
						// Blocking HTTP GET with the keyword, client and order parameters; a null
						// or unparseable reply surfaces in the catch below.
						String json = CustomerHttpClient.customerGetString("http://api.edu-site.example/v3/search/", params);
						ResponseSearchEntity re = gson.fromJson(json, ResponseSearchEntity.class);
						if (!re.isSuccess()) {
							toastOnMainThread("搜索失败");
							return;
						}
						
						// Each tpN is resultList.size() taken before its header is added. With 2
						// career items and 3 courses, tp1 = 0 and tp2 = 3, and a section with no
						// items keeps -1.
						if (mOrder == 0) {
							if (re.getData().getVocation_course().size() > 0) {
								if (mKeyWord != mCurrentKeyWord) {
									return;
								}
								hasResult = true;
								tp1 = resultList.size();
								tt1 = "企业直通班";
								resultList.add(new SearchResultItem("企业直通班", "0", -1, 0));
								for (ResponseSearchEntity.SearchCareerItem item : re.getData().getVocation_course()) {
									String strName = item.getCourse_name();
									long id = item.getCourse_id();
									resultList.add(new SearchResultItem(strName, "-1", id, 1));
								}
							} else {
								// 如果没有相关课程，则隐藏搜索列表
								mHandler.sendEmptyMessage(WHAT_HIDE_RESULT_LAYOUT);
							}

							if (re.getData().getCourse().size() > 0) {
								if (!mKeyWord.equals(mCurrentKeyWord)) {
									this.interrupt();
									return;
								}
								hasResult = true;
								tp2 = resultList.size();
								tt2 = "相关课程";
								resultList.add(new SearchResultItem("相关课程", "0", -1, 0));
								for (ResponseSearchEntity.SearchCourseItem item : re.getData().getCourse()) {
									String strName = item.getCourse_name();
									long id = item.getCourse_id();
									resultList.add(new SearchResultItem(strName, "-1", id, 2));
								}
							} else {
								// 如果没有相关课程，则隐藏搜索列表
								mHandler.sendEmptyMessage(WHAT_HIDE_RESULT_LAYOUT);
							}

							// 相关问答
							if (re.getData().getAsks().size() > 0) {
								if (mKeyWord != mCurrentKeyWord) {
									return;
								}
								hasResult = true;
								tp3 = resultList.size();
								tt3 = "相关问答";
								resultList.add(new SearchResultItem("相关问答", "0", -1, 0));
								for (ResponseSearchEntity.SearchAskItem item : re.getData().getAsks()) {
									String strName = item.getTitle();
									long id = item.getId();
									// Ask rows with an empty title or an id of 0 are skipped in
									// this branch.
									if (!TextUtils.isEmpty(strName) && id != 0) {
										resultList.add(new SearchResultItem(strName, "-1", id, 3));
									}
								}
							} else {
								// 如果没有相关问答，则隐藏搜索列表
								mHandler.sendEmptyMessage(WHAT_HIDE_RESULT_LAYOUT);
							}

							// 相关文章
							if (re.getData().getArticles().size() > 0) {
								if (mKeyWord != mCurrentKeyWord) {
									return;
								}
								hasResult = true;
								tp4 = resultList.size();
								tt4 = "相关文章";
								resultList.add(new SearchResultItem("相关文章", "0", -1, 0));
								for (ResponseSearchEntity.SearchArtItem item : re.getData().getArticles()) {
									String strName = item.getArticle_title();
									long id = item.getArticle_id();
									resultList.add(new SearchResultItem(strName, "-1", id, 4));
								}
							} else {
								// 如果没有相关文章，则隐藏搜索列表
								if (!mKeyWord.equals(mCurrentKeyWord)) {
									this.interrupt();
									return;
								}
								mHandler.sendEmptyMessage(WHAT_HIDE_RESULT_LAYOUT);
							}

						} else {
							// 相关问答
							if (re.getData().getAsks().size() > 0) {
								if (mKeyWord != mCurrentKeyWord) {
									return;
								}
								hasResult = true;
								tp1 = resultList.size();
								tt1 = "相关问答";
								resultList.add(new SearchResultItem("相关问答", "0", -1, 0));
								for (ResponseSearchEntity.SearchAskItem item : re.getData().getAsks()) {
									String strName = item.getTitle();
									long id = item.getId();
									resultList.add(new SearchResultItem(strName, "-1", id, 3));
								}
							} else {
								// 如果没有相关问答，则隐藏搜索列表
								mHandler.sendEmptyMessage(WHAT_HIDE_RESULT_LAYOUT);
							}

							// 相关文章
							if (re.getData().getArticles().size() > 0) {
								if (mKeyWord != mCurrentKeyWord) {
									return;
								}
								hasResult = true;
								tp2 = resultList.size();
								tt2 = "相关文章";
								resultList.add(new SearchResultItem("相关文章", "0", -1, 0));
								for (ResponseSearchEntity.SearchArtItem item : re.getData().getArticles()) {
									String strName = item.getArticle_title();
									long id = item.getArticle_id();
									resultList.add(new SearchResultItem(strName, "-1", id, 4));
								}
							} else {
								// 如果没有相关文章，则隐藏搜索列表
								mHandler.sendEmptyMessage(WHAT_HIDE_RESULT_LAYOUT);
							}

							if (re.getData().getVocation_course().size() > 0) {
								if (mKeyWord != mCurrentKeyWord) {
									return;
								}
								hasResult = true;
								tp3 = resultList.size();
								tt3 = "企业直通班";
								resultList.add(new SearchResultItem("企业直通班", "0", -1, 0));
								for (ResponseSearchEntity.SearchCareerItem item : re.getData().getVocation_course()) {
									String strName = item.getCourse_name();
									long id = item.getCourse_id();
									resultList.add(new SearchResultItem(strName, "-1", id, 1));
								}
							} else {
								// 如果没有相关课程，则隐藏搜索列表
								mHandler.sendEmptyMessage(WHAT_HIDE_RESULT_LAYOUT);
							}

							if (re.getData().getCourse().size() > 0) {
								if (!mKeyWord.equals(mCurrentKeyWord)) {
									this.interrupt();
									return;
								}
								hasResult = true;
								tp4 = resultList.size();
								tt4 = "相关课程";
								resultList.add(new SearchResultItem("相关课程", "0", -1, 0));
								for (ResponseSearchEntity.SearchCourseItem item : re.getData().getCourse()) {
									String strName = item.getCourse_name();
									long id = item.getCourse_id();
									resultList.add(new SearchResultItem(strName, "-1", id, 2));
								}
							} else { // 如果没有相关课程，则隐藏搜索列表
								if (!mKeyWord.equals(mCurrentKeyWord)) {
									this.interrupt();
									return;
								}
								mHandler.sendEmptyMessage(WHAT_HIDE_RESULT_LAYOUT);
							}
						}

						if (mKeyWord != mCurrentKeyWord) {
							this.interrupt();
						} else {
							// publish is posted before the show, tip and notify messages, and the
							// main looper runs them in that order, so the list is filled before
							// the panel appears.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									publish();
								}
							});
							if (hasResult) {
								// Any exception from these calls is swallowed, so the notify
								// message below is still sent.
								try {
									mHandler.sendEmptyMessage(WHAT_SHOW_RESULT_LAYOUT);
									mHandler.sendEmptyMessage(WHAT_HIDE_TIP);
									hideSoftInputFromWindow(mSearchView);
								} catch (Exception e) {
								}
							} else {
								Message msg1 = mHandler.obtainMessage();
								msg1.what = WHAT_DISPLAY_TIP;
								msg1.getData().putString("msg", getString(R.string.hint_search_empty));
								mHandler.sendMessage(msg1);
							}
							// The main thread then refreshes the result list and shows it only if
							// a keyword is still present.
							mHandler.sendEmptyMessage(WHAT_NOTIFY_LISTVIEW);
						}
					} else {
						this.interrupt();
						return;
					}
				}
			} catch (Exception e) {
				// Any failure, including a null or malformed reply, ends in this toast.
				toastOnMainThread("数据加载失败");
				e.printStackTrace();
			}
		}

		/** A toast needs the main thread's looper; this thread has none. */
		private void toastOnMainThread(final String msg) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showToast(msg);
				}
			});
		}

		private void publish() {
			// Runs on the main thread. Replacing the contents keeps the same list instance that
			// resultAdapter holds, and the markers are copied together with the rows so the sticky
			// titles match.
			SearchActivityV2.this.resultList.clear();
			SearchActivityV2.this.resultList.addAll(resultList);
			SearchActivityV2.this.tp1 = tp1;
			SearchActivityV2.this.tp2 = tp2;
			SearchActivityV2.this.tp3 = tp3;
			SearchActivityV2.this.tp4 = tp4;
			SearchActivityV2.this.tt1 = tt1;
			SearchActivityV2.this.tt2 = tt2;
			SearchActivityV2.this.tt3 = tt3;
			SearchActivityV2.this.tt4 = tt4;
			resultAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Fetches the hot-search names once. Because the send is in finally, the main thread always
	 * gets a list, including when the response reports failure (the return above still runs
	 * finally) or an exception occurs; it is then empty.
	 */
	private class getHotListThread extends Thread {
		@Override
		public void run() {
			// Filled here and handed to hotList on the main thread, where the list view reads it.
			List<String> names = new ArrayList<String>();
			try {
				// 获取热门搜索数据
				String json = CustomerHttpClient.customerGetString("http://api.edu-site.example/v2/getHotSearch/", null);
				ResponseHotSearchEntity re = gson.fromJson(json, ResponseHotSearchEntity.class);
				if (!re.isSuccess()) {
					return;
				}
				for (ResponseHotSearchEntity.HotItem item : re.getData().getList()) {
					names.add(item.getName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mHandler.obtainMessage(WHAT_NOTIFY_HOT_LISTVIEW, names).sendToTarget();
			}
		} 
	}

	/**
	 * Returns JSON with "mac" and "device_id" for logging. The id falls back from the telephony
	 * device id to the MAC address and then to ANDROID_ID. Any exception, such as a missing
	 * permission, yields null.
	 */
	private String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
