/*
 * Decides the first real screen and then finishes itself, so it never stays on the back stack. A
 * user who is not logged in goes to login. A logged-in user goes to the index if a career is saved
 * under their account id, and otherwise to major selection.
 */
package com.bridalia.app.v4.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.entity.V4Account;
import com.bridalia.app.v4.utils.V4AccountUtil;

public class V4ConductorActivity extends Activity{
	private boolean cacheAble=true;
	
	/**
	 * Passed to the login screen as SKIP_ABLE. onPause clears it.
	 */
	private boolean isFirst=true;//是否首次进入app

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		V4Account accountCache=V4AccountUtil.getLoginedAccount(this);
		if(accountCache==null){
			jumpToLogin();
		}else{
			if(!cacheAble){
				SharedPreferencesUtil.setParam(this, V4AccountUtil.getAccountId(this)+"_CURR_CAREER", "");
			}
			// The key is prefixed with the account id, so each account keeps its own career. An
			// empty or missing value (the default is "") sends the user to V4MajorActivity.
			String careerJson=(String)SharedPreferencesUtil.getParam(this, V4AccountUtil.getAccountId(this)+"_CURR_CAREER", "");
			if(TextUtils.isEmpty(careerJson)){
				jumpToDirection();
			}else{
				jumpToIndex();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isFirst=false;
	}
	
	private void jumpToIndex(){
		// Finishes any index instance that is still open before starting a new one, so only one
		// V4DrawerIndexActivity remains.
		if(V4DrawerIndexActivity.instance!=null){
			V4DrawerIndexActivity.instance.finish();
		}
		Intent intent=new Intent(V4ConductorActivity.this,V4DrawerIndexActivity.class);
		startActivity(intent);
		finish();
	}
	private void jumpToDirection(){
		Intent intent=new Intent(V4ConductorActivity.this,V4MajorActivity.class);
		startActivity(intent);
		finish();
	}
	private void jumpToLogin(){
		Intent intent=new Intent(V4ConductorActivity.this,V4LoginActivity.class);
		// Tells the login screen whether to offer a skip option.
		intent.putExtra("SKIP_ABLE", isFirst);//如果是首次进入显示跳过
		startActivity(intent);
		finish();
	}
}
