/*
 * Books a live session: the screen fetches the open dates for the current course, fills three
 * linked wheels (day, hour, minute), and collects a question that can hold one picture from the
 * gallery or camera. A picture is uploaded first, and its returned URL is inserted into the text
 * as image markup shown as a preview. On submit, the question and the chosen start time are
 * posted, and a success dialog or the server message is shown. The fields dates, arrayHour,
 * arrayMin, image and imagePath are shared across these steps. dates is filled only after the date
 * list loads, and the wheels and the submit both read it.
 */
package com.bridalia.app.v4.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.MyTextUtils;
import com.bridalia.app.v2.utils.SharedPreferencesUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.bean.ImageBean;
import com.bridalia.app.v4.entity.V41Career;
import com.bridalia.app.v4.entity.V4NextMeeting;
import com.bridalia.app.v4.http.response.V4ResAvailableDate;
import com.bridalia.app.v4.http.response.V4ResImages;
import com.bridalia.app.v4.http.response.V4ResNextMeeting;
import com.bridalia.app.v4.utils.BitmapUtil;
import com.bridalia.app.v4.utils.HttpUtil;
import com.bridalia.app.v4.utils.TimeUtils;
import com.bridalia.app.v4.utils.Util;
import com.bridalia.app.v4.utils.V4AccountUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约直播课
 */
public class V4OrderLiveActivity extends BaseActivityV4 {

    /**
     * Action codes passed to requestData; onRequestSuccess and onRequestFailed switch on them to
     * tell the date-list fetch from the booking submit.
     */
    private final int GET_INFO = 36865;//获取可预约时间
    private final int PUSH = 36866;//提交预约

    /**
     * The camera writes its picture to this name at the external storage root, and
     * onActivityResult rebuilds the same path to upload it.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";//图片名称

    /**
     * exitDialog is built once in initComponent and reused; successDialog is rebuilt on each
     * successful submit.
     */
    private Dialog exitDialog, getPicDialog, successDialog, failDialog;

    /**
     * startActivityForResult request codes; PHOTO_REQUEST_GALLERY is also used as the Message.what
     * that handler switches on.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择


    /**
     * Parsed date-list response; initData reads the max count and the date tree from it.
     */
    private V4ResAvailableDate v4ResAvailableDate;
    private EditText et_content;
    private TextView tv_count;
    private Button v4_btn_order;
    private WheelView wvDay;
    private WheelView wvHour;
    private WheelView wvMin;
    /**
     * Labels the wheels currently show; the change listeners replace arrayHour and arrayMin, then
     * updateHour or updateMin binds them.
     */
    private String[] arrayDay;
    private String[] arrayHour;
    private String[] arrayMin;
    /**
     * Day, then hour, then minute tree; each wheel position indexes its level directly, so wheel
     * item i is element i of the list at that level.
     */
    private List<V4ResAvailableDate.Date> dates;

