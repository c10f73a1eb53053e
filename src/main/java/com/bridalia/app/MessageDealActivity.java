/*
 * Turns an opened link into a screen launch. onCreate strips the fixed link prefix from the intent
 * data, Base32-decodes the rest as UTF-8 text and reads type, backlog_id, coach_id and meeting_id
 * from the map Util.getData returns for it. It packs them into a PushJsonData, lets jugeWhereToGo
 * start the matching activity, and then finishes itself.
 */
package com.bridalia.app;

import android.content.Intent;
import android.os.Bundle;

import com.bridalia.app.v4.activities.V4OneToOneActivity;
import com.bridalia.app.v4.activities.V4OrderInfoActivity;
import com.bridalia.app.v4.activities.V4ProjectDetailActivity;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.bean.PushJsonData;
import com.bridalia.app.v4.utils.Base32;
import com.bridalia.app.v4.utils.Util;

import java.util.Map;

public class MessageDealActivity extends BaseActivityV4 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getData().toString();
		// 去掉链接前缀，剩余部分为Base32编码的参数
		url = url.replace("http://edu-app.example/app?", "");
		byte[] bt;
		String str = null;
		try {
			// If decoding or the UTF-8 conversion throws, the exception is only printed and str
			// stays null when it reaches Util.getData.
			bt = Base32.decode(url);
			str = new String(bt, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String,String> map = Util.getData(str);
		PushJsonData data = new PushJsonData();
		data.setType(Integer.valueOf(map.get("type")));
		data.setBacklog_id(map.get("backlog_id"));
		data.setCoach_id(map.get("coach_id"));
		data.setMeeting_id(map.get("meeting_id"));
		jugeWhereToGo(data);
		// Finishing right after startActivity removes this activity, so Back from the target
		// screen does not return to it.
		finish();
	}

	@Override
	protected void initTitlebar() {

	}

	@Override
	protected void initComponent() {

	}

	@Override
	protected void requestData(int pageId) {

	}

	@Override
	protected void onRequestSuccess(int pageId, String data) {

	}

	@Override
	protected void onRequestFailed(int pageId, Throwable err) {

	}
	
	/**
	 * Type 1 opens V4OneToOneActivity with extra "coach_id", and type 2 sends the same coach id to
	 * V4ProjectDetailActivity under "COACH_ID". Type 3 sends meeting_id to V4OrderInfoActivity as
	 * "MEETING_ID". Any other type, for example 4, starts nothing, and onCreate simply finishes.
	 */
	private void jugeWhereToGo(PushJsonData data){
		int type = data.getType();
		switch (type) {
		case 1:
			startActivity(new Intent(this,V4OneToOneActivity.class).putExtra("coach_id", data.getCoach_id()));
			break;
		case 2:
			startActivity(new Intent(this, V4ProjectDetailActivity.class).putExtra("COACH_ID", data.getCoach_id()));
			break;
		case 3:
			Intent i = new Intent(this, V4OrderInfoActivity.class);
			i.putExtra("MEETING_ID", data.getMeeting_id());
			startActivity(i);
			break;

		default:
			break;
		}
	}

}
