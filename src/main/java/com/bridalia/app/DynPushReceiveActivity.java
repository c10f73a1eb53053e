/*
 * Forwards a notification tap into the app: if the drawer home screen has no live instance, the
 * splash screen starts; otherwise that instance is finished and a fresh one is started.
 */
package com.bridalia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridalia.app.v2.activities.SplashActivity;
import com.bridalia.app.v4.activities.V4DrawerIndexActivity;

public class DynPushReceiveActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		Intent intent = null;
		if(V4DrawerIndexActivity.instance == null){
			//首页还未初始化
			intent = new Intent(this,SplashActivity.class);
		}else{
			V4DrawerIndexActivity.instance.finish();
			intent = new Intent(this,V4DrawerIndexActivity.class);
		}
		startActivity(intent);
		// Closes itself at once, so it never stays on the back stack.
		finish();
	}

}
