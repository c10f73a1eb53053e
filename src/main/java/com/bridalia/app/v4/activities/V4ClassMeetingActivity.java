/*
 * Shows the meeting list for one class, two meetings per row, and opens a webcast when a meeting
 * is tapped. onCreate reads the class id and asks for page type 0. onRequestSuccess parses the
 * reply into mItems. initData then rebuilds the rows, and setValue fills each slot.
 * Pull-to-refresh goes through onRefreshCalled, which sends the same request again after a short
 * delay. The result always replaces the whole list.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridalia.app.R;
import com.bridalia.app.v2.activities.WebcastActivity;
import com.bridalia.app.v2.entity.CastInfoEntity;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.RefreshAbleBaseActivityV4;
import com.bridalia.app.v4.entity.V4Meeting;
import com.bridalia.app.v4.http.response.V4ResMeeting;

import java.util.List;

import org.xutils.http.RequestParams;

/** 
 * @ClassName: V4ClassMeetingActivity.java
 * @Description: 班会列表
 */
public class V4ClassMeetingActivity extends RefreshAbleBaseActivityV4 {
	private static final String CURR_TITLE = "班会列表";
	/** 班级 Id */
	private long classId=0;
	
	/**
	 * Shown only when the last response had at least one meeting.
	 */
	private View listLayout;
	/**
	 * Shown only when the last response had an empty list.
	 */
	private View noneLayout;
	/**
	 * Row container that initData empties and refills on every successful load.
	 */
	private LinearLayout meetingLayout;

	private int greenColor;
	private int redColor;
	
