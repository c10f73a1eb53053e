/*
 * Recolors the title row: every title is reset to the normal color, then the title at position is
 * highlighted. The normal ColorStateList is parsed from an XML resource once and cached in
 * normalColor. If parsing fails, the field stays null and a plain color resource is used for each
 * title instead.
 */
package com.bridalia.app.v2.activities;

import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.widget.TextView;

class CoursePlayingActivity$22 implements Runnable {
	final CoursePlayingActivity activity;
	private final int position;
	CoursePlayingActivity$22(CoursePlayingActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}
	@Override
	@SuppressWarnings("deprecation")
	public void run() {
		if (activity.normalColor == null) {
			try {
				XmlResourceParser xr = activity.res.getXml(2130837615);
				activity.normalColor = ColorStateList.createFromXml(activity.res, xr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (TextView title : activity.titles) {
			if (activity.normalColor != null) {
				title.setTextColor(activity.normalColor);
			} else {
				title.setTextColor(activity.res.getColor(2131296264));
			}
		}
		// 高亮选中的标题
		activity.titles[position].setTextColor(activity.res.getColor(2131296353));

	}
}
