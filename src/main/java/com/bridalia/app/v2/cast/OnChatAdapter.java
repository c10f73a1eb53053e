/*
 * Turns stored webcast chat messages into two-line list rows: a sender-and-time header above the
 * message text. The constructor attaches the adapter to the given ListView. Each init call
 * rebuilds the rows from the public or private chat manager, refreshes the list, and asks the
 * activity's Handler to scroll.
 */
package com.bridalia.app.v2.cast;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.rtdemo.chat.PrivateChatManager;
import com.gensee.rtdemo.chat.PrivateChatMessage;
import com.gensee.rtdemo.chat.PublicChatManager;
import com.gensee.rtdemo.chat.PublicChatMessage;
import com.bridalia.app.v2.activities.WebcastActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 直播聊天列表：init(userId) 从聊天记录中取出当前会话（-1000 为公共聊天，其他为与该用户的私聊），
 * 刷新列表，并通知页面滚到最后一条。
 */
public class OnChatAdapter extends BaseAdapter {

	/** 公共聊天的会话 id */
	public static final long PUBLIC_CHAT_ID = -1000L;

	private final Context mContext;
	private final Handler mHandler;
	/**
	 * Each entry is {header, text}; row builds it and getView reads it by index.
	 */
	private final List<String[]> rows = new ArrayList<String[]>();
	/**
	 * There is one formatter per adapter. SimpleDateFormat is not thread-safe, and here it is only
	 * reached from init through row.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

	public OnChatAdapter(Context context, Handler handler, ListView listView) {
		this.mContext = context;
		this.mHandler = handler;
		listView.setAdapter(this);
	}

	/** 载入 userId 对应会话的全部消息 */
	public void init(long userId) {
		// Rows are rebuilt from scratch on every call, so switching sessions never mixes messages.
		// A null list from a manager leaves the view empty.
		rows.clear();
		if (userId == PUBLIC_CHAT_ID) {
			List<PublicChatMessage> list = PublicChatManager.getIns().getMsgList();
			if (list != null) {
				for (PublicChatMessage m : list) {
					rows.add(row(m.getSendUserName(), m.getTime(), m.getText()));
				}
			}
		} else {
			List<PrivateChatMessage> list = PrivateChatManager.getIns().getMsgList(userId);
			if (list != null) {
				for (PrivateChatMessage m : list) {
					rows.add(row(m.getSendUserName(), m.getTime(), m.getText()));
				}
			}
		}
		notifyDataSetChanged();
		// Sent after notifyDataSetChanged, so the scroll request is handled once the list knows
		// the new row count.
		mHandler.sendEmptyMessage(WebcastActivity.WHAT_SMOOTH_SCROLL);
	}

	private String[] row(String name, long time, String text) {
		// time is taken as epoch milliseconds. A sender named u at 14:05:09 gives "u  14:05:09",
		// with two spaces.
		return new String[] { name + "  " + timeFormat.format(new Date(time)), text };
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		String[] r = rows.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(r[0]);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(r[1]);
		return convertView;
	}
}
