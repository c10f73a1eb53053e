/*
 * Dismisses IndexActivity's update dialog when its decline button is tapped, without starting any
 * download.
 */
package com.bridalia.app.v2.activities;

import android.view.View;

/**
 * 安装更新Dialog的取消点击，需要dismiss本dialog
 * */
class UpdateDismissListener implements View.OnClickListener{
	final IndexActivity indexActivity;
	
	UpdateDismissListener(IndexActivity activity){
		this.indexActivity = activity;
	}
	
	@Override
	public void onClick(View v) {
		indexActivity.updateConfirmDialog.dismiss();
	}
}
