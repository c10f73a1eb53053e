/*
 * List entry that puts two kinds of rows in one type. The four-argument constructor fills stage
 * fields (stageName, stageDesc) and the five-argument one fills lesson fields (lessonName,
 * img_url, isUpdating), with isTitle passed in by the caller in both cases. Fields the chosen
 * constructor does not set stay null, false or 0. stage_id, isLast and course_id are set only
 * through their setters.
 */
package com.bridalia.app.v2.entity;

public class VocationStageItem {

    private long id;
    private long stage_id;          //章节ID
    //---------阶段信息-----------
    private String stageName;       //阶段名称
    private String stageDesc;       //阶段介绍
    //----------课程信息--------------
    private String lessonName;      //课程名称
    private String img_url;         //图片地址
    private boolean isTitle;        //是否是标题项
    private boolean isUpdating;     //是否正在更新
    /**
     * Has no constructor parameter, so it stays false unless setLast is called.
     */
    private boolean isLast;
    /**
     * Stays 0 until setCourse_id is called; neither constructor sets it.
     */
    private long course_id;         //课程ID

    public VocationStageItem() {}

    /**
     * The two overloads differ only by the trailing boolean. new VocationStageItem(1, "A", "B",
     * true) sets stageName "A" and stageDesc "B", while adding a fifth argument, false, instead
     * sets lessonName "A" and img_url "B".
     */
    public VocationStageItem(long id, String stageName, String stageDesc, boolean isTitle) {
        this.id = id;
        this.stageName = stageName;
        this.stageDesc = stageDesc;
        this.isTitle = isTitle;
    }

    public VocationStageItem(long id, String lessonName, String img_url, boolean isTitle, boolean isUpdating) {
        this.id = id;
        this.lessonName = lessonName;
        this.img_url = img_url;
        this.isTitle = isTitle;
        this.isUpdating = isUpdating;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStage_id() {
        return stage_id;
    }

    public void setStage_id(long stage_id) {
        this.stage_id = stage_id;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getStageDesc() {
        return stageDesc;
    }

    public void setStageDesc(String stageDesc) {
        this.stageDesc = stageDesc;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    public void setUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    public long getCourse_id() {
        return course_id;
    }

    public void setCourse_id(long course_id) {
        this.course_id = course_id;
    }
}