    /**
     * Course id taken from the stored career; it is sent with both the date-list and the submit
     * requests.
     */
    private String ccourse_id;
    private String questionString;
    private V4NextMeeting v4NextMeeting;
    /**
     * image holds the URL of the last successful upload; requestData(PUSH) checks whether its
     * markup is still in the text.
     */
    private String meeting_id, image;
    private List<ImageBean> imageBeans = new ArrayList<>();
    //图片
    private File tempFile;
    /**
     * Local file of the last picked or taken picture, used both as the upload body and for the
     * preview bitmap in addImageSpan.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_live);
        // The current career is stored as JSON per account, under the account id plus
        // "_CURR_CAREER", with "" as the default.
        String careerJson = (String) SharedPreferencesUtil.getParam(this, V4AccountUtil.getAccountId(this) + "_CURR_CAREER", "");

        V41Career v41Career = new Gson().fromJson(careerJson, V41Career.class);
        // ccourse_id must be set before requestData(GET_INFO), which sends it.
        ccourse_id = "" + v41Career.getCareer_id();
        init();
        // The fetch starts at once; the wheels are filled only when it succeeds.
        requestData(GET_INFO);
    }


    /**
     * 插入一张图片
     *
     * @param picPath 本地图片路径
     * @param imgUrl  上传后的图片地址
     */
    private void addImageSpan(String picPath, String imgUrl) {

        //1. 创建Drawable
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
        // The decoded bitmap is swapped for the scaled one returned by BitmapUtil.small before it
        // is drawn.
        bitmap = BitmapUtil.small(this, bitmap);//缩放

        // The ImageSpan draws the bitmap in place of the characters it covers.
        ImageSpan imageSpan = new ImageSpan(this, bitmap);

        //2. 插入imageUrl到的EditText中
        String picText = "<p><img src=\"" + imgUrl + "\"/></p>";
        SpannableString spannableString = new SpannableString(picText);

        // The span covers the whole markup; EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
        // out of the span.
        spannableString.setSpan(imageSpan, 0, picText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The cursor is read before the newline below is appended, so the index refers to the text
        // as it was.
        int index = et_content.getSelectionStart(); // 获取光标所在位置
        Editable edit_text = et_content.getEditableText();

        // Trace: text "abc" with the cursor at 3 becomes "abc\n", index 3 is below 4, so the image
        // goes in at 3, giving "abc[img]\n\n". With the cursor at 1 the result is "a[img]bc\n\n".
        edit_text.append("\n");
        //3.插入图片
        if (index < 0 || index >= edit_text.length()) {
            // A negative index (no cursor position) puts the image at the end.
            edit_text.append(spannableString);
        } else {
            edit_text.insert(index, spannableString);
        }
        edit_text.append("\n");
    }


    private void initData() {
        // The server's maximum count is shown as plain text in tv_count.
        tv_count.setText(v4ResAvailableDate.getData().getMax_num() + "");
        dates = v4ResAvailableDate.getData().getDate_list();

        // Only the first day's first hour is checked here, because only that branch fills the
        // wheels at start. Any empty level ends the screen.
        if (dates == null || dates.size() == 0) {
            showToast("当前没有可预约的时间");
            finish();
            return;
        }

        if (dates.get(0).getHour_list() == null || dates.get(0).getHour_list().size() == 0) {
            showToast("当前没有可预约的时间");
            finish();
            return;
        }

        if (dates.get(0).getHour_list().get(0).getMinutes_list() == null || dates.get(0).getHour_list().get(0).getMinutes_list().size() == 0) {
            showToast("当前没有可预约的时间");
            finish();
            return;
        }

        // The arrays are sized for the first day and its first hour, since every wheel starts at
        // position 0.
        arrayDay = new String[dates.size()];
        arrayHour = new String[dates.get(0).getHour_list().size()];
        arrayMin = new String[dates.get(0).getHour_list().get(0).getMinutes_list().size()];


        boolean tomorrow;
        // The first listed date is compared with today's yyyy-MM-dd. Any other first date counts
        // as tomorrow, which shifts the relative labels by one day.
        String currentDate = TimeUtils.getNowTime("yyyy-MM-dd");
        if (currentDate.equals(dates.get(0).getDate())) {
            tomorrow = false;
        } else {
            tomorrow = true;
        }


        //title
        for (int i = 0; i < dates.size(); i++) {
            // Starting today gives 今天, 明天, 后天, then raw dates. Starting on another day gives 明天,
            // 后天, then raw dates from the third entry.
            switch (i) {
                case 0:
                    if (tomorrow) {
                        arrayDay[i] = "明天";
                    } else {
                        arrayDay[i] = "今天";
                    }
                    break;
                case 1:
                    if (tomorrow) {
                        arrayDay[i] = "后天";
                    } else {
                        arrayDay[i] = "明天";
                    }
                    break;
                case 2:
                    if (tomorrow) {
                        arrayDay[i] = dates.get(i).getDate();
                    } else {
                        arrayDay[i] = "后天";
                    }
                    break;
                default:
                    arrayDay[i] = dates.get(i).getDate();
                    break;
            }
        }


        for (int i = 0; i < dates.get(0).getHour_list().size(); i++) {
            // Each hour label is the hour text followed by "点".
            arrayHour[i] = dates.get(0).getHour_list().get(i).getHour() + "点";
        }

        for (int i = 0; i < dates.get(0).getHour_list().get(0).getMinutes_list().size(); i++) {
            // The minute is zero-padded to two digits, given "分", then "$" if available or "#" if
            // not. For example, an available minute 5 becomes "05分$".
            arrayMin[i] = String.format("%02d", dates.get(0).getHour_list().get(0).getMinutes_list().get(i).getMinute()) + "分";
            if (dates.get(0).getHour_list().get(0).getMinutes_list().get(i).isAvailable()) {
                arrayMin[i] = arrayMin[i] + "$";
            } else {
                arrayMin[i] = arrayMin[i] + "#";
            }
        }


        // The wheels are looked up here, not in initComponent, so they stay null until the date
        // list loads.
        wvDay = (WheelView) findViewById(R.id.wv_day);
        wvHour = (WheelView) findViewById(R.id.wv_hour);
        wvMin = (WheelView) findViewById(R.id.wv_min);

        wvDay.setViewAdapter(new ArrayWheelAdapter<>(this, arrayDay));
        wvHour.setViewAdapter(new ArrayWheelAdapter<>(this, arrayHour));
        wvMin.setViewAdapter(new ArrayWheelAdapter<>(this, arrayMin));

        // On a day change, the hour labels are rebuilt for the new day and the minute labels for
        // its first hour, then updateHour binds both and resets them to 0. A day with no hours
        // snaps the wheel back to oldValue and keeps the old labels.
        wvDay.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {

                int dayPosition = wvDay.getCurrentItem();

                if (dates.get(dayPosition).getHour_list() == null || dates.get(dayPosition).getHour_list().size() == 0) {
                    showToast("当前没有可预约的时间");
                    wvDay.setCurrentItem(oldValue);
                    return;
                }
                arrayHour = new String[dates.get(dayPosition).getHour_list().size()];
                for (int i = 0; i < dates.get(dayPosition).getHour_list().size(); i++) {
                    arrayHour[i] = dates.get(dayPosition).getHour_list().get(i).getHour() + "点";
                }

                arrayMin = new String[dates.get(dayPosition).getHour_list().get(0).getMinutes_list().size()];
                for (int i = 0; i < dates.get(dayPosition).getHour_list().get(0).getMinutes_list().size(); i++) {
                    arrayMin[i] = String.format("%02d", dates.get(dayPosition).getHour_list().get(0).getMinutes_list().get(i).getMinute()) + "分";
                    if (dates.get(dayPosition).getHour_list().get(0).getMinutes_list().get(i).isAvailable()) {
                        arrayMin[i] = arrayMin[i] + "$";
                    } else {
                        arrayMin[i] = arrayMin[i] + "#";
                    }
                }

                updateHour();
            }
        });

