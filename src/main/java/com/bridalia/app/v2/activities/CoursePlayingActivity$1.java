/*
 * Handles what codes on the course playing screen's main-thread handler and applies each result to
 * the activity's fields and views. Case 2 fills the lesson list and teacher panel, 403 and 404 end
 * the pull-to-refresh list, and 405 and 406 settle a comment send. Cases 400, 401 and 11 drive the
 * progress bar, and 407 and 408 report a collection request. Cases 407 and 408 return early once
 * isDestory is set, which skips both the toast and any state change.
 */
package com.bridalia.app.v2.activities;

import android.os.Handler;
import android.os.Message;

import com.bridalia.app.v2.entity.CourseProgress;
import com.bridalia.app.v2.entity.LessonItem;
import com.bridalia.app.v2.entity.ResponseBaseEntity;
import com.bridalia.app.v2.entity.ResponseCommentEntity;
import com.bridalia.app.v2.entity.ResponseCoursePlayEntity;

class CoursePlayingActivity$1 extends Handler {
	final CoursePlayingActivity activity;
	CoursePlayingActivity$1(CoursePlayingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 6:// 网络错误
			// In offline mode a network error stays silent; otherwise a toast is shown.
			if (!activity.isOfflineMode) {
				activity.showToast(activity.getString(2131165512));
			}
			break;
		case 2:// 课程信息获取成功
			ResponseCoursePlayEntity respCourseInfo = (ResponseCoursePlayEntity) msg.obj;
			activity.mItems = respCourseInfo.getData().getVideo_list();
			// Lessons are ranked from 1 in list order, so a three-item list gets 第1章, 第2章, 第3章,
			// and each item also keeps the course name.
			int rank = 1;
			for (LessonItem item :  activity.mItems) {
				item.setCourseName(activity.playingCourseItem.getCourse_name());//保存所属课程的名字
				item.setLessonRank("第" + rank++ + "章");
			}
			// The course item's image and name are overwritten with the server's values before the
			// lesson header and teacher panel are refreshed.
			activity.playingCourseItem.setImg_url(respCourseInfo.getData().getImg_url());//保存图片url
			activity.playingCourseItem.setCourse_name(respCourseInfo.getData().getCourse_name());
			activity.setCourseLesson(respCourseInfo.getData().getCourse_name());
			activity.teacher = respCourseInfo.getData().getTeacher_info();
			activity.setTeacherDetail();
			break;
		case 404:// 评论列表获取失败
			activity.showToast(activity.getString(2131165603));
			//提示获取结束
			activity.mPullListView.onPullDownRefreshComplete();
			activity.mPullListView.onPullUpRefreshComplete();
			
			break;
		case 406:// 评论发送失败
			activity.showToast(activity.getString(2131165602));
			activity.commentSend.setText(activity.getString(2131165605));
			activity.commentSend.setEnabled(true);
			break;
		case 405:// 评论发送返回
			ResponseBaseEntity respCmd = (ResponseBaseEntity) msg.obj;
			// On success the input is reset with displayCommentInput(-2L, null) and the list is
			// reloaded; the break skips the failure path below.
			if (respCmd.isSuccess()) {
				activity.showToast(activity.getString(2131165601));
				activity.displayCommentInput(-2L, null);
				activity.getCommentList();
				break;
			}
			// Appending "" turns a null server message into the text "null"; the send button is
			// restored so the user can retry.
			activity.showToast(respCmd.getMessage() + "");
			activity.commentSend.setText(activity.getString(2131165605));
			activity.commentSend.setEnabled(true);
			break;
		case 403:// 评论列表获取成功
			ResponseCommentEntity data = (ResponseCommentEntity) msg.obj;
			activity.setCommentList(data.getData().getList());
			//提示获取结束
			activity.mPullListView.onPullDownRefreshComplete();
			activity.mPullListView.onPullUpRefreshComplete();
			
			activity.setLastUpdateTime();
			break;
		case 401:
			// Animates from the bar's current value to newProgress from the data bundle; case 11
			// instead takes both ends from the bundle.
			activity.animationSetProgress(activity.pbCourseProgress.getProgress(),
					msg.getData().getInt("newProgress"));
			break;
		case 11:
			int start = msg.getData().getInt("start");
			int end = msg.getData().getInt("end");
			activity.animationSetProgress(start, end);
			break;
		case 400:
			activity.setCourseProgress((CourseProgress) msg.obj);
			break;
		case 402:
			activity.loadForVlc();
			break;
		case 408:// 收藏失败
			if (activity.isDestory) {
				return;
			}
			try {
				String msgHint = msg.getData().getString("msg");
				activity.showToast(msgHint);
				// A hint starting with 添加 sets the collection state to 0; any other hint sets it
				// to 1.
				if (msgHint.startsWith("添加")) {
					activity.updateCollectionState(0);
				}else {
					activity.updateCollectionState(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 407:// 收藏成功
			if (activity.isDestory) {
				return;
			}
			try {
				String msgHint2 = msg.getData().getString("msg");
				activity.showToast(msgHint2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 409:
			activity.cacheProgressInfo();
			break;
		default:
			break;
		}
	}
}