	/**
	 * Replaced as a whole by each successful response. It is never appended to.
	 */
	private List<V4Meeting> mItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v4_my_meeting);
		classId=getIntent().getLongExtra("CLASS_ID", classId);
		super.init();
		
		// Both views start hidden, so neither the list nor the empty message shows until a
		// response decides which one applies.
		listLayout.setVisibility(View.GONE);
		noneLayout.setVisibility(View.GONE);
		
		requestData(0);
		redColor = getResources().getColor(R.color.v4_red);
		greenColor = getResources().getColor(R.color.v4_green);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_left_act:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void requestData(int type) {
		RequestParams params=new RequestParams("http://www.edu-platform.example/v4/getClassMeetingList/");
		params.addBodyParameter("class_id", String.valueOf(classId));
		
		super.requestData(params, type);
	}
	
	@Override
	protected void onRefreshCalled() {
		startAnim();
		// The 300 ms delay lets the animation from startAnim begin before the request goes out.
		// The request uses type 0, the same as the first load.
		refreshHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestData(0);
			}
		}, 300);
	}

	@Override
	protected void onRequestSuccess(int type, String result) {
		LogUtil.d("Debug", "**************数据加载成功!!!");
		LogUtil.d("Debug", "Result:" + result);

		// Parsing and binding share one try block, so a malformed body or a missing data or list
		// field ends the refresh through refreshFailed instead of crashing.
		try {
			V4ResMeeting reData = new Gson().fromJson(result,  V4ResMeeting.class);
			if (reData.isSuccess()) {
				mItems=reData.getData().getList();
				initData();
				refreshSuccess();
			}else{
				refreshFailed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			refreshFailed();
		}
	}
	
	/**
	 * Rebuilds every row from mItems. It removes the old rows first, so a refresh never leaves
	 * duplicates.
	 */
	private void initData(){
		//清除上次加载的行
		meetingLayout.removeAllViews();
		if(mItems.size()>0){
			listLayout.setVisibility(View.VISIBLE);
			View mChild=null;
			int c=1;
			for(V4Meeting m:mItems){
				ViewHolder viewHolder=new ViewHolder();
				
				// Odd positions (c = 1, 3, 5) inflate a new row and take its left slot, with the
				// right slot hidden. Even positions fill the right slot of the row kept in mChild.
				// With three meetings, row A gets c=1 and c=2, and row B gets c=3 with its right
				// slot still invisible.
				if(c%2==1){
					View child=LayoutInflater.from(V4ClassMeetingActivity.this).inflate(R.layout.item_v4_meeting_row, null);
					meetingLayout.addView(child);
					//item1
					child.findViewById(R.id.v4_layout_meeting_item_2).setVisibility(View.INVISIBLE);
					View itemView1=child.findViewById(R.id.v4_layout_meeting_item_1);
					itemView1.findViewById(R.id.v4_layout_meeting_1).setOnClickListener(new OnMeetingClickListener(m));
					viewHolder.tvWeek=(TextView)itemView1.findViewById(R.id.v4_tv_week_1);
					viewHolder.tvName=(TextView)itemView1.findViewById(R.id.v4_tv_name_1);
					viewHolder.tvDate=(TextView)itemView1.findViewById(R.id.v4_tv_date_1);
					viewHolder.tvTime=(TextView)itemView1.findViewById(R.id.v4_tv_time_1);
					viewHolder.tvState=(TextView)itemView1.findViewById(R.id.v4_tv_state_1);
					viewHolder.ivState=(ImageView)itemView1.findViewById(R.id.v4_img_state_1);
					
					// Kept so the next even item writes into this row's right slot.
					mChild=child;
				}else{
					if(mChild!=null){
						//item2
						View itemView2=mChild.findViewById(R.id.v4_layout_meeting_item_2);
						itemView2.findViewById(R.id.v4_layout_meeting_2).setOnClickListener(new OnMeetingClickListener(m));
						itemView2.setVisibility(View.VISIBLE);
						
						viewHolder.tvWeek=(TextView)itemView2.findViewById(R.id.v4_tv_week_2);
						viewHolder.tvName=(TextView)itemView2.findViewById(R.id.v4_tv_name_2);
						viewHolder.tvDate=(TextView)itemView2.findViewById(R.id.v4_tv_date_2);
						viewHolder.tvTime=(TextView)itemView2.findViewById(R.id.v4_tv_time_2);
						viewHolder.tvState=(TextView)itemView2.findViewById(R.id.v4_tv_state_2);
						viewHolder.ivState=(ImageView)itemView2.findViewById(R.id.v4_img_state_2);
					}
				}
				// Each meeting has its own ViewHolder pointing only at the slot it occupies, so
				// setValue touches just that slot.
				setValue(m, viewHolder);
				c++;
			}
		}else{
			//无数据
			noneLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Copies week, date, time and content as text, then styles the state by status. Statuses 0 and
	 * 1 use red with the icon hidden, and 2 uses green with the icon shown. Any other status
	 * leaves the state views as inflated.
	 */
	private void setValue(V4Meeting m,ViewHolder viewHolder){
		viewHolder.tvWeek.setText(String.valueOf(m.getD_week()));
		viewHolder.tvDate.setText(String.valueOf(m.getD_date()));
		viewHolder.tvTime.setText(String.valueOf(m.getD_time()));
		viewHolder.tvName.setText(String.valueOf(m.getContent()));
		if(m.getStatus()==1){
			viewHolder.tvState.setTextColor(redColor);
			viewHolder.tvState.setText("已结束");
			viewHolder.ivState.setVisibility(View.GONE);
		}else if(m.getStatus()==0){
			viewHolder.tvState.setTextColor(redColor);
			viewHolder.tvState.setText("未开始");
			viewHolder.ivState.setVisibility(View.GONE);
		}else if(m.getStatus()==2){
			viewHolder.tvState.setTextColor(greenColor);
			viewHolder.tvState.setText("进行中");
			viewHolder.ivState.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onRequestFailed(int type, Throwable ex) {
		LogUtil.e("Debug", "**************数据加载失败!!!");
		if (ex != null) {
			ex.printStackTrace();
		}
		refreshFailed();
	}

	@Override
	protected void initTitlebar() {
		titlebarView = findViewById(R.id.titlebar_act_common);
		titleBtnLeft = (ImageView) titlebarView
				.findViewById(R.id.titlebtn_left_act);
		titleTxtCenter = (TextView) titlebarView
				.findViewById(R.id.titletxt_center_act);
		titleTxtCenter.setText(CURR_TITLE);
		titleBtnLeft.setOnClickListener(this);

		LogUtil.d(TAG, "initTitlebar complete");
	}

	@Override
	protected void initComponent() {
		listLayout=findViewById(R.id.v4_sv_meeting);
		noneLayout=findViewById(R.id.v4_layout_none);
		meetingLayout=(LinearLayout)findViewById(R.id.v4_layout_meeting);
		
		super.initRefresh();
	}
	
	/**
	 * Plain references to one slot's views, filled in initData and read by setValue.
	 */
	private static class ViewHolder{
		TextView tvWeek;
		TextView tvName;
		TextView tvDate;
		TextView tvTime;
		TextView tvState;
		ImageView ivState;
	}
	
	/**
	 * Bound to one meeting when its slot is built. On tap it builds a CastInfoEntity from that
	 * meeting's room number, token and nickname plus a fixed domain. It then opens WebcastActivity
	 * with the entity under the CAST_OBJECT extra.
	 */
	private class OnMeetingClickListener implements View.OnClickListener{
		private V4Meeting meeting;
		
		public OnMeetingClickListener(V4Meeting meeting) {
			this.meeting=meeting;
		}

		@Override
		public void onClick(View v) {
			CastInfoEntity cast=new CastInfoEntity();
			cast.setDomain("webcast.edu-platform.example");
			cast.setRoom_num(meeting.getRoom_number());
			cast.setJoin_pwd_client(meeting.getToken());
			cast.setNickName(meeting.getNick_name());
			
			Intent castIntent=new Intent(V4ClassMeetingActivity.this, WebcastActivity.class);
			castIntent.putExtra("CAST_OBJECT", cast);
			startActivity(castIntent);
		}
	}
}
