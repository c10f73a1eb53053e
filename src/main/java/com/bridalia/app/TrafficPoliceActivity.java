/*
 * Acts purely as a forwarding entry point: onCreate starts SplashActivityV4 with an explicit
 * intent carrying no extras, and keeps no state of its own.
 */
package com.bridalia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridalia.app.v2.activities.SplashActivityV4;

/**
 * 跳转到闪屏页后结束自身
 */
public class TrafficPoliceActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Class<?> cls = SplashActivityV4.class;
		
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		finish();
	}

}
