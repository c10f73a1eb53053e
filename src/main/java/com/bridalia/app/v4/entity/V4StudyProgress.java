/*
 * Holds a user item id and an update flag, and defines a string constant, STUDY_PROGRESS_LIST, for
 * use as a key elsewhere.
 */
package com.bridalia.app.v4.entity;

/**
 * 学习进度返回的结果
 */
public class V4StudyProgress {

    /**
     * The constant's value is the same as its name, so callers should refer to the constant rather
     * than repeat the text.
     */
    public static final String STUDY_PROGRESS_LIST = "STUDY_PROGRESS_LIST";

    /**
     * A String here, while V4Video keeps useritem_id as a long, so passing an id between them
     * needs a conversion.
     */
    private String useritem_id;

    private boolean isUpdate;

    public V4StudyProgress() {

    }

    /**
     * Sets both fields at once; the no-argument constructor leaves the id null and the flag false.
     */
    public V4StudyProgress(String useritem_id, boolean isUpdate) {
        this.useritem_id = useritem_id;
        this.isUpdate = isUpdate;
    }

    public String getUseritem_id() {
        return useritem_id;
    }

    public void setUseritem_id(String useritem_id) {
        this.useritem_id = useritem_id;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }
}
