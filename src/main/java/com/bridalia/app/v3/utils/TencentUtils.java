/*
 * Builds Android Bundles of QQ and Qzone share parameters for questions, articles, activities,
 * courses and finished learning tasks. Each public getter gathers a title, summary, target link
 * and image link from its arguments, fixed site paths or string resources, then hands them to one
 * of two private builders. Where a getter takes shareTypeCode, 0 picks the QQ builder and any
 * other value the Qzone one. Both builders read the class-wide static share-type and flag fields,
 * so a bundle's req_type and cflag follow whatever those fields hold at build time.
 */
package com.bridalia.app.v3.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridalia.app.R;
import com.bridalia.app.v2.entity.ExcellentCourseItem;
import com.bridalia.app.v4.entity.V4Task;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class TencentUtils  implements IShareHost{
    public static final String APP_ID = "YOUR_QQ_APP_ID";	//录入开放应用的APPID
    private static final String APP_NAME = "青禾课堂";	//应用名称

    //QQ分享类型，5为纯图片分享
    private static int shareType = 1;
    //Q空间分享类型
    private static int shareTypeQzone = 1;
    public static Tencent mTencent =null;
    /**
     * Written into every QQ bundle under "cflag"; nothing in this class changes it from 0.
     */
    private static int mExtarFlag = 0x00;

    /**
     * 获取qq分享/提问分享信息
     * @param targetTitle 标题
     * @param targetId 分享的目标id--提问的id
     * @param shareTypeCode 0:QQ,其他:QZONE
     * @param isFromCourse 是否为课程问答
     */
    public static Bundle getAskShareQqBundle(String targetTitle, String targetId, int shareTypeCode, boolean isFromCourse){
        // The share card's title is the fixed label, while the question's own title becomes the
        // summary.
        String appname = "分享问答-"+APP_NAME;
        String targetUrl = "http://www.edu-app.example/group/ask/"+targetId;
        // Course questions use a separate path, e.g. targetId "42" gives .../group/course_ask/42
        // instead of .../group/ask/42.
        if(isFromCourse){
            targetUrl = "http://www.edu-app.example/group/course_ask/"+targetId;
        }
        // Questions never carry their own picture; every question share uses this fixed image.
        String imgUrl = "http://www.edu-app.example/uploads/avatar/2015/08/mascot.png";
        String summary = targetTitle;
        //qq分享
        if(shareTypeCode==0){
            return createQqBundle(appname,summary,targetUrl,imgUrl);
        }else{
            //qzone
            return createQzoneBundle(appname,summary,targetUrl,imgUrl);
        }
    }

    /**
     * 获取qq分享/文章分享信息
     * @param currImgUrl 文章正文图
     * @param targetTitle 标题
     * @param targetId 分享的目标id--文章的id
     * @param shareTypeCode 0:QQ,其他:QZONE
     */
    public static Bundle getArtShareQqBundle(String currImgUrl, String targetTitle, String targetId, int shareTypeCode){
        //筹备msg信息
        String appname = "分享文章-"+APP_NAME;
        String targetUrl = "http://www.edu-app.example/group/article/"+targetId;
        String imgUrl = "http://www.edu-app.example/uploads/avatar/2015/08/mascot.png";
        // TextUtils.isEmpty treats null and "" alike, so either one keeps the fixed fallback
        // image.
        if(!TextUtils.isEmpty(currImgUrl)){
            imgUrl=currImgUrl;
        }
        String summary = targetTitle;

        //qq分享
        if(shareTypeCode==0){
            return createQqBundle(appname,summary,targetUrl,imgUrl);
        }else{
            //qzone
            return createQzoneBundle(appname,summary,targetUrl,imgUrl);
        }
    }

    /**
     * 获取qq分享/活动分享信息
     * @param currImgUrl 活动正文图
     * @param targetTitle 标题
     * @param targetId 分享的目标id--活动的id
     * @param shareTypeCode 0:QQ,其他:QZONE
     */
    public static Bundle getActShareQqBundle(String currImgUrl, String targetTitle, String targetId, int shareTypeCode){
        //筹备msg信息
        String appname = "分享活动-"+APP_NAME;
        // The activity id goes into the query string rather than a path segment, e.g. "7" gives
        // .../activity/detail/?id=7.
        String targetUrl = "http://www.edu-app.example/group/activity/detail/?id="+targetId;
        String imgUrl = "http://www.edu-app.example/uploads/avatar/2015/08/mascot.png";
        if(!TextUtils.isEmpty(currImgUrl)){
            imgUrl=currImgUrl;
        }
        String summary = targetTitle;

        //qq分享
        if(shareTypeCode==0){
            return createQqBundle(appname,summary,targetUrl,imgUrl);
        }else{
            //qzone
            return createQzoneBundle(appname,summary,targetUrl,imgUrl);
        }
    }

    /**
     * 跳转Qzone的bundle包
     */
    public static Bundle getCourseShareQzoneBundle(Context context, ExcellentCourseItem course){
        //筹备msg信息
        String appname = context.getString(R.string.txt_share_tittle_course);
        String summary = course.getCourse_name();
        // The course id fills the format argument of the txt_share_url_video resource; the title
        // also comes from resources, so both follow the app's string files.
        String targetUrl = context.getString(R.string.txt_share_url_video, course.getCourse_id());
        // The course's image link is passed through as is, with no fallback image as in the
        // article and activity getters.
        String imgUrl = course.getImg_url();

        return createQzoneBundle(appname,summary,targetUrl,imgUrl);
    }


    public static Bundle getTaskShareQzoneBundle(Context context, V4Task task){
        // Unlike the QQ task share, the Qzone title names the finished stage; getCareer() must
        // return non-null or building the summary throws.
        String appname = "您完成了"+task.getStageName()+"，分享任务成果可以解锁下一任务~";
        String summary = "我在青禾课堂学习了" + task.getCareer().getCareer_name()+"，感觉新世界的大门已打开！不说了我接着看去了";
        String targetUrl = "http://www.edu-app.example/common/apppage/";
        String imgUrl = "http://www.edu-app.example/static/app/images/logo2.png";
        return createQzoneBundle(appname,summary,targetUrl,imgUrl);
    }

    /**
     * 获取分享的bunle包
     */
    public static Bundle getTaskShareQqBundle(Context context, V4Task task){
        //筹备msg信息
        String appname = "我在青禾课堂完成了学习任务";
        // Same summary text as the Qzone task share, but with a fixed title that leaves out the
        // stage name.
        String summary = "我在青禾课堂学习了" + task.getCareer().getCareer_name()+"，感觉新世界的大门已打开！不说了我接着看去了";
        String targetUrl = "http://www.edu-app.example/common/apppage/";
        String imgUrl = "http://www.edu-app.example/static/app/images/logo2.png";

        return createQqBundle(appname,summary,targetUrl,imgUrl);
    }

    /**
     * 跳转QQ分享的bundle包
     */
    public static Bundle getCourseShareQqBundle(Context context,ExcellentCourseItem course){
        //筹备msg信息
        String appname = context.getString(R.string.txt_share_tittle_course);
        String summary = course.getCourse_name();
        String targetUrl = context.getString(R.string.txt_share_url_video, course.getCourse_id());
        String imgUrl = course.getImg_url();
        return createQqBundle(appname,summary,targetUrl,imgUrl);
    }

    /**
     * Qzone bundles store the image under "imageUrl" as a one-element list, whereas QQ bundles
     * store a single string under the same key.
     */
    private static Bundle createQzoneBundle(String appname, String summary, String targetUrl, String imgUrl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", shareTypeQzone);
        params.putString("title", appname);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        ArrayList<String> imgUrlList = new ArrayList<String>();
        imgUrlList.add(imgUrl);
        params.putStringArrayList("imageUrl", imgUrlList);
        return params;
    }

    private static Bundle createQqBundle(String appname, String summary, String targetUrl, String imgUrl) {
        final Bundle params = new Bundle();
        //纯图片分享不带标题、链接和摘要
        if(shareType != 5 ) {
            params.putString("title", appname);
            params.putString("targetUrl", targetUrl);
            params.putString("summary", summary);
        }
        params.putString("imageUrl", imgUrl);
        // appName is always the fixed app name, not the per-share title passed in as appname.
        params.putString("appName", APP_NAME);
        params.putInt("req_type", shareType);
        params.putInt("cflag", mExtarFlag);
        return params;
    }
}
