/*
 * Keeps a list of V4StudyProgress entries as a JSON array in SharedPreferences under
 * STUDY_PROGRESS_LIST, matched by useritem_id. Each method reads and parses the whole list,
 * treating a missing, empty or null-parsing value as an empty list. add and remove then write the
 * whole list back.
 */
package com.bridalia.app.v4.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v4.entity.V4StudyProgress;

import java.util.ArrayList;
import java.util.List;

public class StudyProgressUtil {
    public static void addStudyProgress(Context mContext, V4StudyProgress progress) {
        String pStudyProgressList = (String) SharedPreferencesUtil.getParam(mContext, "STUDY_PROGRESS_LIST", "");
        List<V4StudyProgress> studyProgressList = new ArrayList<V4StudyProgress>();
        if (!TextUtils.isEmpty(pStudyProgressList)) {
            studyProgressList = JSON.parseArray(pStudyProgressList, V4StudyProgress.class);
        }
        if (studyProgressList == null) {
            studyProgressList = new ArrayList<V4StudyProgress>();
        }
        boolean isHav = false;
        // Duplicates are judged by useritem_id alone: adding an id that is already stored leaves
        // the list unchanged, though it is still rewritten. Stored entries need a non-null
        // useritem_id, since equals is called on it.
        for (int i = 0; i < studyProgressList.size(); i++) {
            if (studyProgressList.get(i).getUseritem_id().equals(progress.getUseritem_id())) {
                isHav = true;
                break;
            }
        }
        if (!isHav) {
            studyProgressList.add(progress);
        }
        SharedPreferencesUtil.setParam(mContext, "STUDY_PROGRESS_LIST", JSON.toJSONString(studyProgressList));
    }

    public static List<V4StudyProgress> getStudyProgress(Context mContext) {
        String pStudyProgressList = (String) SharedPreferencesUtil.getParam(mContext, "STUDY_PROGRESS_LIST", "");
        List<V4StudyProgress> studyProgressList = new ArrayList<V4StudyProgress>();
        if (!TextUtils.isEmpty(pStudyProgressList)) {
            studyProgressList = JSON.parseArray(pStudyProgressList, V4StudyProgress.class);
        }
        if (studyProgressList == null) {
            studyProgressList = new ArrayList<V4StudyProgress>();
        }
        // Never returns null. The list is freshly parsed, so changes made to it are not saved.
        return studyProgressList;
    }

    public static void removeStudyProgress(Context mContext, V4StudyProgress progress) {
        String pStudyProgressList = (String) SharedPreferencesUtil.getParam(mContext, "STUDY_PROGRESS_LIST", "");
        List<V4StudyProgress> studyProgressList = new ArrayList<V4StudyProgress>();
        if (!TextUtils.isEmpty(pStudyProgressList)) {
            studyProgressList = JSON.parseArray(pStudyProgressList, V4StudyProgress.class);
        }
        if (studyProgressList == null) {
            studyProgressList = new ArrayList<V4StudyProgress>();
        }
        // Only the first entry with a matching useritem_id is removed; if none matches, the list
        // is written back unchanged.
        for (int i = 0; i < studyProgressList.size(); i++) {
            if (studyProgressList.get(i).getUseritem_id().equals(progress.getUseritem_id())) {
                studyProgressList.remove(i);
                break;
            }
        }
        SharedPreferencesUtil.setParam(mContext, "STUDY_PROGRESS_LIST", JSON.toJSONString(studyProgressList));
    }
}
