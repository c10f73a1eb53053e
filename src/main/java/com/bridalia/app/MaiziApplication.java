/*
 * Keeps a process-wide handle to the Application, initialises the xUtils library once at startup,
 * and holds a slot where other code can record an Activity.
 */
package com.bridalia.app;

import android.app.Activity;
import android.app.Application;

import org.xutils.x;

/**
 * 应用入口：初始化xUtils，记录当前显示的Activity
 */
public class MaiziApplication extends Application {

	private static MaiziApplication instance;

	private Activity currentActivity;

	public static MaiziApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so getInstance returns this object from here on; before
		// Application.onCreate runs it returns null.
		instance = this;
		x.Ext.init(this);
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
}
