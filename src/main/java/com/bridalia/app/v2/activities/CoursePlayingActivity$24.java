/*
 * Subclasses TypeToken to capture the generic type List<OfflineVideoProgressEntity>, so Gson can
 * convert a whole list of offline progress entries.
 */
package com.bridalia.app.v2.activities;

import com.google.gson.reflect.TypeToken;
import com.bridalia.app.v2.entity.OfflineVideoProgressEntity;

import java.util.List;

class CoursePlayingActivity$24 extends TypeToken<List<OfflineVideoProgressEntity>> {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$24(CoursePlayingActivity activity) {
		this.activity = activity;
	}
}