        // On an hour change, the minute labels are rebuilt for the current day and hour. The day
        // is read from wvDay, so it must match the hour labels already bound.
        wvHour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
                int dayPosition = wvDay.getCurrentItem();
                int hourPosition = wvHour.getCurrentItem();

                arrayMin = new String[dates.get(dayPosition).getHour_list().get(hourPosition).getMinutes_list().size()];

                for (int i = 0; i < dates.get(dayPosition).getHour_list().get(hourPosition).getMinutes_list().size(); i++) {
                    arrayMin[i] = String.format("%02d", dates.get(dayPosition).getHour_list().get(hourPosition).getMinutes_list().get(i).getMinute()) + "分";
                    if (dates.get(dayPosition).getHour_list().get(hourPosition).getMinutes_list().get(i).isAvailable()) {
                        arrayMin[i] = arrayMin[i] + "$";
                    } else {
                        arrayMin[i] = arrayMin[i] + "#";
                    }
                }

                updateMin();


            }
        });

        // Each wheel shows five rows at a time.
        wvDay.setVisibleItems(5);
        wvHour.setVisibleItems(5);
        wvMin.setVisibleItems(5);

    }

    /**
     * Callers must rebuild both arrayHour and arrayMin first, because this binds the hours, moves
     * to the first hour, then binds the minutes.
     */
    private void updateHour() {
        wvHour.setViewAdapter(new ArrayWheelAdapter<>(this, arrayHour));
        wvHour.setCurrentItem(0);
        updateMin();
    }

    /**
     * The minute wheel always returns to its first entry after a rebind, so the selection never
     * points past a shorter new list.
     */
    private void updateMin() {
        wvMin.setViewAdapter(new ArrayWheelAdapter<>(this, arrayMin));
        wvMin.setCurrentItem(0);
    }


    @Override
    protected void requestData(int action) {
        switch (action) {
            case GET_INFO:

                showLoadingDialog(this, "加载中.");

                // The date-list request carries only the course id in its body.
                org.xutils.http.RequestParams paramsGetInfo = new org.xutils.http.RequestParams("http://www.app.example/v4/getAvailableDateList/");
                paramsGetInfo.addBodyParameter("ccourse_id", ccourse_id);
                // The action code is handed along so the response can be routed by it.
                super.requestData(paramsGetInfo, action);
                break;

            case PUSH:

                // The length check counts raw text including image markup. The markup for one
                // image is at least 18 characters, so a question holding only an image passes the
                // 15-character minimum.
                questionString = et_content.getText().toString();
                if (MyTextUtils.isEmpty(questionString)) {
                    showToast("请输入问题");
                    return;
                } else if (questionString.length() < 15) {
                    showToast("问题长度必须大于15字");
                    return;
                }


                // The text is wrapped in <p>. An uploaded image's <p><img> block is already in the
                // text; its URL is appended as one more block only when that block is not.
                if (TextUtils.isEmpty(image) || questionString.contains(image)) {
                    questionString = "<p>" + questionString + "</p>";
                } else {
                    questionString = "<p>" + questionString + "</p><p><img src=\"" + image + "\"/></p>";
                }


                // The wheel positions index dates directly, so this needs the date list loaded.
                // Hour "9" with minute 5 gives "<date> 9:5", because the minute is not padded
                // here.
                String date = dates.get(wvDay.getCurrentItem()).getDate();
                String hour = dates.get(wvDay.getCurrentItem()).getHour_list().get(wvHour.getCurrentItem()).getHour();
                String minute = dates.get(wvDay.getCurrentItem()).getHour_list().get(wvHour.getCurrentItem()).getMinutes_list().get(wvMin.getCurrentItem()).getMinute() + "";

                String start_time = date + " " + hour + ":" + minute;

                showLoadingDialog(this, "创建中.");

                // The submit posts the course id, the wrapped question and the start time.
                org.xutils.http.RequestParams paramsPush = new org.xutils.http.RequestParams("http://www.app.example/v4/submitOneVOneMeeting/");
                paramsPush.addBodyParameter("ccourse_id", ccourse_id);
                paramsPush.addBodyParameter("question", questionString);
                paramsPush.addBodyParameter("start_time", start_time);
                super.requestData(paramsPush, action);
                break;
        }
    }

    @Override
    protected void onRequestSuccess(int action, String data) {

        // The raw response is logged before parsing for both actions.
        LogUtil.e(TAG, data);
        switch (action) {
            case GET_INFO:
                // The date list is parsed with fastjson, then initData builds the wheels or closes
                // the screen.
                v4ResAvailableDate = JSON.parseObject(data, V4ResAvailableDate.class);
                initData();

                break;

            case PUSH:
                V4ResNextMeeting v4ResNextMeeting = JSON.parseObject(data, V4ResNextMeeting.class);
                Map<String, String> data0 = new HashMap<>();
                if (v4ResNextMeeting.isSuccess()) {
                    // This static flag tells the drawer screen to reload its live info the next
                    // time it checks.
                    V4DrawerIndexActivity.needRefreshLiveInfo = true;//刷新后边栏的liveInfo
                    DialogParam successParam = new DialogParam();
                    successParam.setContext(this);
                    // The dialog receives a map: "time" is the start and end joined by " - ", and
                    // "date" is the booked date.
                    data0.put("time", v4ResNextMeeting.getData().getStart_time() + " - " + v4ResNextMeeting.getData().getEnd_time());

                    data0.put("date", v4ResNextMeeting.getData().getDate());
                    successParam.setData(data0);
                    // The dialog cannot be cancelled, so its button, which also finishes this
                    // screen, is the only way out.
                    successParam.setCancelable(false);
                    successParam.setCancelBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            successDialog.dismiss();
                            finish();
                        }
                    });

                    successDialog = DialogUtil.createAppointmentSuccessDialog(successParam);
                    successDialog.show();
                } else {
                    // On a refused booking the server message is shown and the screen stays open,
                    // so the user can pick another time.
                    Util.toastMessage(this, v4ResNextMeeting.getMessage());
                }

                break;
        }
    }

    @Override
    protected void onRequestFailed(int action, Throwable ex) {
        // A failed date-list fetch leaves no times to book, so it closes the screen as an empty
        // list does. A failed submit shows a message.
        switch (action) {
            case GET_INFO:
                showToast("数据加载失败");
                finish();
                break;
            case PUSH:
                showToast("预约直播失败!");
                break;
        }

    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.common_titlebar);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText("预约直播课");
        // The left title button goes through onClick, which asks for confirmation when text has
        // been entered.
        findViewById(R.id.titlebtn_left_act).setOnClickListener(this);
    }


    @Override
    protected void initComponent() {
        et_content = (EditText) findViewById(R.id.et_content);
        tv_count = (TextView) findViewById(R.id.tv_count);
        v4_btn_order = (Button) findViewById(R.id.v4_btn_order);
        v4_btn_order.setOnClickListener(this);

        // Both image buttons route through onClick to gallery or camera.
        findViewById(R.id.iv_add_image).setOnClickListener(this);
        findViewById(R.id.iv_camera).setOnClickListener(this);

        //退出dialog
        DialogParam confirmParam = new DialogParam(this, "确定取消约课,系统将不会保存已编辑的内容", false);
        confirmParam.setTitle("确定取消约课?");
        confirmParam.setOkBtnStr("确定");
        confirmParam.setOkBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        confirmParam.setCancelBtnStr("取消");
        confirmParam.setCancelBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog = DialogUtil.createConfirmDialogForUpdate(confirmParam);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key opens the exit confirmation only when the field has text; an empty
                // field leaves directly.
                if (et_content.getText().toString().length() > 0) {
                    exitDialog.show();
                } else {
                    onBackPressed();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                if (et_content.getText().toString().length() > 0) {
                    exitDialog.show();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.v4_btn_order:
                // The order button submits; validation of the question happens inside
                // requestData(PUSH).
                requestData(PUSH);
                break;

            case R.id.tv_cancel:
                getPicDialog.dismiss();
                break;

            case R.id.iv_add_image:
                gallery(v);
                break;

            case R.id.iv_camera:
                camera(v);
                break;

        }
    }


    /**
     * 处理从相册或相机返回的图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera returns a non-OK code and is ignored.
        if (resultCode != RESULT_OK) { //此处的 RESULT_OK 是系统自定义得一个常量
            return;
        }

        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {
                // 得到图片的Uri
                Uri uri = data.getData();
                // The gallery Uri is posted to handler, which decodes it, saves it as temp_0.jpg
                // and uploads that file.
                Message message = handler.obtainMessage();
                message.what = PHOTO_REQUEST_GALLERY;
                message.obj = uri;
                handler.sendMessage(message);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            // 从相机返回的数据
            if (hasSdcard()) {
                // The camera wrote to this file because camera() set EXTRA_OUTPUT. The path is
                // used only when storage is mounted, which is the same condition camera() uses to
                // set the output.
                imagePath = Environment.getExternalStorageDirectory() + "/" + PHOTO_FILE_NAME;
                tempFile = new File(imagePath);
                // Uploads use the lidroid xUtils RequestParams with a File body field "image",
                // unlike the org.xutils params used in requestData.
                RequestParams params = new RequestParams();
                params.addBodyParameter("image", tempFile);
                upload(params);
            }

        }
    }

    private void upload(RequestParams params) {
        HttpUtil.upload(params, "http://www.app.example/v4/uploadImages/", new HttpUtil.UpLoadCallBack() {


            @Override
            public void onStart() {
                LogUtil.d(TAG, "正在连接服务器...");
                // The progress dialog starts at 0% and is re-shown with new text on each progress
                // event.
                showLoadingDialog(V4OrderLiveActivity.this, "正在上传...0%");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (isUploading) {
                    LogUtil.d(TAG, "upload: " + current + "/" + total);

                    // The percentage is computed in float and truncated. For example, 512 of 2048
                    // bytes gives 25.
                    int percent = (int) (((float) current / (float) total) * 100);

                    LogUtil.d(TAG, "已完成:" + "percent: " + percent);

                    showLoadingDialog(V4OrderLiveActivity.this, "上传中..." + percent + "%");
                } else {
                    LogUtil.d(TAG, "reply: " + current + "/" + total);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.d(TAG, "reply: " + responseInfo.result);
                // The dialog is closed before parsing, so it also closes when the server reports
                // failure.
                dismissLoadingDialog();

                V4ResImages v4ResImages = JSON.parseObject(responseInfo.result, V4ResImages.class);
                if (v4ResImages.isSuccess()) {
                    try {
                        // getImages returns a JSON object string whose values are the uploaded
                        // URLs.
                        JSONObject jsonObject = new JSONObject(v4ResImages.getData().getImages());

                        Iterator<String> iterator = jsonObject.keys();

                        // Each key overwrites image, so after the loop it holds the value of
                        // whichever key org.json returns last. That URL is shown in the field,
                        // and its markup there is submitted with the text.
                        while (iterator.hasNext()) {
                            image = jsonObject.getString(iterator.next());
                        }

                        // The preview uses the local file at imagePath, while the markup carries
                        // the server URL.
                        addImageSpan(imagePath, image);
                    } catch (JSONException e) {
                        // A parse error inserts nothing into the field.
                        e.printStackTrace();
                    }

                } else {
                    // A server-side failure is shown as a top tip with its message.
                    showTopTip(true, v4ResImages.getMessage(), true);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.d(TAG, msg);
                // Transport failures show a fixed message and close the progress dialog.
                showTopTip(true, "上传失败", true);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Runs on the thread that created the activity; only the gallery message is handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case PHOTO_REQUEST_GALLERY:
                    Uri uri = (Uri) msg.obj;
                    try {
                        // The picked picture is decoded in full, re-encoded to temp_0.jpg at the
                        // storage root, and that file is uploaded. imagePath is set before the
                        // upload so the preview later reads the same file.
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));

                        saveMyBitmap("temp_0", bitmap);//保存到temp_0.jpg
                        RequestParams params = new RequestParams();

                        imagePath = Environment.getExternalStorageDirectory().getPath() + "/temp_0.jpg";
                        params.addBodyParameter("image", new File(imagePath));
                        upload(params);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }


            return false;
        }
    });

    /**
     * 从相册获取
     */
    public void gallery(View view) {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Any image type may be picked; the result returns to onActivityResult under
        // PHOTO_REQUEST_GALLERY.
        intent.setType("image/*");
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 从相机获取
     */
    public void camera(View view) {
        // Without the permission, it is requested (code 0) only when no rationale should be shown.
        // In both branches the camera does not open on this tap, so the user must tap again after
        // granting.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            }
        } else {
            // 激活相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 判断存储卡是否可以用，可用进行存储
            if (hasSdcard()) {
                // EXTRA_OUTPUT makes the camera write the full-size picture to this file, which
                // onActivityResult reads back.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/", PHOTO_FILE_NAME)));
            }
            // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CAMERA
            startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
        }
    }


    private boolean hasSdcard() {
        // Returns true only when external storage is in the MEDIA_MOUNTED state.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public void saveMyBitmap(String bitName, Bitmap mBitmap) {
        // The file is written as the name plus ".jpg" at the external storage root. A
        // createNewFile failure is only logged, since the FileOutputStream below still opens the
        // path.
        File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + bitName + ".jpg");
        try {
            f.createNewFile();
        } catch (IOException e) {
            Log.e("LOG", "在保存图片时出错：" + e.toString());
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the stream cannot be opened, nothing is written and the method returns quietly.
            return;
        }
        // JPEG quality 100 keeps the most detail, so the uploaded copy can be larger than the
        // picked original.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
